/*
 * TimerTask that fires on the timer's thread and moves to the UI thread with a ScrollPollRunnable,
 * which does the refresh and schedules the next poll.
 */
package alsavan.apollo.musiclibrary;

import android.widget.AbsListView;

import java.util.TimerTask;

public final class ScrollPollTask extends TimerTask {
	/** MEMBERS */
	final MusicLibraryTabActivityBase activity;
	AbsListView listView;
	
	/** CONSTRUCTION / TEARDOWN */
	ScrollPollTask(final MusicLibraryTabActivityBase activity, final AbsListView listView) {
		super();
		
		this.activity = activity;
		this.listView = listView;
	}
	
	/** OPERATIONS */
	@Override
	public final void run() {
		activity.runOnUiThread(new ScrollPollRunnable(this));
	}
}
