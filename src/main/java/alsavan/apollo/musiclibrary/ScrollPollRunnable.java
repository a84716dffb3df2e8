/*
 * Runs one poll on the UI thread. It refreshes the adapter unless the user is scrolling, then
 * schedules the next poll 500 ms later if the timer still exists.
 */
package alsavan.apollo.musiclibrary;

final class ScrollPollRunnable implements Runnable {
	/** MEMOBERS */
	final ScrollPollTask task;
	
	/** CONSTRUCTION / TEARDOWN */
	ScrollPollRunnable(final ScrollPollTask task) {
		this.task = task;
	}
	
	/** OPERATIONS */
	@Override
	public final void run() {
		if(!task.activity.userScrolling) {
			task.activity.refreshAdapter();
		}
		
		ScrollPollTask scrollPollTask = new ScrollPollTask(task.activity, task.listView);
		if(task.activity.refreshTimer != null){
			task.activity.refreshTimer.schedule(scrollPollTask, 500);
		}
	}
}
