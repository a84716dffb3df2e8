package alsavan.apollo.features;

import android.view.View;
import android.widget.CheckBox;

/**
 * V1 checkbox once the upgrade is owned: a click leaves it ticked.
 */
final class CheckBoxCheckListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	private final CheckBox checkBox;

	CheckBoxCheckListener(UpgradeListActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		checkBox.setChecked(true);
	}
}
