/*
 * Touch listener tied to a LinearLayoutBlackHole; returning true marks each event handled, so the
 * view's own touch and click handling never runs.
 */
package alsavan.apollo.controls;

import android.view.MotionEvent;
import android.view.View;

final class LinearLayoutTouchBlocker implements View.OnTouchListener {
	final LinearLayoutBlackHole blackHole;

	LinearLayoutTouchBlocker( LinearLayoutBlackHole blackHole ) {
		this.blackHole = blackHole;
	}

	// Consumes every touch event
	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		return true;
	}
}
