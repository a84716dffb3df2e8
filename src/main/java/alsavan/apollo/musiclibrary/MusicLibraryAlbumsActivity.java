/*
 * Shows the album list from the application's shared media store as a library tab and opens the
 * track list for a tapped album. While the store is loading or the media scanner is running, the
 * empty-view text says so and this activity registers as a store listener. Tapping an album
 * records its position in LibraryNavigationState.pendingPosition. Each onResume reopens that album
 * until the track list's back press resets the value to -1. Scroll position is saved on pause and
 * on back, and restored on resume.
 */
package alsavan.apollo.musiclibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;

public class MusicLibraryAlbumsActivity extends MusicLibraryTabActivityBase 
{	
	protected List albums;	
	private AlbumsAdapter adapter;

	private void saveScrollPosition() 
	{ 
		// Stores the first visible row and the top pixel offset of the first child; a list with no
		// children stores offset 0.
		LibraryNavigationState.albumsFirstPosition = this.getListView().getFirstVisiblePosition();
        
        View v1 = this.getListView().getChildAt(0);
        LibraryNavigationState.albumsTop = (v1 == null) ? 0: v1.getTop();  
	}

	@SuppressWarnings("unchecked")
	@Override	
	protected final void refreshAdapter() 
	{
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@Override 
	protected final void initAdapter() 
	{		
		// The store's album list is fetched only once. If the application is null, albums stays
		// null and the adapter receives null.
		if(albums == null)
		{
			ApolloApplication application = (ApolloApplication)getApplication();

			if(application != null)
			{
				MediaInfoStore mediaInfoStore = application.getMediaInfoStore();		
				
				albums = mediaInfoStore.getAlbums();				
			}			
		}
				
		adapter = new AlbumsAdapter(this, this, albums);			

		this.setListAdapter(adapter);
	}	

	@Override 
	public void onBackPressed() 
	{	
		saveScrollPosition();
		
		super.onBackPressed();
	}	

	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		ApolloApplication application = (ApolloApplication)getApplication();

		if(application != null)
			setTheme(application.getThemeManager().getCurrentStyle());

		// The layout must be set before super.onCreate; the empty-view lookups below also depend
		// on it.
		setContentView(R.layout.music_library_albums_layout);		

		super.onCreate(savedInstanceState);		

		if(application != null)
		{
			MediaInfoStore mediaInfoStore = application.getMediaInfoStore();	
			LibraryState state = mediaInfoStore.getState();

			if(state == LibraryState.LOADING)
			{
				// The layout's empty view must be a TextView, or this cast fails.
				TextView tv = (TextView)this.getListView().getEmptyView();
				tv.setText(R.string.loading_media);				
				mediaInfoStore.addListener(this);
			}
			else if(state == LibraryState.MEDIA_SCANNER_RUNNING)
			{
				TextView tv = (TextView)this.getListView().getEmptyView();
				tv.setText(R.string.media_scanner_running);				
				mediaInfoStore.addListener(this);
			}
			else
			{
				TextView tv = (TextView)this.getListView().getEmptyView();
				tv.setText(R.string.no_songs_available);
			}
		}
	}	

	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		LibraryNavigationState.pendingPosition = position;

		// position indexes albums directly, so albums must be the same list the adapter shows.
		String albumId = ((AlbumEntry)albums.get(position)).id; 
		String albumTitle = ((AlbumEntry)albums.get(position)).title;
		String albumArt = ((AlbumEntry)albums.get(position)).albumArt;
		String artistName = ((AlbumEntry)albums.get(position)).artist;

		Intent intent = new Intent(this, MusicLibraryAlbumTrackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(android.provider.MediaStore.Audio.Media._ID, albumId);
		bundle.putString(android.provider.MediaStore.Audio.Media.ALBUM, albumTitle);
		bundle.putString("album_art", albumArt);
		bundle.putString(android.provider.MediaStore.Audio.Media.ARTIST, artistName);	
		intent.putExtras(bundle);
		// Id, title, art path and artist are sent under the same keys the track activity reads
		// back.
		startActivityForResult(intent, 0);
	}	

	@Override 
	protected void onPause() 
	{
 		saveScrollPosition();
 		
		super.onPause();
	}

	@Override 
	protected void onResume() 
	{
		super.onResume();

		LibraryNavigationState.currentTab = 2;
		
		// Example: after tapping position 4, a later resume calls onListItemClick with position 4
		// and null views, which that method never touches, and the album reopens.
		if (LibraryNavigationState.pendingPosition != -1)
		{
			onListItemClick(null, null, LibraryNavigationState.pendingPosition, 0);
		}

		this.getListView().setSelectionFromTop(LibraryNavigationState.albumsFirstPosition, LibraryNavigationState.albumsTop);	
	}	
	
	@Override 
	public void onStart() 
	{
		super.onStart();
		
		// Start Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() 
	{
		super.onStop();
		
		// Stop Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}
}
