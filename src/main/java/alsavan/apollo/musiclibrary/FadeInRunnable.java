/*
 * Runs once the fade-out posted by AlbumArtLoadTask has had time to finish. It puts the decoded
 * bitmap on the task's holder ImageView and then fades it in, with fill-after holding the faded-in
 * end state.
 */
package alsavan.apollo.musiclibrary;

import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import alsavan.apollo.R;

final class FadeInRunnable implements Runnable
{
	FadeInRunnable(AlbumArtLoadTask task, Bitmap bitmap)
	{
		this.task = task;
		this.bitmap = bitmap;
	}
	
    @Override
    public final void run()
    {
        this.task.holder.albumArt.setImageBitmap(this.bitmap);
        
        Animation fadeIn = AnimationUtils.loadAnimation(this.task.adapter.context, R.anim.fade_in);
        
        fadeIn.setFillEnabled(true);
        
        fadeIn.setFillAfter(true);
        
        this.task.holder.albumArt.startAnimation(fadeIn);
    }
    
    /**
     * Supplies both the target holder and the context used to load the fade-in animation.
     */
    final AlbumArtLoadTask task;
    
    /** Bitmap to display in the cell. */
    private final Bitmap bitmap;
}
