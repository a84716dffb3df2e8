package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/** Album art lookup helpers using the smartphone MediaStore. */
public final class AlbumArtQuery
{
	/** Returns the full path of the album art file.
	 
	 @param activity Parent activity, used to page queries using the smartphone MediaStore.
	 @param albumId The albums unique identifier
	 
	 @return The file system path, null if not found
	 */
	public static String findAlbumArtById(Activity activity, String albumId)
	{
		// Find what we need to query.
				
		String fullPath = null;
		
		Uri allAlbumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        
        String[] mediaColumns = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART};
        
        // The selection is parameterised, so the id is passed as an argument rather than built
        // into the SQL text.
        String selection = MediaStore.Audio.Albums._ID + "=?";
        
        String[] selectionArgs = {albumId};
        
        // Any exception, including a missing column, results in a null path.
        try
        {
        	Cursor albumArtCursor = activity.managedQuery(allAlbumsUri, mediaColumns, selection, selectionArgs, null);
			
			if (albumArtCursor != null)
	    	{
				int albumArt = albumArtCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
	            
				// Only the first row is read. An unknown id leaves the path null.
				if (albumArtCursor.moveToFirst() == true)
	    		{
					fullPath = albumArtCursor.getString(albumArt);
	    		}
	           
	            // managedQuery ties the cursor to the activity. It is released from management
	            // before it is closed, so the activity no longer handles a closed cursor.
	            activity.stopManagingCursor(albumArtCursor);
	            
	            albumArtCursor.close();
	    	}
        }
        catch(Exception x)
        {
        	
        }
        
    	return fullPath;
	}
	
	/** Returns the full path of the album art file.
	 
     @param activity current UI context
     @param artistName name of the artist whose album art is wanted
     
     @return album art file path, null if not found
	 */
	public static String findAlbumArtByArtist(Activity activity, String artistName)
	{
		// Find what we need to query.
        
        Uri allAlbumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        
        String[] mediaColumns = {MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART, MediaStore.Audio.Albums.ARTIST};
        
        // This is an exact match on the artist column, and several albums may match.
        String selection = MediaStore.Audio.Albums.ARTIST + "=?";
        
        String[] selectionArgs = {artistName};
        
        String fullPath = null;
        
        // Any failure, including a null cursor or a missing column, ends with a null path.
        try
        {
        	Cursor albumArtCursor = activity.managedQuery(allAlbumsUri, mediaColumns, selection, selectionArgs, null);
	        
        	int albumArtFile = albumArtCursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART);
            
	        boolean hasNext = albumArtCursor.moveToFirst();
	        
	        // Rows are scanned until one has a non-null art path. With no sort order given, the
	        // result is the first album with art in the provider's order.
	        while ((hasNext == true) && (fullPath == null))
	        {
	        	fullPath = albumArtCursor.getString(albumArtFile);
	        	
	        	hasNext = albumArtCursor.moveToNext();
	        }
	        
	        // The cursor is released from activity management before closing, the same as in
	        // findAlbumArtById.
	        activity.stopManagingCursor(albumArtCursor);
	        
	        albumArtCursor.close();
        }
        catch(Exception x)
        {
        	
        }
        
	    return fullPath;
	}
}
