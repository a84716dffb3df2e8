/*
 * Touch listener tied to a FrameLayoutBlackHole; returning true marks each event handled, so the
 * view's own touch and click handling never runs.
 */
package alsavan.apollo.controls;

import android.view.MotionEvent;
import android.view.View;

final class FrameLayoutTouchBlocker implements View.OnTouchListener {
	final FrameLayoutBlackHole blackHole;

	FrameLayoutTouchBlocker( FrameLayoutBlackHole blackHole ) {
		this.blackHole = blackHole;
	}

	// Consumes every touch event
	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		return true;
	}
}
