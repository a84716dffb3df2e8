/*
 * View holder for one playlist row: its label, its list position and the activity that owns it.
 */
package alsavan.apollo.musiclibrary;

import android.widget.TextView;

public final class PlaylistViewHolder {
	/** MEMBERS */
	final MusicLibraryPlaylistsActivity owner;
	
	public TextView label;
	public int position;
	
	/** CONSTRUCTION / TEARDOWN */
	public PlaylistViewHolder(final MusicLibraryPlaylistsActivity owner) {
		this.owner = owner;
	}
}
