package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

/**
 * Adapter for one artist's songs. Unlike the other lists, it starts a new art task on every
 * getView call, recycled or not.
 */
final class ArtistTrackAdapter extends ArrayAdapter
{		
    public ArtistTrackAdapter(MusicLibraryArtistTrackActivity parentActivity, Activity context, ArrayList tracks)
    {
        super(context, R.layout.music_library_artist_track_row_layout, tracks); 
        this.activity = parentActivity;
        this.tracks = tracks;
        this.context = context;
    }
    
    /** Fills in a row of track data in the list.
     
     <p>The view holder uses a titleView and an albumNameView to host the track
     information and an albumArt field to attach the album art to.</p>
     
     @see ArtistTrackViewHolder
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;
        
        ArtistTrackViewHolder holder = null;
        
        if (rowView == null) 
        {	
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            rowView = inflater.inflate(R.layout.music_library_artist_track_row_layout, null);
            
            holder = new ArtistTrackViewHolder(activity);
            
            holder.titleView = (TextView) rowView.findViewById(R.id.song_title);
            
            holder.albumNameView = (TextView) rowView.findViewById(R.id.album_name);
            
            holder.albumArt = (ImageView) rowView.findViewById(R.id.album_art);
            
            rowView.setTag(holder); 
        } 
        else
        {
            holder = (ArtistTrackViewHolder) rowView.getTag();
        }
        
        // The row text is filled on every call, whether or not the row was recycled.
        TrackEntry track = (TrackEntry) tracks.get(position);
        
        if ((track != null) && (holder != null))
        {
	    	holder.titleView.setText(track.title);
	    	
	    	holder.albumNameView.setText(track.album);
        }
        
        //  If the album art is the same then the AsyncTask returned for this position
    	// will update the ImageView's image when it is ready. Otherwise, we reset the 
    	// image and start a new task.
    	
    	holder.position = position;
    	
    	// The image view's tag holds the song id whose art it shows. Null means the default image
    	// is showing.
    	if (holder.albumArt.getTag() == null)
		{
    		holder.albumArt.setImageResource(R.drawable.default_song_art);
		}
    	else if (((String)holder.albumArt.getTag()).equals(((TrackEntry)tracks.get(position)).id) == false)
		{
    		// Album art has changed. Reset the image.
    		
    		holder.albumArt.setImageResource(R.drawable.default_song_art);
    		
    		// Clearing the tag makes AlbumArtLoadTask treat the row as empty and fade the new art
    		// in.
    		holder.albumArt.setTag(null);
		}
        
        if (AppSettings.isAlbumArtOn() == true)
        {
        	try
        	{
        		// Each task captures the position. It applies its result only if the holder still
        		// shows that position when it finishes.
        		AlbumArtLoadTask task = new AlbumArtLoadTask(this, position);
            	
        		// The task runs even when the tag already matches. In that case the result is
        		// dropped and nothing is redrawn.
        		task.execute(holder);
        	}
    	    catch(RejectedExecutionException ex)
            {
    	    	// Rejected tasks are ignored.
            }
        }
        
        return rowView;
    }
    
    /** All songs for this artist. */
    final ArrayList tracks;
    
    /** Activity context. */
    final Activity context;
    
    /** Parent activity reference. */
    final MusicLibraryArtistTrackActivity activity;
}
