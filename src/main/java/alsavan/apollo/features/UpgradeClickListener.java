/*
 * Click listener that opens the upgrade confirmation dialog for V1_UPGRADE and, when built with a
 * check box, also unchecks that box.
 */
package alsavan.apollo.features;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

class UpgradeClickListener implements View.OnClickListener {
	final UpgradeListActivity activity;
	private final boolean checked;
	private final CheckBox checkBox;
	private final Activity owner;

	UpgradeClickListener( UpgradeListActivity activity, Activity owner ) {
		this.activity = activity;
		this.owner = owner;
		// Without a check box, onClick only shows the dialog.
		this.checkBox = null;
		checked = false;
	}

	UpgradeClickListener( UpgradeListActivity activity, Activity owner, CheckBox checkBox ) {
		this.activity = activity;
		this.owner = owner;
		this.checkBox = checkBox;
		checked = false;
	}

	@Override
	public final void onClick( View v ) {
		activity.purchaseManager.showUpgradeConfirmDialog( owner, Product.V1_UPGRADE );
		// checked is always false, so the box goes back to unchecked until a refresh of the
		// activity sets it from the actual ownership.
		if ( checkBox != null ) checkBox.setChecked( checked );
	}
}
