/*
 * Binds each playlist track to a recycled row view that shows its title and artist, and starts a
 * background album art lookup when the setting is on. getView keeps a SongArtHolder in the row's
 * tag. When the row needs refreshing, it clears the holder's path and bitmap, shows the default
 * art, drops any location or decode task left from the row's last track, and hands the holder to a
 * new ArtLocationTask. The AppSettings album art flag is read on every refresh, so turning it off
 * stops new lookups without rebuilding the adapter.
 */
package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import alsavan.apollo.R;
import alsavan.apollo.settings.AppSettings;

final class PlaylistTrackViewAdapter extends ArrayAdapter
{
	// FIELDS
	final MusicLibraryPlaylistTrackActivity activity;
	private final MusicLibraryPlaylistTrackActivity context;
	
	private final List tracks;
	
	// CONSTRUCTORS
	public PlaylistTrackViewAdapter(MusicLibraryPlaylistTrackActivity activity,
									MusicLibraryPlaylistTrackActivity context,
									ArrayList tracklist)
	{
		super(context, R.layout.music_library_playlist_track_row_layout, tracklist);
		this.activity = activity;
		this.tracks = tracklist;
		this.context = context;
	}
	 
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		SongArtHolder fileHolder;
		boolean updateRow = false;
		
		// reuse views
		if (convertView == null) 
		{
			LayoutInflater rowInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = rowInflater.inflate(R.layout.music_library_playlist_track_row_layout, null);
			fileHolder = new SongArtHolder();
			fileHolder.title = (TextView) convertView.findViewById(R.id.song_title);
			fileHolder.artist = (TextView) convertView.findViewById(R.id.artist_name);
			fileHolder.art = (ImageView) convertView.findViewById(R.id.album_art);
			convertView.setTag(fileHolder);
			
			updateRow = true;
		} 
		else 
		{
			fileHolder = (SongArtHolder) convertView.getTag();
			// A recycled row whose holder already records this position keeps its text and any art
			// load in progress; only a different position triggers a rebind.
			if (fileHolder.index != position)
			{
				fileHolder.index = position;
				
				updateRow = true;
			}
		}
		
		if (updateRow == true)
		{
			TrackEntry track = (TrackEntry) tracks.get(position);
			fileHolder.title.setText(track.title);
			fileHolder.artist.setText(track.artist);
			
			fileHolder.path = null;
			fileHolder.art.setImageResource(R.drawable.default_song_art);
			fileHolder.bitmap = null;
			// Pending tasks from the row's previous track are cancelled and dropped, so the holder
			// only carries tasks started for the current track.
			if (fileHolder.locationTask != null)
			{
				fileHolder.locationTask.cancel(true);
				fileHolder.locationTask = null;
			}
			if (fileHolder.decodeTask != null)
			{
				fileHolder.decodeTask.cancel(true);
				fileHolder.decodeTask = null;
			} 
			if (fileHolder.fadeTask != null)
			{
				fileHolder.fadeTask = null;
			}
			
			if (AppSettings.isAlbumArtOn() == true)
			{
				fileHolder.locationTask = new ArtLocationTask(context, track.albumId);
				try
				{
					fileHolder.locationTask.execute(new SongArtHolder[] {fileHolder});
				}
				catch (RejectedExecutionException e)
				{
					Log.e("PlaylistTrackViewAdapter", "Too many threads!! " + e.getMessage());
				}
			}
		}

		return convertView;
	}

}
