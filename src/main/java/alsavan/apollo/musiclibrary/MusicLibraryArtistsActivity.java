/*
 * Shows the artist list from the shared media store as a library tab and opens the track list for
 * the tapped artist. The empty-view text reflects the store's loading or scanner state, and in
 * those states the activity registers as a store listener. The tapped position is stored as
 * LibraryNavigationState.pendingPosition, so each onResume reopens that artist until the track
 * list's back press resets the value to -1. Scroll position is saved on pause and on back, and
 * restored on resume.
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

public class MusicLibraryArtistsActivity extends MusicLibraryTabActivityBase 
{	
	protected List artists;	
	private ArtistsAdapter adapter;

	private void saveScrollPosition() 
	{ 
		// Stores the first visible row and the first child's top offset; an empty list stores
		// offset 0.
		LibraryNavigationState.artistsFirstPosition = this.getListView().getFirstVisiblePosition();
        
        View v1 = this.getListView().getChildAt(0);
        LibraryNavigationState.artistsTop = (v1 == null) ? 0: v1.getTop();  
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
		// Fetched from the store only once. A null application leaves artists null, and the
		// adapter then receives null.
		if(artists == null)
		{
			ApolloApplication application = (ApolloApplication)getApplication();

			if(application != null)
			{
				MediaInfoStore mediaInfoStore = application.getMediaInfoStore();		

				artists = mediaInfoStore.getArtists();			
			}			
		}
		
		adapter = new ArtistsAdapter(this, this, artists);			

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

		setContentView(R.layout.music_library_artists_layout);		

		// Runs after the layout is set; the empty-view lookups below depend on that layout too.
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
		// Stays set until the artist track list's back press resets it to -1.
		LibraryNavigationState.pendingPosition = position;

		String artistId = ((ArtistEntry)artists.get(position)).id; 
		String artistName = ((ArtistEntry)artists.get(position)).name;

		Intent intent = new Intent(this, MusicLibraryArtistTrackActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(android.provider.MediaStore.Audio.Media._ID, artistId);		
		bundle.putString(android.provider.MediaStore.Audio.Media.ARTIST, artistName);	
		intent.putExtras(bundle);
		// Id and name go under the _ID and ARTIST keys that the artist track activity reads.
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

		// Records this tab as index 3 in the shared navigation state.
		LibraryNavigationState.currentTab = 3;
		
		// Example: a stored position of 2 makes this call onListItemClick(null, null, 2, 0), which
		// reopens that artist; the null views are never used.
		if (LibraryNavigationState.pendingPosition != -1)
		{
			onListItemClick(null, null, LibraryNavigationState.pendingPosition, 0);
		}

		this.getListView().setSelectionFromTop(LibraryNavigationState.artistsFirstPosition, LibraryNavigationState.artistsTop);	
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
