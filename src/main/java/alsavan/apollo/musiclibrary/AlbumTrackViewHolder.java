package alsavan.apollo.musiclibrary;

import android.widget.TextView;

/** View holder to aid efficient scrolling for the list of album songs.
 
 @see MusicLibraryAlbumTrackActivity
 */
public final class AlbumTrackViewHolder
{
    /**
     * This holder is kept in a row's tag, so the title view is looked up only once per inflated
     * row.
     */
    public AlbumTrackViewHolder(MusicLibraryAlbumTrackActivity activity)
    {
    	this.activity = activity;
    }
    
    /** The song title. */ 
    public TextView titleView;
    
    /** Parent activity field. */
    final MusicLibraryAlbumTrackActivity activity;
}
