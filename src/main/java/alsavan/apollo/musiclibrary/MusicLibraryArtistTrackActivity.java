/*
 * Lists one artist's MP3-type tracks from the device media store, ordered by album and then track
 * number, and returns the tapped track to the caller. onCreate reads the artist id and name from
 * the intent extras and creates the track list before calling the DB base's onCreate. That
 * onCreate queries with the getters here and feeds each row to readRow. Owning the upgrade hides
 * the banner ad; otherwise a refresh helper runs between onResume and onPause. Scroll position
 * lives in LibraryNavigationState and is reset on back.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.MMSDK;

import java.util.ArrayList;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.R;
import alsavan.apollo.features.AdRefreshHandler;
import alsavan.apollo.features.BillingManager;
import alsavan.apollo.features.Product;
import alsavan.apollo.features.ThemeManager;

public class MusicLibraryArtistTrackActivity extends MusicLibraryDbTabActivityBase 
{			
	/**
	 * Comes from the _ID extra and is bound to the selection's single placeholder, so it must be
	 * set before the query.
	 */
	protected String artistId;
	protected String artistName;	
	/**
	 * Filled by readRow while the base queries, so it is created in onCreate ahead of
	 * super.onCreate.
	 */
	protected ArrayList<TrackEntry> tracks;
	private ArtistTrackAdapter adapter;
	private View bannerContainer;
	private MMAdView adView;	
	private AdRefreshHandler adHelper;

	@SuppressWarnings("unchecked")
	@Override 
	protected final void refreshAdapter() 
	{
		adapter.notifyDataSetChanged();
	}
	
	// Called from DB tab base
	@Override 
	protected final void readRow(Cursor cursor) 
	{
		// Reads five columns by name; getColumnIndexOrThrow throws if any of them is missing from
		// getProjection.
		TrackEntry trackEntry = new TrackEntry();
		
		trackEntry.title = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.TITLE));
		trackEntry.artist = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ARTIST));
		trackEntry.album = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM));
		trackEntry.id = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media._ID));			
		trackEntry.albumId = cursor.getString(cursor.getColumnIndexOrThrow(android.provider.MediaStore.Audio.Media.ALBUM_ID));		
			
		tracks.add(trackEntry);		
	}	
	
	// Called from DB tab base
	@Override 
	protected final Uri getContentUri() 
	{
		return android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;			
	}	
	
	// Called from DB tab base
	@Override 
	protected final String[] getProjection() 
	{
		String[] projection = new String[] 
		{
				android.provider.MediaStore.Audio.Media._ID, 
				android.provider.MediaStore.Audio.Media.TITLE,
				android.provider.MediaStore.Audio.Media.DATA,
				android.provider.MediaStore.Audio.Media.ARTIST,
				android.provider.MediaStore.Audio.Media.ALBUM,
				android.provider.MediaStore.Audio.Media.DISPLAY_NAME,		
				android.provider.MediaStore.Audio.Media.ALBUM_ID
		};

		return projection;
	}
	
	// Called from DB tab base
	@Override 
	protected final String getSelection() 
	{
		// Uses the same nine-type MIME filter as the album track list but is keyed on ARTIST_ID:
		// "(artist_id=?) AND (mime_type=\"audio/mpeg\" OR ... \"audio/x-mpegaudio\")".
		String selection = new String();	
			
		selection += "(";
    	selection += android.provider.MediaStore.Audio.Media.ARTIST_ID;
    	selection += "=?";
    	selection += ") AND (";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/mpeg\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/x-mpeg\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/mp3\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/x-mp3\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/mpeg3\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/x-mpeg3\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/mpg\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/x-mpg\" OR ";
    	selection += android.provider.MediaStore.Audio.Media.MIME_TYPE;
    	selection += "=\"audio/x-mpegaudio\"";
		selection += ")";
					
		return selection;
	}
	
	// Bound to the placeholder in the selection
	@Override 
	protected final String[] getSelectionArgs() 
	{
		// String.valueOf turns a null artistId into the text "null" instead of throwing.
		return new String[] { String.valueOf(artistId) };
	}
	
	// Called from DB tab base
	@Override 
	protected final String getSortOrder() 
	{
		// Yields "album, track", so tracks group by album title and then sort by track number
		// within each album.
		return android.provider.MediaStore.Audio.Media.ALBUM + ", " + android.provider.MediaStore.Audio.Media.TRACK;
	}
	
	@Override 
	protected final void initAdapter() 
	{
		// Depends on tracks being loaded already: the DB base runs queryAndLoad before its own
		// super.onCreate.
		adapter = new ArtistTrackAdapter(this, this, tracks);

		this.setListAdapter(adapter);	
		
		TextView artistTV = (TextView)findViewById(R.id.artist_name);
			
		if(artistTV != null)
			artistTV.setText(artistName);
	}
	
	@Override public void onBackPressed() 
	{			
    	// Resetting pendingPosition keeps the artists tab's onResume from reopening this artist.
    	// The zeroed scroll state makes the next artist open at the top.
    	LibraryNavigationState.pendingPosition = -1;
    	LibraryNavigationState.artistTrackTop = 0;
        LibraryNavigationState.artistTrackFirstPosition = 0;
		
		super.onBackPressed();
	}	
	
	// Called when activity loaded
	@Override public void onCreate(Bundle savedInstanceState) 
	{				
		ApolloApplication application = (ApolloApplication)getApplication();
		BillingManager billingManager = null;
		ThemeManager themeManager = null;
		
		if(application != null) 
		{
			billingManager = application.getBillingManager();
			themeManager = application.getThemeManager();
			
			// The theme must be set before setContentView so the inflated views pick it up.
			setTheme(themeManager.getCurrentStyle());
		}

		// Must exist before super.onCreate, which reads the query rows into it.
		tracks = new ArrayList<TrackEntry>();
		
		setContentView(R.layout.music_library_artist_track_layout);
		
		ListView list = (ListView)findViewById(android.R.id.list);
		
		// Theme index 1 gets the light list background; anything else, including no theme manager,
		// gets the night one.
		if(themeManager != null && themeManager.getCurrentIndex() == 1)
			list.setBackgroundResource(R.color.ui4_light);
		else
			list.setBackgroundResource(R.color.background_night);
		
		Bundle extras = getIntent().getExtras();

        if (extras != null) 
        {
        	// Read before the query runs so that getSelectionArgs has the id.
        	artistId = extras.getString(android.provider.MediaStore.Audio.Media._ID);	
       		artistName = extras.getString(android.provider.MediaStore.Audio.Media.ARTIST);        	
        } 
		
		bannerContainer = findViewById(R.id.banner_ad_container);		
		
		// An owned upgrade hides the banner, drops any refresh helper and leaves adView null.
		if(billingManager != null && billingManager.isOwned(Product.V1_UPGRADE))
		{
			bannerContainer.setVisibility(View.GONE);
			
			if(adHelper != null)
			{
				adHelper.stopRefresh();
				adHelper = null;
			}
			
			adView = null;				
		}
		else
		{
			bannerContainer.setVisibility(View.VISIBLE);
											
			// Without the upgrade, the ad view is configured, asked for an ad, and wrapped in a
			// refresh helper that onResume starts.
			adView = (MMAdView)bannerContainer.findViewById(R.id.banner_ad);
		
			if(adView != null)
			{
				adView.setApid("YOUR_MM_APID");
				MMRequest request = new MMRequest();
				adView.setMMRequest(request);
				adView.setId(MMSDK.getDefaultAdId());
				adView.getAd();
				adHelper = new AdRefreshHandler(adView);
			}
		}
					
		// Kept last so the query sees artistId and tracks.
		super.onCreate(savedInstanceState);		
	}		
	
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Example: first visible row 5 with its top at -40 is saved and restored by the next
		// onResume. An empty list stores offset 0.
		LibraryNavigationState.artistTrackFirstPosition = this.getListView().getFirstVisiblePosition();
        
        View v1 = this.getListView().getChildAt(0);
        LibraryNavigationState.artistTrackTop = (v1 == null) ? 0 : v1.getTop();  

		Bundle bundle = new Bundle();

		bundle.putString(android.provider.MediaStore.Audio.Media._ID, tracks.get(position).id);
		// Returns the track's own artist, and the art path is looked up from the track's album id.
		bundle.putString(android.provider.MediaStore.Audio.Media.ARTIST, tracks.get(position).artist);
		bundle.putString(android.provider.MediaStore.Audio.Media.TITLE, tracks.get(position).title);
		
		String albumArt = AlbumArtQuery.findAlbumArtById(this, tracks.get(position).albumId);
		
		bundle.putString("album_art", albumArt);	

		Intent mIntent = new Intent();	
		mIntent.putExtras(bundle);

		// When this activity is hosted inside a parent, the result is set on the parent; otherwise
		// it is set here, before finishing.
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
		super.onPause();
		
		// Refresh pauses with the activity and restarts in onResume; adHelper is null when the
		// upgrade is owned.
		if(adHelper != null)
		    adHelper.stopRefresh();
	}
	
	@Override 
	protected void onResume() 
	{	  
		super.onResume();
        
        // Restores the saved row and offset, which are 0 and 0 after a back press.
        this.getListView().setSelectionFromTop(LibraryNavigationState.artistTrackFirstPosition, LibraryNavigationState.artistTrackTop);

		if(adHelper != null)
			adHelper.startRefresh();
	}
	
	@Override 
	public void onStart() 
	{
		super.onStart();
		
		// Start Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override 
	public void onStop() {
		super.onStop();
		
		// Stop Google Analytics
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop();
	}
}
