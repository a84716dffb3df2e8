/*
 * Lists the tracks of one playlist and hands the chosen track back to the caller. onCreate reads
 * the playlist id and name from the launching intent, applies the theme, sets up an optional
 * banner ad and then calls the superclass. getContentUri, getProjection, getSelection and
 * getSortOrder describe the playlist-member query, and readRow turns each member row into a
 * TrackEntry in the shared tracks list that initAdapter binds. A click saves the scroll point in
 * LibraryNavigationState, packs the track's fields and album-art path into the result, and
 * finishes.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

public class MusicLibraryPlaylistTrackActivity extends MusicLibraryDbTabActivityBase {
	/**
	 * Taken from the intent extra "_id". getContentUri parses it as a long, so it has to be
	 * numeric.
	 */
	protected String playlistId;
	protected String playlistName;
	/**
	 * TrackEntry list in play order, filled by readRow and shared with the adapter. Click
	 * positions index straight into it.
	 */
	protected ArrayList tracks;
	private PlaylistTrackViewAdapter adapter;
	private MMAdView bannerAd;
	private View bannerContainer;
	/**
	 * Starts and stops ad refresh across resume and pause; it stays null when no ad view was set
	 * up.
	 */
	private AdRefreshHandler adManager;
	
	@Override
	protected final void refreshAdapter(){
		// Only tells the adapter to redraw; the list data itself comes from readRow.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void readRow(final Cursor cursor) {
		// A member row carries only the audio id, so a second query on the media table fetches the
		// track's artist, title and album.
		String audioId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
		TrackEntry trackEntry = new TrackEntry();
		Cursor audioCursor = managedQuery(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID,
						MediaStore.Audio.Media.ARTIST,
						MediaStore.Audio.Media.ALBUM,
						MediaStore.Audio.Media.ALBUM_ID,
						MediaStore.Audio.Media.TITLE}, 
				MediaStore.Audio.Media._ID + "=\"" + 
					audioId + "\"",
					null, null);
			
			if(audioCursor != null) {
				// If no media row matches, the entry is still added with every field null, so list
				// positions stay aligned with member rows.
				if(audioCursor.moveToFirst()) {
					trackEntry.id = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
					trackEntry.artist = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
					trackEntry.title = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
					trackEntry.albumId = audioCursor.getString(audioCursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
					trackEntry.album = audioCursor.getString(audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
				}
				// The cursor is removed from activity management before it is closed here, so
				// lifecycle handling no longer touches it.
				stopManagingCursor(audioCursor);
				audioCursor.close();
			}
			
			tracks.add(trackEntry);
	}
	
	@Override
	protected final Uri getContentUri() {
		// Gives the member rows of this playlist on external storage. Long.parseLong throws
		// NumberFormatException if playlistId is null or not a number.
		return MediaStore.Audio.Playlists.Members.getContentUri("external",
				Long.parseLong(playlistId));
	}
	
	@Override
	protected final String[] getProjection() {
		return new String[] { MediaStore.Audio.Playlists.Members._ID,
			MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members.PLAY_ORDER };
	}
	
	@Override
	protected final String getSelection() {
		// Builds a filter that keeps only this playlist and MP3-family MIME types; for id 7 it
		// reads (playlist_id="7") AND (mime_type="audio/mpeg" OR ... OR
		// mime_type="audio/x-mpegaudio").
		String selection = new String();	
		
		selection += "(";
		selection += MediaStore.Audio.Playlists.Members.PLAYLIST_ID;
		selection += "=\"";
		selection += playlistId;
		selection += "\")" + " AND ("
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/mpeg" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/x-mpeg" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/mp3" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/x-mp3" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/mpeg3" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/x-mpeg3" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/mpg" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/x-mpg" + "\""
		+ " OR "
		+ MediaStore.Audio.Media.MIME_TYPE + "=\""
		+ "audio/x-mpegaudio" + "\"";		
		
		// Closes the MIME group that was opened after AND, so the OR terms stay bound inside it.
		selection += ")";
		return selection;
	}
	
	@Override
	protected final String getSortOrder() {
		// Sorting by PLAY_ORDER keeps the playlist's own order rather than an alphabetical one.
		return MediaStore.Audio.Playlists.Members.PLAY_ORDER;
	}
	
	@Override
	protected final void initAdapter() {
		// A new adapter wraps the same tracks list. findViewById can return null, so the title is
		// only set when the view exists.
		adapter = new PlaylistTrackViewAdapter(this, this, tracks);
		setListAdapter(adapter);
		TextView ptitle = (TextView)findViewById(R.id.playlist_name);
		if(ptitle != null){
			ptitle.setText(playlistName);
		}
	}
	
    @Override
	public void onBackPressed(){
    	// Clearing the selected playlist stops the playlists tab from reopening this one when it
    	// resumes, and zeroing the scroll makes the next track list start at the top.
    	LibraryNavigationState.selectedPlaylistPosition = -1;
    	LibraryNavigationState.tracksScrollTop = 0;
    	LibraryNavigationState.tracksScrollPosition = 0;
    	super.onBackPressed();
    }
	
	/** CONSTRUCTION / TEARDOWN */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The list is created first, so that readRow and initAdapter always have a list to work
		// with.
		tracks = new ArrayList();
		
		/*
		 * Get billing manager
		 */
		BillingManager billingManager = null;
		ThemeManager themeManager = null;
		
		/*
		 * Grab billing manager and theme manager
		 */
		ApolloApplication application = (ApolloApplication)getApplication();
		if(application != null){
			billingManager = application.getBillingManager();
			themeManager = application.getThemeManager();
			// setTheme is called before setContentView, so the layout is inflated with the chosen
			// style.
			setTheme(themeManager.getCurrentStyle());
		}
		
		/*
		 * Set layout
		 */
		setContentView(R.layout.music_library_playlist_track_layout);
		ListView listView = (ListView)findViewById(android.R.id.list);
		
		/*
		 * Set content background (theme index 1 uses the light background)
		 */
		if(themeManager != null && themeManager.getCurrentIndex() == 1){
			// Any other theme index, or no theme manager at all, falls through to the night
			// background.
			listView.setBackgroundResource(R.color.ui4_light);
		} else {
			listView.setBackgroundResource(R.color.background_night);
		}
		
		/*
		 * Get id and name
		 */
		final Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// These extras are filled in by the playlists tab when it starts this activity.
			this.playlistId = bundle.getString("_id");
			this.playlistName = bundle.getString("name");
		}
		
		/*
		 * Set up advert container
		 */
		bannerContainer = findViewById(R.id.banner_ad_container);
		
		/*
		 * If user has purchased the upgrade, remove
		 * the banner ad completely and free resources.
		 * Otherwise, setup and start the banner ad
		 */
		if(billingManager == null
				|| !billingManager.isOwned(Product.V1_UPGRADE)){
			/*
			 * Initialize advert container
			 */
			bannerContainer.setVisibility(View.VISIBLE);
			
			/*
			 * Retrieve anchor view
			 */
			bannerAd = (MMAdView)bannerContainer.findViewById(R.id.banner_ad);
			// If the container has no ad view, no ad manager is created, and onPause and onResume
			// then skip refresh.
			if(bannerAd != null){
				/*
				 * Configure and request ad
				 */
				bannerAd.setApid("YOUR_MM_APID");
				MMRequest request = new MMRequest();
				bannerAd.setMMRequest(request);
				bannerAd.setId(MMSDK.getDefaultAdId());
				bannerAd.getAd();
				
				/*
				 * Create ad manager to handle ad refresh on resume / pause
				 */
				adManager = new AdRefreshHandler(bannerAd);
			}
		} else {
			bannerContainer.setVisibility(View.GONE);
			
			/*
			 * Remove from layout and free resources
			 */
			if(adManager != null){
				adManager.stopRefresh();
				adManager = null;
			}
			bannerAd = null;
		}
		
		/*
		 * Finally let base handle the rest
		 */
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, 
			final long id) {
		// Saves the first visible row and its pixel offset, so that onResume can return to the
		// same point with setSelectionFromTop.
		LibraryNavigationState.tracksScrollPosition = this.getListView().getFirstVisiblePosition();
		View child = this.getListView().getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0.
		if(child != null){
			LibraryNavigationState.tracksScrollTop = child.getTop();
		} else {
			LibraryNavigationState.tracksScrollTop = 0;
		}
		
		Bundle bundle = new Bundle();
		bundle.putString("_id", ((TrackEntry)tracks.get(position)).id);
		bundle.putString("artist", ((TrackEntry)tracks.get(position)).artist);
		bundle.putString("title", ((TrackEntry)tracks.get(position)).title);
		// The album-art path is looked up directly on the UI thread and sent back under
		// "album_art".
		String path = AlbumArtQuery.findAlbumArtById(this, ((TrackEntry)tracks.get(position)).albumId);
		bundle.putString("album_art", path);
		Intent result = new Intent();
		result.putExtras(bundle);
		// When this activity runs inside a tab host, the result is set on the parent, because the
		// parent is the one that returns it to its caller.
		if(getParent() == null) {
			setResult(Activity.RESULT_OK, result);
		}
		else {
			getParent().setResult(Activity.RESULT_OK, result);
		}
		finish();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		
		// Ad refresh is halted while the activity is paused and started again in onResume.
		if(adManager != null){
			adManager.stopRefresh();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Restores the scroll point that was saved on a click; after back navigation both values
		// are 0.
		this.getListView().setSelectionFromTop(LibraryNavigationState.tracksScrollPosition, LibraryNavigationState.tracksScrollTop);
		
		if(adManager != null){
			adManager.startRefresh();
		}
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
