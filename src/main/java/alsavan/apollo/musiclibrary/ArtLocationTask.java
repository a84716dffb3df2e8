/*
 * Looks up the album-art path for one album id on a background thread. On the UI thread it then
 * stores that path in the given SongArtHolder and starts an ArtDecodeTask for the same holder, so
 * the path lookup and the decode run one after the other.
 */
package alsavan.apollo.musiclibrary;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.RejectedExecutionException;

public final class ArtLocationTask extends AsyncTask {
	/*
	 * Properties
	 */
	private Activity activity;
	private String albumId;
	private SongArtHolder holder;
	
	public ArtLocationTask(Activity activity, String albumId){
		this.activity = activity;
		this.albumId = albumId;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The holder comes in as the first execute argument and is kept so that onPostExecute can
		// reach it.
		holder = ((SongArtHolder[])params)[0];
		return AlbumArtQuery.findAlbumArtById(activity, albumId);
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
			Log.e("ArtLocationThread", "Too many threads!! " + e.getMessage());
		}
	}

}
