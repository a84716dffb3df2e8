package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/** Stores all media information in memory for efficient access at runtime.
 
 <p>Used to store song, artist and album data.</p>
 
 <p>To avoid running on the UI thread the class is loaded by a background
 thread. It then exposes state to simplify checking when the load has
 been completed.</p>
 
 @see TrackEntry
 @see ArtistEntry
 @see AlbumEntry
 */
public final class MediaInfoStore
{
	private static String LOG_TAG = "MediaInfoStore";
    
    /** Create the store. */
    public MediaInfoStore()
    {
    	// These lists are created once and never replaced. The getters hand out these same
    	// instances, and LibraryLoader fills them in place.
    	listeners = new ArrayList(); // MusicLibraryListeners
    	
    	songs = new ArrayList(); // TrackEntry items
    	artists = new ArrayList(); // ArtistEntry items
    	albums = new ArrayList(); // AlbumEntry items
    	
    	// The state moves from UNINITIALISED to MEDIA_SCANNER_RUNNING (optional), then LOADING,
    	// then LOADED.
    	state = LibraryState.UNINITIALISED;
    }
    
    /** Load all library information from device media store.
     
     <p>The load itself runs in a background thread. While the media scanner
     is running a Timer is used to check again until it has finished.</p>
     
     @param context App context
     */
    public final void load(Context context)
    {
    	// Both branches set the state before any background work starts, so getState never reports
    	// UNINITIALISED once load has returned.
    	if (MediaInfoStore.isScanNeeded(context) == true)
    	{
        	// Media scan is running. Start a timer and periodically
        	// check scanning has finished before the full load.
        	    		
        	this.state = LibraryState.MEDIA_SCANNER_RUNNING;
        		
        	scheduleLoad(context);
    	}
    	else
    	{
    		// We can load the library.
    		
    		this.startLoading(context);
    	}
    }
    
    /** Add a listener for changes to the state of the library.
     
     <p>This is used to observe when the library has been loaded.</p>
     
     @param listener The listener to add.
     */
    public final void addListener(MusicLibraryListener listener)
    {
    	listeners.add(listener);
    }
    
    /** Start a timer to check if a library scan is needed.
     
     <p>The timer runs on a background thread. A single-shot 'schedule' fires
     after a delay of 500 mS.</p>
     
     @param context App context
     */
    final void scheduleLoad(Context context)
    {
    	// scheduleLoad builds a new Timer and task on every recheck, so each poll runs on its own
    	// timer thread.
    	Timer timer = new Timer();
    	
    	DelayedLoadTask timerTask = new DelayedLoadTask(this, context);
    	
    	// This is a single shot. DelayedLoadTask calls back into scheduleLoad while the scanner
    	// still runs, which gives a check about every 500 ms.
    	timer.schedule(timerTask, 500l);
    }
    
    /** Start loading the library.
     
     <p>Will run the load in a background thread.</p>
     
     @param context App context.
     */
    final void startLoading(Context context)
    {
    	// The state is set before the thread starts, so a caller polling getState sees LOADING
    	// straight away.
    	this.state = LibraryState.LOADING;
    	
    	LibraryLoader loader = new LibraryLoader(this, context);
    	
    	Thread loadTask = new Thread(loader);
    	
    	loadTask.start();
    }
    
    /** Returns true if the library cannot be loaded yet.
     
     <p>The scanner is treated as running when its cursor holds a single row
     for the 'external' volume, or when its state cannot be read. In that case
     the load only goes ahead once the MediaStore already holds audio.</p>
     
     @param context App context
     
     @return True if the load must wait for the scanner.
     */
    static boolean isScanNeeded(Context context)
    {
    	// This is tri-state. Null means the scanner state could not be read (no context, no URI or
    	// no cursor), and it is handled like 'scanning'.
    	Boolean scanning = null;
    	
    	if (context != null)
    	{
        	// Check to get the scanner state.
        	
        	Uri scanUri = MediaStore.getMediaScannerUri();
        	
        	if (scanUri != null)
        	{
        		String[] scanVolumeColumns = {"volume"};
        		
            	Cursor scanCursor = context.getContentResolver().query(scanUri, scanVolumeColumns, null, null, null);
            	
            	if (scanCursor != null)
            	{
            		// One row naming 'external' means scanning. One row for any other volume means
            		// not scanning. Zero rows or several rows count as scanning.
            		if (scanCursor.getCount() == 1)
            		{
            			scanCursor.moveToFirst();
            			
            			String volName = scanCursor.getString(0);
            			
            			if ("external".equals(volName) == true)
            			{
            				scanning = true;
            			}
            			else
            			{
            				scanning = false;
            			}
            		}
            		else
            		{
            			scanning = true;
            		}
            		
            		scanCursor.close();
            	}
        	}
    	}
    	
    	// Only a definite 'not scanning' skips the data check below.
    	if ((scanning != null) && (scanning.booleanValue() == false))
    	{
    		// Scanner not running.
    		
    		return false;
    	}
    	
    	// Scanner running or state unknown. Is there any data?
    	
    	Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getAudioColumns(),
    			"mime_type=\"audio/mpeg\" OR mime_type=\"audio/x-mpeg\" OR mime_type=\"audio/mp3\" OR mime_type=\"audio/x-mp3\" OR mime_type=\"audio/mpeg3\" OR mime_type=\"audio/x-mpeg3\" OR mime_type=\"audio/mpg\" OR mime_type=\"audio/x-mpg\" OR mime_type=\"audio/x-mpegaudio\"",
    			null, "_id");
    	
    	// Even while scanning, any existing MP3 row lets the load go ahead. Only an empty result
    	// or no cursor makes the caller wait.
    	if (cursor != null)
    	{
    		boolean emptyLibrary = (cursor.moveToFirst() == false);
    		
    		cursor.close();
    		
    		return emptyLibrary;
    	}
    	else
    	{
    		// Cursor null, treat as 'needs scan'.
        	
    		return true;
    	}
    }
    
    /** Returns audio entry columns. */
    static String[] getAudioColumns()
    {
    	// A new array is built on each call. LibraryLoader reads columns by name, so this order is
    	// not relied on there.
    	String[] columns = {AudioColumns._ID,
		        AudioColumns.TITLE,
		        AudioColumns.DATA,
		        AudioColumns.ARTIST,
		        AudioColumns.ALBUM,
		        AudioColumns.DISPLAY_NAME,
		        AudioColumns.ALBUM_ID,
		        AudioColumns.ARTIST_ID,
		        AudioColumns.MIME_TYPE};
		
		return columns;
    }
    
    /** Returns current library STATE.
     
    <p>UNINITIALISED until load starts.</p>
    
    <p>MEDIA_SCANNER_RUNNING while waiting for the media scanner.</p>
    
    <p>LOADING while loading from smartphone MediaStore.</p>
    
    <p>LOADED when loading completed and the library can be browsed.</p>
    
    @return The current state; one of {uninitialised, media scanner running, loading, loaded}.
    
    @see #load
    */
    public final LibraryState getState()
    {
    	return (this.state);
    }
    
    /** Returns list of all songs stored in the information store.
     
     @return The list of all songs.
     */
    public final List getSongs()
    {
    	// This returns the live list, not a copy. The loader thread fills it, so read it once the
    	// state is LOADED.
    	return (this.songs);
    }
    
    /** Returns list of all artists stored in the information store.
     
     @return The list of all artists.
     */
    public final List getArtists()
    {
    	return (this.artists);
    }
    
    /** Returns list of all albums stored in the information store.
     
     @return The list of all albums.
     */
    public final List getAlbums()
    {
    	return (this.albums);
    }
    
    /** List of all registered listeners. */
    final List listeners;
    
    /** List of all songs stored in the information store */
    final List songs;
    
    /** List of all artists stored in the information store */
    final List artists;
    
    /** List of all albums stored in the information store */
    final List albums;
    
    /** Current state of the library. */
    LibraryState state;
}
