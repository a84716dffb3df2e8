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
 * Adapter for the full song list. It uses the same refresh and cancel scheme as AlbumsAdapter,
 * with art keyed by the song's album id.
 */
public final class AllSongsAdapter extends ArrayAdapter
{
    public AllSongsAdapter(MusicLibraryAllSongsActivity activity, MusicLibraryAllSongsActivity parent)
    {		
        // The base adapter and the songs field both take what getSongs returns, so the row
        // count and getView read that list.
        super(parent, R.layout.music_library_all_songs_row_layout, parent.getSongs());
        this.activity = activity;
        this.songs = parent.getSongs();
        this.songsActivity = parent;
    }
    
    /** Fills in a row of song data in the list.
     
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
	public final View getView(final int position, View view, ViewGroup parent) 
    {	
    	View rowView = view;
        
        SongArtHolder holder = null;
        
        boolean refresh = false;
        
        if (rowView == null) 
        {	
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            rowView = inflater.inflate(R.layout.music_library_all_songs_row_layout, null);
            
            holder = new SongArtHolder();
            
            holder.title = (TextView) rowView.findViewById(R.id.song_title);
            
            holder.artist = (TextView) rowView.findViewById(R.id.song_artist);
            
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
        	// Title and artist come straight from the TrackEntry. A null field shows as empty
        	// text.
        	TrackEntry track = (TrackEntry) this.songs.get(position);
        	
        	holder.title.setText(track.title);
            
            holder.artist.setText(track.artist);
            
            // Cancel any existing thread.
            
            holder.path = null;
            
            // The default song art stays until a new task supplies art, so a recycled row never
            // shows the previous song's image.
            holder.art.setImageResource(R.drawable.default_song_art);
            
            holder.bitmap = null;
        	
            if (holder.locationTask != null) 
            {
            	// Tasks for the old position are cancelled, so their results cannot reach this
            	// row.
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
                // Art is looked up by album id, so every song from one album fetches the same art
                // file.
                holder.locationTask = new ArtLocationTask(songsActivity, track.albumId);
                    
                try
                {
                    // Rejected if the executor cannot accept more work.
                    
                    holder.locationTask.execute(new SongArtHolder[] {holder});
                }
                catch(RejectedExecutionException ex)
                {
                    // On rejection the row keeps the default art, and the task stays referenced in
                    // the holder.
                    Log.e("AllSongViewAdapter", "Too many threads!! " + ex.getMessage());
                }
            }
        }
                
        return rowView;
    }
    
    /** The list of songs to display in the UI. */
    private final List songs;
    
    /** Parent activity field. */
    final MusicLibraryAllSongsActivity activity;
    
    /** Parent activity reference. */
    private final MusicLibraryAllSongsActivity songsActivity;

}
