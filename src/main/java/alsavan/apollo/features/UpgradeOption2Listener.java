/*
 * Dialog button listener that reads the second upgrade option's link from string resources and
 * opens it with an ACTION_VIEW intent through the parent's activity.
 */
package alsavan.apollo.features;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import alsavan.apollo.R;

final class UpgradeOption2Listener implements DialogInterface.OnClickListener {
	final UpgradeDialogClickListener parent;
	
	UpgradeOption2Listener(UpgradeDialogClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The link is read at click time from the activity's current resources, so it follows
		// whatever resource configuration is active then.
		Uri uri = Uri.parse(this.parent.activity.getResources().getString(R.string.upgrades_bt_option_2_link));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		parent.activity.startActivity(intent);
	}
}
