package alsavan.apollo.musiclibrary;

final class PlaylistsRefresher implements Runnable
{
	final MusicLibraryPlaylistsActivity activity;
	
	PlaylistsRefresher(MusicLibraryPlaylistsActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run() 
	{
		// Cleared and queried again first, so initAdapter builds the list from the fresh playlists
		// only (onCreate has already read them once).
		activity.playlists.clear();
		activity.queryAndLoad();
		activity.initAdapter();
	}

}
