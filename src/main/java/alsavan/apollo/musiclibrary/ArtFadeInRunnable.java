package alsavan.apollo.musiclibrary;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import alsavan.apollo.R;

/**
 * Swaps in the decoded bitmap, then fades the art back in.
 */
public final class ArtFadeInRunnable implements Runnable {
	/*
	 * Properties
	 */
	private Context context;
	private SongArtHolder holder;
	
	/**
	 * Constructor
	 * @param context Context used to load animation
	 */
	public ArtFadeInRunnable(Context context, SongArtHolder holder){
		super();
		
		this.context = context;
		this.holder = holder;
	}
	
	@Override
	public final void run() {
		/*
		 * First update the art
		 */
		if(holder.bitmap != null){
			// A null bitmap keeps the current image but still fades in.
			holder.art.setImageBitmap(holder.bitmap);
		}
		
		/*
		 * Then perform the fade in
		 */
		Animation anim = AnimationUtils.loadAnimation(
				context,
				R.anim.fade_in
				);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		
		holder.art.startAnimation(anim);
	}

}
