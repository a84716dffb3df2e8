/*
 * Runs a media-store query in onCreate, before the regular tab setup, and hands each result row to
 * readRow. Subclasses supply the content URI, projection, selection, arguments and sort order
 * through the overridable getters, whose defaults all return null.
 */
package alsavan.apollo.musiclibrary;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class MusicLibraryDbTabActivityBase extends MusicLibraryTabActivityBase 
{	
	private static String TAG = "DbTabBase";
	
	// Functions to be overridden
	protected Uri getContentUri() { return null; }
	protected String[] getProjection() { return null; }
	protected String getSelection() { return null; }
	protected String[] getSelectionArgs() { return null; }
	protected String getSortOrder() { return null; }
	protected void readRow(Cursor cursor) { } // cursor should be processed	
	@Override
	protected void initAdapter() { }	
	
	protected final void queryAndLoad() 
	{         
        // The getters are called here, so any field they read must be set before onCreate reaches
        // this class.
        Cursor cursor = managedQuery(getContentUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());        
        boolean moreMedia = false;
        
        // An empty cursor makes moveToFirst return false, so readRow never runs. A null cursor
        // skips both the loop and the close.
        if (cursor != null) moreMedia = cursor.moveToFirst();
                
        while (cursor != null && moreMedia)
        {		        
        	readRow(cursor);        	
        	moreMedia = cursor.moveToNext();
        }  
        
        if(cursor != null)
        {
        	// The cursor is released from the activity's management before it is closed, so the
        	// activity does not handle it again later.
        	stopManagingCursor(cursor);
			cursor.close();          
        }
	}
	
	// Called when activity loaded
	@Override public void onCreate(Bundle savedInstanceState)
	{		
		// Loading happens before super.onCreate, so the rows are in place before the tab base's
		// setup.
		queryAndLoad();	
		
		super.onCreate(savedInstanceState);		
 	}	
}
