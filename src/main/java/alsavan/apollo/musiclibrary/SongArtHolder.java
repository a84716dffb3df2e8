/*
 * Per-row holder for a song's views and its art state. It stores each stage's task: the location
 * or path lookup, then the decode, then the fade-in, with the path and bitmap passed between them.
 */
package alsavan.apollo.musiclibrary;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public final class SongArtHolder {
	/*
	 * Song variables
	 */
	public TextView title;
	public TextView artist;
	public TextView album;
	
	/*
	 * Art variables
	 */
	public ImageView art;
	public int index;
	public String path;
	public Bitmap bitmap;
	
	/**
	 * Tasks
	 */
	public ArtLocationTask locationTask;
	public ArtPathTask pathTask;
	public ArtDecodeTask decodeTask;
	public ArtFadeInRunnable fadeTask;
}
