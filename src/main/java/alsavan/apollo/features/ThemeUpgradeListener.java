package alsavan.apollo.features;

/**
 * A skin not owned: offers the V1 upgrade, which brings it.
 */
final class ThemeUpgradeListener extends UpgradeClickListener {

	ThemeUpgradeListener(UpgradeListActivity activity, Theme theme) {
		super(activity, activity);
	}
}
