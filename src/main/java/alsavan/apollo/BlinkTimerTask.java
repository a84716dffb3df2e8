/*
 * Each timer tick flips the blink flag, then posts a BlinkRunnable to the activity's UI thread so
 * both decks redraw with the new value.
 */
package alsavan.apollo;

import java.util.TimerTask;

final class BlinkTimerTask extends TimerTask {

	final MainScreenActivity activity;
	boolean blinkOn;

	BlinkTimerTask(MainScreenActivity activity) {
		blinkOn = false;
		this.activity = activity;
	}

	@Override
	public final void run() {	

		blinkOn = !blinkOn;
		activity.runOnUiThread(new BlinkRunnable(this));
	}
}
