package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

/**
 * Adapter for the artist list. Art is found by artist name through ArtPathTask, which is held in
 * pathTask rather than locationTask.
 */
final class ArtistsAdapter extends ArrayAdapter
{
	public ArtistsAdapter(MusicLibraryArtistsActivity activity, MusicLibraryArtistsActivity parent, List artists)
	{		
		super(parent, R.layout.music_library_artists_row_layout, artists);
        this.activity = activity;
        this.artists = artists;
        this.parentActivity = parent;
	}
	
    /** Fills in a row of artist data in the list.
     
     <p>This method is a good bit more complex than other list rows due
     to the requirements to load images from the file system.</p>
     
     <p>To avoid the UI stalling loading is threaded and the view holder
     includes multiple pointers for task references. This enables running
     tasks to be cancelled when the row is refreshed.</p>
     
     <p>Sometimes we get the same view holder back, sometimes it is a new one
     so the row index is compared to decide if we need to alter the cell.</p>
     
     @see SongArtHolder
     */
    @Override
	public final View getView(final int position, View convertView, ViewGroup parent) 
    {	
    	View rowView = convertView;
    	
        SongArtHolder holder = null;
        
        boolean refresh = false;
        
        if (rowView == null) 
        {	
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            rowView = inflater.inflate(R.layout.music_library_artists_row_layout, null);
            
            holder = new SongArtHolder();
            
            // Artist rows have no title or album view; only the artist and art fields are set.
            holder.artist = (TextView) rowView.findViewById(R.id.artist_name);
            
            holder.art = (ImageView) rowView.findViewById(R.id.album_art);
            
            rowView.setTag(holder);
            
            refresh = true;
        } 
        else
        {
            holder = (SongArtHolder) rowView.getTag();
            
            // A recycled row already showing this position keeps its text, image and running task.
            // Only a position change triggers a refresh.
            if (holder.index != position)
            {
            	holder.index = position;
            	
            	refresh = true;
            }
        }
        
        if (refresh == true)
        {
        	ArtistEntry artist = (ArtistEntry) this.artists.get(position);
        	
        	holder.artist.setText(artist.name);
            
            // Cancel any existing thread.
            
            holder.path = null;
            
            // The default artist art stays until a new task supplies art, so a recycled row never
            // keeps the previous artist's picture.
            holder.art.setImageResource(R.drawable.default_artist_art);
            
            holder.bitmap = null;
        	
            if (holder.pathTask != null) 
            {
            	// Tasks for the old position are cancelled, so a late result cannot land in this
            	// row.
            	holder.pathTask.cancel(true);
                
            	holder.pathTask = null;
            }
            
            if (holder.decodeTask != null) 
            {
            	holder.decodeTask.cancel(true);
                
            	holder.decodeTask = null;
            }
            
            if (holder.fadeTask != null) 
            {
            	holder.fadeTask = null;
            }
            
            if (AppSettings.isAlbumArtOn() == true)
            {
                // The lookup keys on the displayed artist name, not the artist id.
                holder.pathTask = new ArtPathTask(parentActivity, artist.name);
                    
                try
                {
                    // Rejected if the executor cannot accept more work.
                    
                    holder.pathTask.execute(new SongArtHolder[] {holder});
                }
                catch(RejectedExecutionException ex)
                {
                    // On rejection the row keeps the default art, and the task stays referenced in
                    // the holder.
                    Log.e("ArtistsViewAdapter", "Too many threads!! " + ex.getMessage());
                }
            }
        }
                
        return rowView;
    }
    
    /** The list of artists to display in the UI. */
    private final List artists;
    
    /** Parent activity field. */
    final MusicLibraryArtistsActivity activity;
    
    /** Parent activity reference. */
    private final MusicLibraryArtistsActivity parentActivity;
}
