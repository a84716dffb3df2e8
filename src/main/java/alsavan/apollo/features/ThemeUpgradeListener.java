package alsavan.apollo.features;

import android.view.View;

/**
 * A skin not owned: offers the V1 upgrade, which brings it.
 */
final class ThemeUpgradeListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	final Theme theme;

	ThemeUpgradeListener(UpgradeListActivity activity, Theme theme) {
		this.activity = activity;
		this.theme = theme;
	}

	@Override
	public final void onClick(View v) {
		activity.purchaseManager.showUpgradeConfirmDialog(activity, Product.V1_UPGRADE);
	}
}
