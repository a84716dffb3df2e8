/*
 * Logo-button handler that opens the settings and purchases tab host from the main screen
 * activity; onCreateOptionsMenu opens the same screen.
 */
package alsavan.apollo;

import android.content.Intent;
import android.view.View;

import alsavan.apollo.settings.SettingsAndPurchasesTabHostActivity;

final class SettingsClickListener implements View.OnClickListener {

	final MainScreenActivity activity;

	SettingsClickListener(MainScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity, SettingsAndPurchasesTabHostActivity.class);
		activity.startActivity(i);
	}
}
