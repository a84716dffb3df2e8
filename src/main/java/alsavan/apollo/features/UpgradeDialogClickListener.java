/*
 * Shows a confirmation dialog when the upgrade button in the upgrade list is tapped. Its message
 * is the dialog text and the discount code text, joined by a blank line. Each of the two buttons
 * gets its own listener built from this object, which lets it reach the stored activity.
 */
package alsavan.apollo.features;

import android.app.AlertDialog;
import android.view.View;

import alsavan.apollo.R;

// Listener for button in upgrade list, creates dialog upon click
final class UpgradeDialogClickListener implements View.OnClickListener 
{	
	/**
	 * Used both as the dialog's context and as the source of its strings.
	 */
	final UpgradeListActivity activity;
	
	UpgradeDialogClickListener(UpgradeListActivity _activity)
	{
		activity = _activity;
	}
	
	@Override
	public final void onClick(View view) 
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		builder.setMessage(activity.getResources().getString(R.string.upgrades_bt_dialog_text) + "\n\n" + activity.getResources().getString(R.string.upgrades_bt_discount_code));
			
		builder.setPositiveButton(R.string.upgrades_bt_option_1_text, new UpgradeOption1Listener(this));
		builder.setNegativeButton(R.string.upgrades_bt_option_2_text, new UpgradeOption2Listener(this));			
		builder.create().show();
	}
}
