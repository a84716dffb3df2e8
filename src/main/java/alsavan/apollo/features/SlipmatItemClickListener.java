package alsavan.apollo.features;

import android.view.View;

/**
 * A slipmat not owned: offers the V1 upgrade, which brings it.
 */
final class SlipmatItemClickListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	final Slipmat slipmat;

	SlipmatItemClickListener(UpgradeListActivity activity, Slipmat slipmat) {
		this.activity = activity;
		this.slipmat = slipmat;
	}

	@Override
	public final void onClick(View v) {
		activity.purchaseManager.showUpgradeConfirmDialog(activity, Product.V1_UPGRADE);
	}
}
