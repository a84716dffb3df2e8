package alsavan.apollo.features;

import android.app.Activity;
import android.app.AlertDialog;

import alsavan.apollo.R;

/**
 * The decks' effect, fx and sync buttons: these features are not in this version, and the dialog
 * says so.
 */
public final class DialogHelper {

	public final void showDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.feature_not_available_text);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
