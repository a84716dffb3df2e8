/*
 * Touch listener tied to a RelativeLayoutBlackHole; returning true marks each event handled, so
 * the view's own touch and click handling never runs at all.
 */
package alsavan.apollo.controls;

import android.view.MotionEvent;
import android.view.View;

final class RelativeLayoutTouchBlocker implements View.OnTouchListener {
	final RelativeLayoutBlackHole blackHole;

	RelativeLayoutTouchBlocker( RelativeLayoutBlackHole blackHole ) {
		this.blackHole = blackHole;
	}

	// Consumes every touch event
	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		return true;
	}
}
