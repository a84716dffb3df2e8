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
		// A drag never counts as a click too. While scrolling is set, a drag stops it instead of
		// moving. Without samples nothing moves, but the display still refreshes.
		WaveformView.suppressNextClick( waveform );
		if ( waveform.scrolling ) {
			WaveformView.stopScrolling( waveform );
		} else if ( waveform.samples != null ) {
			// Drag distance is divided by 50, so 100 px becomes 2.0.
			WaveformView.seekToFraction( waveform, distanceX / 50.0f );
		}
		waveform.render();
		return false;
	}
}
