/*
 * Looks up an album-art path by artist name on a background thread. On the UI thread it then
 * stores that path in the given SongArtHolder and chains an ArtDecodeTask on the same holder, just
 * as the album-id lookup does.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

public final class ArtPathTask extends AsyncTask {
	/*
	 * Properties
	 */
	private Activity activity;
	private String artistName;
	private SongArtHolder holder;
	
	public ArtPathTask(Activity activity, String artistName){
		this.activity = activity;
		this.artistName = artistName;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The holder comes in as the first execute argument and is kept for onPostExecute.
		holder = ((SongArtHolder[])params)[0];
		return AlbumArtQuery.findAlbumArtByArtist(activity, artistName);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String path = (String)result;
		
		super.onPostExecute(path);
		
		holder.path = path;
		holder.decodeTask = new ArtDecodeTask(activity);
		try {
			holder.decodeTask.execute(new SongArtHolder[] { holder });
		} catch(RejectedExecutionException e){
			// A rejected decode is only logged, so the holder keeps its new path but gets no
			// bitmap.
			Log.e("ArtLocationThread", "Too many threads!! " + e.getMessage());
		}
	}

}
