package alsavan.apollo.musiclibrary;

import android.widget.ImageView;
import android.widget.TextView;

/** View holder to aid efficient scrolling for the list of artist songs.
 
 <p>The position field holds the list position the row currently shows.
 The holder also keeps the parent activity reference.</p>
 
 @see MusicLibraryArtistTrackActivity
 */
public final class ArtistTrackViewHolder
{
    /**
     * This holder is stored in the row tag. The position field is rewritten on each getView and
     * read by AlbumArtLoadTask, which drops results for rows that have moved.
     */
    public ArtistTrackViewHolder(MusicLibraryArtistTrackActivity activity)
    {
    	this.activity = activity;
    }
    
    /** The song title. */ 
    public TextView titleView;
    
    /** The album name. */
    public TextView albumNameView;
    
    /** The album art image. */
    public ImageView albumArt;
    
    /** The list position of the cell. 
     
     <p>Used to ensure the image assigned to the cell is the correct one
     when the list is scrolling fast.</p>
     */
    public int position;
    
    /** Parent activity field. */
    final MusicLibraryArtistTrackActivity activity;
}
