/*
 * Touch listener tied to an ImageViewBlackHole; returning true marks each event handled, so the
 * view's own touch and click handling never runs.
 */
package alsavan.apollo.controls;

import android.view.MotionEvent;
import android.view.View;

final class ImageViewTouchBlocker implements View.OnTouchListener {
	final ImageViewBlackHole blackHole;

	ImageViewTouchBlocker( ImageViewBlackHole blackHole ) {
		this.blackHole = blackHole;
	}

	// Consumes every touch event
	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		return true;
	}
}
