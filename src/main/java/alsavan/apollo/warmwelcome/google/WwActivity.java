package alsavan.apollo.warmwelcome.google;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

/**
 * First-run welcome. Continue marks the first run completed and sets state 4, so StartupActivity
 * goes on to the main screen; backing out leaves state 2 and startup exits.
 */
public class WwActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
	}

	public void onContinueClicked(View view) {
		AppSettings.setFirstRunCompleted(this, true);
		((ApolloApplication) getApplication()).setState(4);
		setResult(RESULT_OK);
		finish();
	}
}
