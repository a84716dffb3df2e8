/*
 * Binds album track entries to list rows. Rows recycled by the list are reused, and each row's
 * title TextView is cached in an AlbumTrackViewHolder stored as the row's tag. Only the title is
 * filled in for each position.
 */
package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import alsavan.apollo.R;

final class AlbumTrackAdapter extends ArrayAdapter
{
    public AlbumTrackAdapter(MusicLibraryAlbumTrackActivity context, Context baseContext, ArrayList tracks)
    {		
        // The same tracks list backs the base adapter, so its size gives the row count that
        // getView indexes into.
        super(baseContext, R.layout.music_library_album_track_row_layout, tracks);
        this.activity = context;
        this.tracks = tracks;
    }
    
    /** Fills in a row of album track data in the list.
     
     @see AlbumTrackViewHolder
     */
    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;
        AlbumTrackViewHolder holder = null;
        
        // A null convertView means there is no recycled row to reuse, so inflate one and attach a
        // new holder; later reuse then skips findViewById.
        if (rowView == null) 
        {	
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.music_library_album_track_row_layout, null);
            holder = new AlbumTrackViewHolder(activity);
            holder.titleView = (TextView) rowView.findViewById(R.id.song_title);
            rowView.setTag(holder);  
        } 
        else
        {
            holder = (AlbumTrackViewHolder) rowView.getTag();
        }
        
        TrackEntry track = (TrackEntry)tracks.get(position);
        
        // A null entry leaves a recycled row showing its previous title.
        if ((track != null) && (holder != null))
        {
        	holder.titleView.setText(track.title);
        }
        
        return rowView;
    }
    
    /** Parent activity reference. */
    final MusicLibraryAlbumTrackActivity activity;
    
    /** The album's songs. */
    private final ArrayList tracks;
}
