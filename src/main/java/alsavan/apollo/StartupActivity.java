/*
 * Entry activity that steps the application through numbered states. On a fresh start it
 * initializes the application, warns when memory is low, logs the memory limit to analytics, and
 * launches either a first-run welcome screen or the main screen for a result. When that child
 * finishes, state 4 sends it through launchNextScreen again, and any other state shuts down and
 * finishes. When recreated from saved state, it stays open only in state 4, 6 or 8.
 */
package alsavan.apollo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.EasyTracker;

import alsavan.apollo.settings.AppSettings;
import alsavan.apollo.warmwelcome.amazon.WwActivity;

public class StartupActivity extends Activity {

	private static String logTag = "StartupActivity";
	private ApolloApplication app;

	/**
	 * Shuts the application down, finishes, and leaves state 10, which onCreate treats the same as
	 * state 0: a fresh start.
	 */
	private void exitStartup() {

		if (app != null) {
			app.shutdown();
		}

		finish();
		app.setState(10);
	}

	/**
	 * Both branches use startActivityForResult so that onActivityResult runs when the child
	 * finishes; state 2 is set on the first-run path and state 6 on the main-screen path.
	 */
	private void launchNextScreen() {

		if (!AppSettings.isFirstRunCompleted()) {

			app.setState(2);

			// debugMode chooses between two WwActivity classes from different packages.
			if (AppSettings.debugMode) {
				Intent firstRunIntent = new Intent(this, WwActivity.class);
				startActivityForResult(firstRunIntent, 0);
			} else {
				Intent firstRunIntent = new Intent(this, alsavan.apollo.warmwelcome.google.WwActivity.class);
				startActivityForResult(firstRunIntent, 0);
			}

		} else {

			app.setState(6);

			Intent mainLaunchIntent = new Intent(this, MainScreenActivity.class);
			startActivityForResult(mainLaunchIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (app != null) {	
			if (app.getState() == 4) {	
				launchNextScreen();
			} else {
				exitStartup();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {

			app = (ApolloApplication) getApplication();

			if (app != null) {

				app.initialize();

				if (app.getState() == 0 ||
						app.getState() == 10) {

					long max = Runtime.getRuntime().maxMemory();

					// A heap limit below 20,000,000 bytes only shows a short warning toast;
					// startup continues either way.
					if (max < 20000000L) {
						Toast.makeText(this, R.string.warning_low_memory_environment, Toast.LENGTH_SHORT).show();
					}

					EasyTracker tracker = EasyTracker.getInstance(this);

					if (tracker != null) {

						MapBuilder memTracker = MapBuilder.createEvent("system", "startup", "max_memory", max);
						tracker.send(memTracker.build());
					}

					launchNextScreen();

				} else if (app.getState() == 4) {
					launchNextScreen();
				}

			} else {
				exitStartup();
			}
		} else {

			app = (ApolloApplication) getApplication();

			if (app.getState() != 4 &&
					app.getState() != 8 &&
					app.getState() != 6) {
				finish();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}
}
