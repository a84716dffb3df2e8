/*
 * Maps the theme index stored in AppSettings to a style. It also lists every skin with a flag
 * saying whether the user may choose it, asking BillingManager whether the V1 upgrade is owned.
 */
package alsavan.apollo.features;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

/**
 * The skins, by the index kept in AppSettings: 0 night (free), 1 light (V1 upgrade).
 */
public final class ThemeManager {

	/**
	 * STYLES and THUMBNAILS are parallel arrays, so an index must be valid in both. A stored index
	 * outside 0..1 throws in getCurrentStyle.
	 */
	private static final int[] STYLES = { R.style.night_skin, R.style.light_skin };
	private static final int[] THUMBNAILS = { R.drawable.skin_night, R.drawable.skin_light };

	private final BillingManager billing;

	public ThemeManager(BillingManager billing) {
		this.billing = billing;
	}

	public final int getCurrentIndex() {
		return AppSettings.getThemeId();
	}

	public final int getCurrentStyle() {
		return STYLES[getCurrentIndex()];
	}

	public final List<Theme> getThemes() {
		List<Theme> themes = new ArrayList<Theme>();
		for (int i = 0; i < STYLES.length; i++) {
			// Index 0 is always selectable. For example, without the upgrade the list is night
			// true and light false.
			themes.add(new Theme(THUMBNAILS[i], STYLES[i], i == 0 || billing.isOwned(Product.V1_UPGRADE)));
		}
		return themes;
	}
}
