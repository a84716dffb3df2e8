/*
 * Handler for the exit dialog's negative button; it does nothing, so the activity keeps running.
 */
package alsavan.apollo;

import android.content.DialogInterface;

final class NoButtonListener implements DialogInterface.OnClickListener {

	final MainScreenActivity activity;

	NoButtonListener(MainScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
