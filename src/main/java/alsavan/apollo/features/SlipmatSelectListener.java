package alsavan.apollo.features;

import android.view.View;

import alsavan.apollo.settings.AppSettings;

/**
 * A slipmat that may be chosen: makes it the jog wheel image. The main screen rebuilds its jog
 * wheels on resume.
 */
final class SlipmatSelectListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	private final int index;

	SlipmatSelectListener(UpgradeListActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onClick(View v) {
		AppSettings.setSlipmatId(activity, index);
		AppSettings.setChanged(true);
		activity.refresh();
	}
}
