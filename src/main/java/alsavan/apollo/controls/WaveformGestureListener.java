package alsavan.apollo.controls;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WaveformGestureListener extends GestureDetector.SimpleOnGestureListener {
	final WaveformView waveform;

	WaveformGestureListener( WaveformView waveform ) {
		this.waveform = waveform;
	}

	@Override
	public final boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
		// While scrolling is set, a drag stops it instead of moving. Without samples nothing
		// moves, but the display still refreshes.
		if ( waveform.scrolling ) {
			waveform.touchStop();
		} else if ( waveform.samples != null ) {
			// Drag distance is divided by 50, so 100 px becomes 2.0.
			waveform.touchMove( distanceX / 50.0f );
		}
		waveform.updateDisplay();
		return false;
	}
}
