package alsavan.apollo.features;

import android.view.View;

import alsavan.apollo.settings.AppSettings;

/**
 * A skin that may be chosen: makes it the theme. The main screen rebuilds with it on resume.
 */
final class ThemeSelectListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	private final int index;

	ThemeSelectListener(UpgradeListActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.setThemeId(activity, index);
		AppSettings.setChanged(true);
		activity.refresh();
	}
}
