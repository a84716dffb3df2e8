package alsavan.apollo;

import android.app.Application;
import android.os.SystemClock;

import alsavan.apollo.features.BillingManager;
import alsavan.apollo.features.DialogHelper;
import alsavan.apollo.features.SlipmatManager;
import alsavan.apollo.features.ThemeManager;
import alsavan.apollo.musiclibrary.MediaInfoStore;
import alsavan.apollo.playback.SongManager;
import alsavan.apollo.settings.AppSettings;

/**
 * Holds the app-wide state and managers. StartupActivity reads the state: 0 new, 2 first-run
 * screen shown, 4 launch the next screen, 6 main screen shown, 8 exit confirmed, 10 after exit.
 */
public class ApolloApplication extends Application {

	private int state = 0;
	private long startTime;

	private SongManager songManager;
	private BillingManager billingManager;
	private ThemeManager themeManager;
	private SlipmatManager slipmatManager;
	private DialogHelper dialogHelper;
	private MediaInfoStore mediaInfoStore;

	/**
	 * Loads the settings on every call; the managers are made once, and again after shutdown.
	 */
	public final void initialize() {
		AppSettings.loadSettings(this);

		if (songManager == null) {
			startTime = SystemClock.elapsedRealtime();
			songManager = new SongManager(this);
			billingManager = new BillingManager(this);
			themeManager = new ThemeManager(billingManager);
			slipmatManager = new SlipmatManager(billingManager);
			dialogHelper = new DialogHelper();
			mediaInfoStore = new MediaInfoStore();
			mediaInfoStore.load(this);
		}
	}

	/** Stops and releases both players. Safe to call again once done. */
	public final void shutdown() {
		if (songManager != null) {
			songManager.releaseAll(this);
			songManager.stopAll();
			songManager.unregisterPhoneReceiver(this);
			songManager = null;
		}
	}

	public final int getState() {
		return state;
	}

	public final void setState(int state) {
		this.state = state;
	}

	/** Milliseconds since the managers were made; the trial limit is measured on it. */
	public final long getElapsedTime() {
		return SystemClock.elapsedRealtime() - startTime;
	}

	public final SongManager getSongManager() {
		return songManager;
	}

	public final BillingManager getBillingManager() {
		return billingManager;
	}

	public final ThemeManager getThemeManager() {
		return themeManager;
	}

	public final SlipmatManager getSlipmatManager() {
		return slipmatManager;
	}

	public final DialogHelper getDialogHelper() {
		return dialogHelper;
	}

	public final MediaInfoStore getMediaInfoStore() {
		return mediaInfoStore;
	}
}
