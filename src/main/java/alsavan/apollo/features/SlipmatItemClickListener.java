package alsavan.apollo.features;

/**
 * A slipmat not owned: offers the V1 upgrade, which brings it.
 */
final class SlipmatItemClickListener extends UpgradeClickListener {

	SlipmatItemClickListener(UpgradeListActivity activity, Slipmat slipmat) {
		super(activity, activity);
	}
}
