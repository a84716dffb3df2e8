/*
 * Runnable, posted to the UI thread by onLibraryLoaded, that rebuilds the given activity's list
 * adapter through initAdapter.
 */
package alsavan.apollo.musiclibrary;

final class AdapterRefreshRunnable implements Runnable {
	/** MEMBERS */
	final MusicLibraryTabActivityBase activity;
	
	/** CONSTRUCTION / TEARDOWN */
	AdapterRefreshRunnable(final MusicLibraryTabActivityBase activity) {
		this.activity = activity;
	}
	
	/** OPERATIONS */
	@Override
	public final void run() {
		activity.initAdapter();
	}
}
