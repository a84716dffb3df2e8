/*
 * Adapts the activity's list of PlaylistEntry objects to rows that each show a playlist name.
 * getView inflates a row and its PlaylistViewHolder only when no view is offered for reuse, and
 * stores the holder in the row's tag. On every call it then sets the label and records the row's
 * position on the holder.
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

final class PlaylistsAdapter extends ArrayAdapter
{
	// FIELDS
	final MusicLibraryPlaylistsActivity activity;
	private final ArrayList playlists;
	
	// CONSTRUCTORS
	public PlaylistsAdapter(MusicLibraryPlaylistsActivity activity,
							Context context, 
							ArrayList playlists)
	{
		super(context, R.layout.music_library_playlists_row_layout, playlists);
		this.activity = activity;
		this.playlists = playlists;
	}
	
	// METHODS
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		PlaylistViewHolder playlistHolder;
		
		// reuse views
		if (convertView == null) 
		{
			LayoutInflater rowInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = rowInflater.inflate(R.layout.music_library_playlists_row_layout, null);
			playlistHolder = new PlaylistViewHolder(activity);
			playlistHolder.label = (TextView) convertView.findViewById(R.id.playlist_name);
			
			convertView.setTag(playlistHolder);
		}
		else
		{
			playlistHolder = (PlaylistViewHolder) convertView.getTag();
		}
		
		// holder items
		PlaylistEntry playlist = (PlaylistEntry) playlists.get(position);
		// A null entry or a missing holder leaves a recycled row showing whatever name it held
		// before.
		if (playlist != null && playlistHolder != null)
		{
			playlistHolder.label.setText(playlist.name);
			playlistHolder.position = position;
		}
			
		return convertView;
	}
	
}
