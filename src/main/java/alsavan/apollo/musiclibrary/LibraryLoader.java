package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Collections;
import java.util.Iterator;
import java.util.ListIterator;

/** Loads song, artist and album data from the smartphone MediaStore.
 
 <p>Songs are added sequentially to the ArrayList. An Artist or Album is
 added when a song is inserted and they have not already been added.</p>
 
 <p>The loader is a simple runnable to simplify use with a background
 thread.</p>
 */
final class LibraryLoader implements Runnable
{
    /** Create a loader for the specified library. */
    LibraryLoader(MediaInfoStore library, Context context)
    {
    	this.library = library;
    	
    	this.context = context;
    }
    
    /** Load all data from the MediaStore.
     
     <p>Loops, loading entries and moving to next while next entry exists.
     Also, puts artist and album entries in the target lists as they are
     encountered.</p>
     */
    @Override
    public final void run()
    {
    	// With no context nothing is loaded. The state then stays LOADING and no listener is
    	// called.
    	if (this.context != null)
    	{
        	// Fully populate library. Artists and Albums are sparse.
        	
    		if (context != null)
    		{
    	    	// This uses the same MP3 MIME filter and _id order as isScanNeeded. Keep the two
    	    	// in step so the scan check and the load see the same rows.
    	    	Cursor audioCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaInfoStore.getAudioColumns(),
    	    			"mime_type=\"audio/mpeg\" OR mime_type=\"audio/x-mpeg\" OR mime_type=\"audio/mp3\" OR mime_type=\"audio/x-mp3\" OR mime_type=\"audio/mpeg3\" OR mime_type=\"audio/x-mpeg3\" OR mime_type=\"audio/mpg\" OR mime_type=\"audio/x-mpg\" OR mime_type=\"audio/x-mpegaudio\"",
    	    			null, "_id");
    	    	
    	    	if (audioCursor != null)
    	    	{
        			// The row count goes to analytics before any row is read. A null tracker just
        			// skips the event.
        			long numTracks = audioCursor.getCount();
        			
	    			EasyTracker tracker = EasyTracker.getInstance(context);
					
					if (tracker != null)
					{
						tracker.send(MapBuilder.createEvent("system", "music_library", "song_count", Long.valueOf(numTracks)).build());
					}
    	    		
    				// On an empty result moveToFirst is false, so nothing is added. Sorting, the
    				// LOADED state and the listener calls still happen.
    				boolean hasNext = audioCursor.moveToFirst();
    				    	    		
    	    		while (hasNext == true)
    	    		{
    	    			// Move the next entry.
    	    			
    	    			if (audioCursor != null)
    	    			{
    	    				// Read in data.
    	    				
    	    				String songId = audioCursor.getString(audioCursor.getColumnIndexOrThrow("_id"));
    	        			
        					String songTitle = audioCursor.getString(audioCursor.getColumnIndexOrThrow("title"));
            				
        					String artistName = audioCursor.getString(audioCursor.getColumnIndexOrThrow("artist"));
            				
        					String albumTitle = audioCursor.getString(audioCursor.getColumnIndexOrThrow("album"));
                			
        					String albumId = audioCursor.getString(audioCursor.getColumnIndexOrThrow("album_id"));
                			
        					String artistId = audioCursor.getString(audioCursor.getColumnIndexOrThrow("artist_id"));
        					
        					// Add song data.
        					
        					TrackEntry trackEntry = new TrackEntry();
        					
        					// The album title is not stored on the track. Only albumId links a
        					// song to its album.
        					trackEntry.id = songId;
        					trackEntry.title = songTitle;
        					trackEntry.artist = artistName;
        					trackEntry.albumId = albumId;
        					
        					library.songs.add(trackEntry);
        					
        					// Check to see if artist entry exists and add if needed.
        					
        					ListIterator existingArtistIter = library.artists.listIterator(library.artists.size());
        					
        					// The search runs backwards from the newest entry and stops at the
        					// first match. In the worst case the load does songs × artists
        					// comparisons.
        					boolean artistFound = false;
        					
        					while ((existingArtistIter.hasPrevious() == true) && (artistFound == false))
        					{
        						ArtistEntry entry = (ArtistEntry) existingArtistIter.previous();
        						
        						if (entry.id.equals(artistId) == true)
        						{
        							artistFound = true;
        						}
        					}
        					
        					// The first song seen for an artist id supplies the artist name. Later
        					// songs with that id but a different name change nothing.
        					if (artistFound == false)
        					{
        						ArtistEntry artistEntry = new ArtistEntry();
            					
            					artistEntry.id = artistId;
            					
            					artistEntry.name = artistName;
        						
        						library.artists.add(artistEntry);
        					}
        					
        					// Check to see if album entry exists.
        					
        					ListIterator existingAlbumIter = library.albums.listIterator(library.albums.size());
        					
        					boolean albumFound = false;
        					
        					while ((existingAlbumIter.hasPrevious() == true) && (albumFound == false))
        					{
        						AlbumEntry entry = (AlbumEntry) existingAlbumIter.previous();
        						
        						if (entry.id.equals(albumId) == true)
        						{
        							albumFound = true;
        						}
        					}
        					
        					if (albumFound == false)
        					{
        						AlbumEntry albumEntry = new AlbumEntry();
            					
            					albumEntry.id = albumId;
            					
            					// The artist of the first song seen for this album.
            					albumEntry.artist = artistName;
            									
            					albumEntry.title = albumTitle;
            					
        						library.albums.add(albumEntry);
        					}
    	    			}
    	    			
    	    			// Move to next entry.
    	    			
    	    			hasNext = audioCursor.moveToNext();
    	    		}
    	    		
    	    		// Close the audio cursor.
    				
    				audioCursor.close();
    	    	}
    		}
    		
        	// Sort songs, artists and albums.
        	
    		Collections.sort(library.songs, new TrackTitleComparator());
            // Sorting runs after every row is added and before LOADED is set, so the lists are in
            // name order once the state is LOADED.
            Collections.sort(library.artists, new ArtistNameComparator());
            Collections.sort(library.albums, new AlbumTitleComparator());
        	
        	// Set the library to loaded state.
        	
        	library.state = LibraryState.LOADED;
        	
        	// Inform listeners that the library has been loaded.
        	
        	Iterator iter = library.listeners.iterator();
        	
        	// Listeners run on this loader thread, not the UI thread. Any view update has to be
        	// posted by the listener itself.
        	while (iter.hasNext() == true)
        	{
        		MusicLibraryListener listener = (MusicLibraryListener) iter.next();
        		
        		listener.onLibraryLoaded();
        	}
    	}
    }
    
    /** The information store to update with loaded data. */
    final MediaInfoStore library;
    
    /** The context to use to load data. */
    private final Context context;
}
