package alsavan.apollo.features;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

/**
 * The jog wheel images, by the index kept in AppSettings: 0 is free, the others come with the V1
 * upgrade.
 */
public final class SlipmatManager {

	private static final int[] DRAWABLES = { R.drawable.slipmat_0, R.drawable.slipmat_1, R.drawable.slipmat_2,
		R.drawable.slipmat_3 };

	private final BillingManager billing;

	public SlipmatManager(BillingManager billing) {
		this.billing = billing;
	}

	public final int getCurrentResId() {
		return DRAWABLES[AppSettings.getSlipmatId()];
	}

	public final List<Slipmat> getSlipmats() {
		List<Slipmat> slipmats = new ArrayList<Slipmat>();
		for (int i = 0; i < DRAWABLES.length; i++) {
			slipmats.add(new Slipmat(DRAWABLES[i], i == 0 || billing.isOwned(Product.V1_UPGRADE)));
		}
		return slipmats;
	}
}
