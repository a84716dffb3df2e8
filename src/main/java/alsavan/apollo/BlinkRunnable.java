/*
 * Runs on the UI thread and passes the task's current blink flag to both decks' status views.
 */
package alsavan.apollo;

final class BlinkRunnable implements Runnable {

	final BlinkTimerTask blinkTask;

	BlinkRunnable(BlinkTimerTask blinkTask) {
		this.blinkTask = blinkTask;
	}

	@Override
	public final void run() {
		blinkTask.activity.deckOne.updateStatusViews(blinkTask.blinkOn);
		blinkTask.activity.deckTwo.updateStatusViews(blinkTask.blinkOn);
	}
}
