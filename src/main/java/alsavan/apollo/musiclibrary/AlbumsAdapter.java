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
 * Adapter for the album list. Art is fetched in the background only when the album art setting is
 * on.
 */
final class AlbumsAdapter extends ArrayAdapter
{
	public AlbumsAdapter(MusicLibraryAlbumsActivity activity, MusicLibraryAlbumsActivity parent, List albums)
	{		
		// The base adapter takes the same list, so its row count matches the entries this class
		// reads.
		super(parent, R.layout.music_library_albums_row_layout, albums);
        this.activity = activity;
        this.albums = albums;
        this.parentActivity = parent;
	}
	
    /** Fills in a row of album data in the list.
     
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
            
            rowView = inflater.inflate(R.layout.music_library_albums_row_layout, null);
            
            holder = new SongArtHolder();
            
            holder.album = (TextView) rowView.findViewById(R.id.song_title);
            
            holder.artist = (TextView) rowView.findViewById(R.id.song_artist);
            
            holder.art = (ImageView) rowView.findViewById(R.id.album_art);
            
            rowView.setTag(holder);
            
            refresh = true;
        } 
        else
        {
            holder = (SongArtHolder) rowView.getTag();
            
            // A recycled row already showing this position keeps its text, image and running task.
            // This avoids restarting the art lookup on every redraw.
            if (holder.index != position)
            {
            	holder.index = position;
            	
            	refresh = true;
            }
        }
        
        if (refresh == true)
        {
        	AlbumEntry album = (AlbumEntry) this.albums.get(position);
        	
        	holder.album.setText(album.title);
            
            holder.artist.setText(album.artist);
            
            // Cancel any existing thread.
            
            holder.path = null;
            
            // The default image stays until a new task supplies art, so a recycled row never keeps
            // the previous album's picture.
            holder.art.setImageResource(R.drawable.default_album_art);
            
            holder.bitmap = null;
        	
            if (holder.locationTask != null) 
            {
            	// Tasks started for the old position are cancelled, so a late result cannot land
            	// in this row.
            	holder.locationTask.cancel(true);
                
            	holder.locationTask = null;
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
                // Only the location stage starts here. The holder is passed along so later stages
                // write into this same row.
                holder.locationTask = new ArtLocationTask(parentActivity, album.id);
                    
                try
                {
                    // Rejected if the executor cannot accept more work.
                    
                    holder.locationTask.execute(new SongArtHolder[] {holder});
                }
                catch(RejectedExecutionException ex)
                {
                    // On rejection the row keeps the default art, and the task stays referenced in
                    // the holder.
                    Log.e("AlbumViewAdapter", "Too many threads!! " + ex.getMessage());
                }
            }
        }
                
        return rowView;
    }
    
    /** The list of albums to display in the UI. */
    private final List albums;
    
    /** Parent activity field. */
    final MusicLibraryAlbumsActivity activity;
    
    /** Parent activity reference. */
    private final MusicLibraryAlbumsActivity parentActivity;
}
