package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.concurrent.RejectedExecutionException;

import alsavan.apollo.R;

/**
 * Decodes the file at holder.path off the UI thread, then fades the old art out and the new art
 * in.
 */
public final class ArtDecodeTask extends AsyncTask {
	/*
	 * Properties
	 */
	private Context context;
	private SongArtHolder holder;
	
	public ArtDecodeTask(Context context){
		super();
		
		this.context = context;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// params must be a SongArtHolder[]; the holder is kept for onPostExecute.
		holder = ((SongArtHolder[])params)[0];
		
		// decodeFile yields null for a null path or an undecodable file, and the art is then left
		// as is.
		return BitmapFactory.decodeFile(holder.path);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap)result;
		
		super.onPostExecute(bitmap);
		
		/*
		 * Only bother if art was found
		 */
		if(bitmap != null){
			/*
			 * Save bitmap so it can be updated when
			 * the fade task runs 
			 */
			holder.bitmap = bitmap;
			
			/*
			 * Perform the fade out
			 */
			Animation anim = AnimationUtils.loadAnimation(
					context,
					R.anim.fade_out
					);
			// Fill-after keeps the art faded out until the fade-in replaces it.
			anim.setFillAfter(true);
			anim.setFillEnabled(true);
			
			/*
			 * Create a new task to handle the fade in after
			 * the fade out animation completes
			 */
			holder.fadeTask = new ArtFadeInRunnable(context, holder);
			
			/*
			 * Start the task execution after fade out completes
			 */
			Handler handler = new Handler();
			holder.art.startAnimation(anim);
			try {
				handler.postDelayed(holder.fadeTask, anim.getDuration());
			} catch(RejectedExecutionException e){
				/*
				 * If runnable could not be queued, be sure to null the reference
				 * and fall back to the default art.
				 */
				holder.fadeTask = null;
				holder.art.setImageResource(R.drawable.default_song_art);
				Log.e("ArtBitmapThread", "Too many threads!! " + e.getMessage());
			}
		}
	}

}
