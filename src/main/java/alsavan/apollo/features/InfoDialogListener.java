/*
 * Builds and shows a fresh alert over the upgrades list activity on each click. OK has no listener
 * of its own, so pressing it only dismisses the dialog.
 */
package alsavan.apollo.features;

import android.app.AlertDialog;
import android.view.View;

import alsavan.apollo.R;

/**
 * Bluetooth info button: shows the bluetooth text in a dialog.
 */
final class InfoDialogListener implements View.OnClickListener {
	final UpgradeListActivity activity;

	InfoDialogListener(UpgradeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.upgrades_bt_info_text);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
