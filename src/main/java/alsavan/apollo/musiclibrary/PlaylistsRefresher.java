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
		// Query first, so initAdapter builds the list from the fresh playlists.
		activity.queryAndLoad();
		activity.initAdapter();
	}

}
