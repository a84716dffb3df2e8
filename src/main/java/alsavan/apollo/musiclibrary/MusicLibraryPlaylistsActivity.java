/*
 * Lists the device's playlists sorted by name and opens the chosen one in
 * MusicLibraryPlaylistTrackActivity. readRow turns each playlist row into a PlaylistEntry in the
 * shared playlists list, which initAdapter binds. While the media store is loading or scanning,
 * the empty view says so and the activity registers for onLibraryLoaded, which posts a
 * PlaylistsRefresher to the UI thread. Scroll point and selected position live in
 * LibraryNavigationState; onResume replays the click for a remembered playlist, so coming back to
 * this tab reopens its track list.
 */
package alsavan.apollo.musiclibrary;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;

public class MusicLibraryPlaylistsActivity extends MusicLibraryDbTabActivityBase implements MusicLibraryListener {
	/**
	 * Shared with the adapter; click positions index straight into it.
	 */
	protected ArrayList playlists;
	private PlaylistsAdapter adapter;
		
	/** UI CONTROLS */
	private void saveScrollPosition(){
		// Stores the first visible row and its top offset; the offset is 0 when the list shows no
		// rows.
		LibraryNavigationState.playlistsScrollPosition = this
				.getListView().getFirstVisiblePosition();

		View child = this.getListView().getChildAt(0);
		if(child != null){
			LibraryNavigationState.playlistsScrollTop = child.getTop();
		} else {
			LibraryNavigationState.playlistsScrollTop = 0;
		}
	}
	
	@Override
	protected final void refreshAdapter(){
		adapter.notifyDataSetChanged();
	}
	
	/** DATA MANAGEMENT */
	@Override
	protected final void readRow(final Cursor cursor) {
		PlaylistEntry playlistEntry = new PlaylistEntry();
		
		playlistEntry.id = cursor
				.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
		playlistEntry.name = cursor.getString(cursor
				.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
		
		playlists.add(playlistEntry);
	}
	
	@Override
	protected final Uri getContentUri() {
		return MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
	}
	
	@Override
	protected final String[] getProjection() {
		return new String[] { MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME };
	}
	
	@Override
	public final void onLibraryLoaded() {
		// Posted with runOnUiThread so the list change happens on the UI thread.
		this.runOnUiThread(new PlaylistsRefresher(this));
	}
	
	@Override
	protected final String getSortOrder() {
		return  MediaStore.Audio.Playlists.NAME;
	}
	
	@Override
	protected final void initAdapter() {
		adapter = new PlaylistsAdapter(this, this, playlists);
		setListAdapter(adapter);
	}
	
    @Override
	public void onBackPressed(){
    	saveScrollPosition();
    	super.onBackPressed();
    }
	
	/** CONSTRUCTION / TEARDOWN */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Created first, so that rows can be read into the list and bound to the adapter.
		playlists = new ArrayList();
		
		ApolloApplication application = (ApolloApplication)getApplication();
		if(application != null){
			// The theme is set before setContentView, so the layout is inflated with that style.
			setTheme(application.getThemeManager().getCurrentStyle());
		}
		
		setContentView(R.layout.music_library_playlists_layout);
		super.onCreate(savedInstanceState);
		
		/*
		 * If application instance was acquired, check on the library state and act accordingly
		 */
		if(application != null){
			MediaInfoStore store = application.getMediaInfoStore();
			// A listener is registered only while loading or scanning. In every other state the
			// empty view reports that no playlists are available.
			if(store.getState() == LibraryState.LOADING){
				TextView emptyView = (TextView)getListView().getEmptyView();
				emptyView.setText(R.string.loading_media);
				store.addListener(this);
			} else if(store.getState() == LibraryState.MEDIA_SCANNER_RUNNING){
				TextView emptyView = (TextView)getListView().getEmptyView();
				emptyView.setText(R.string.media_scanner_running);
				store.addListener(this);
			} else {
				TextView emptyView = (TextView)getListView().getEmptyView();
				emptyView.setText(R.string.no_playlists_available);
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Recording the position lets onResume reopen this playlist; the track screen resets it to
		// -1 when the user goes back.
		LibraryNavigationState.selectedPlaylistPosition = position;
		String playlistId = ((PlaylistEntry)playlists.get(
				position)).id;
		String playlistName = ((PlaylistEntry)playlists.get(
				position)).name;
		Intent intent = new Intent(this,
				MusicLibraryPlaylistTrackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("_id", playlistId);
		bundle.putString("name", playlistName);
		intent.putExtras(bundle);
		
		// Started for a result, so a chosen track can come back through onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onPause(){
		// Saving on every pause keeps the scroll point when the user switches tabs.
		saveScrollPosition();
		
		super.onPause();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Index 1 is this tab's place in the tab host, so the host reopens on playlists.
		LibraryNavigationState.currentTab = 1;
		
		if(LibraryNavigationState.selectedPlaylistPosition != -1) {
			// The click is replayed with null views, which works because onListItemClick reads
			// only the position.
			onListItemClick(null, null,
					LibraryNavigationState.selectedPlaylistPosition, 0);
		}
		
		this.getListView().setSelectionFromTop(LibraryNavigationState.playlistsScrollPosition, LibraryNavigationState.playlistsScrollTop);
	}

	/** TRACKING */
	@Override
	public void  onStart()   {
	  super.onStart();
	  com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this); 
	}

	@Override
	public void onStop()  {
	  super.onStop();
	  com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}
}
