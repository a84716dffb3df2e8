package alsavan.apollo.musiclibrary;

/**
 * Where the user was in the library: the open tab, each list's scroll place and the album, artist
 * or playlist last opened (-1 for none). Kept for the life of the process.
 */
final class LibraryNavigationState {

	static int currentTab;

	static int songsFirstPosition;
	static int songsTop;
	static int albumsFirstPosition;
	static int albumsTop;
	static int artistsFirstPosition;
	static int artistsTop;
	static int albumTrackFirstPosition;
	static int albumTrackTop;
	static int artistTrackFirstPosition;
	static int artistTrackTop;
	static int pendingPosition = -1;

	static int playlistsScrollPosition;
	static int playlistsScrollTop;
	static int selectedPlaylistPosition = -1;
	static int tracksScrollPosition;
	static int tracksScrollTop;
}
