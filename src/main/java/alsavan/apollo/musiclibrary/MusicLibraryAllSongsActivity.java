/*
 * Shows every song from the shared media store as a library tab and returns the tapped song as the
 * activity result. getSongs fetches the list once and caches it in the songs field, which
 * onListItemClick reads by position. The empty-view text follows the store's state, and while the
 * store is loading or scanning this activity registers as a store listener. Scroll position is
 * saved on pause and on back, and restored on resume.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;

public class MusicLibraryAllSongsActivity extends MusicLibraryTabActivityBase 
{
	private List songs;
	private AllSongsAdapter adapter;
	
	private void saveScrollPosition() 
	{
		// Example: first visible row 30 with its top at -12 px is restored by onResume as
		// setSelectionFromTop(30, -12).
		LibraryNavigationState.songsFirstPosition = this.getListView().getFirstVisiblePosition();
        View v1 = this.getListView().getChildAt(0);
        LibraryNavigationState.songsTop = (v1 == null) ? 0: v1.getTop();           
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void refreshAdapter() 
	{
	    adapter.notifyDataSetChanged();
	}
	
	// Loads the song list from the media store on first use
	@SuppressWarnings("unchecked")
	public final List getSongs()
	{			
		// The first call reads the store and caches the list; later calls return the cache. A null
		// application returns null and leaves songs unset, so the next call tries again.
		if(songs == null)
		{
			ApolloApplication application = (ApolloApplication)getApplication();

			if(application != null)
			{
				MediaInfoStore mediaInfoStore = application.getMediaInfoStore();		

				songs = mediaInfoStore.getSongs();				
				
				return songs;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return songs;
		}
	}

	@SuppressWarnings("unchecked")
	@Override 
	protected final void initAdapter() 
	{		
		// Unlike the album and artist tabs, no list is passed here; the adapter gets only the two
		// activity references.
		adapter = new AllSongsAdapter(this, this);			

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
		
		// setTheme above must come first for the theme to reach the inflated views.
		setContentView(R.layout.music_library_all_songs_layout);		
		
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
		Bundle bundle = new Bundle();

		// Reads songs directly, so it must already have been filled through getSongs, and position
		// must index into it.
		bundle.putString(android.provider.MediaStore.Audio.Media.TITLE, ((TrackEntry)songs.get(position)).title);
		bundle.putString(android.provider.MediaStore.Audio.Media.ARTIST, ((TrackEntry)songs.get(position)).artist);
		bundle.putString(android.provider.MediaStore.Audio.Media._ID, ((TrackEntry)songs.get(position)).id);		
		// The art path is looked up from the song's album id at click time.
		bundle.putString("album_art", AlbumArtQuery.findAlbumArtById(this, ((TrackEntry)songs.get(position)).albumId));		
		
		Intent mIntent = new Intent();	
		mIntent.putExtras(bundle);

		// When this activity is hosted inside a parent, the result goes to the parent; otherwise
		// it is set here before finishing.
		if(getParent() == null)
		{
			setResult(Activity.RESULT_OK, mIntent);
		}
		else
		{
			getParent().setResult(Activity.RESULT_OK, mIntent);
		}

		finish();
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
        this.getListView().setSelectionFromTop(LibraryNavigationState.songsFirstPosition, LibraryNavigationState.songsTop);   
		
		// Records this tab as index 0 in the shared navigation state.
		LibraryNavigationState.currentTab = 0;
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
