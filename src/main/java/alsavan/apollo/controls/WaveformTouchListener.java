/*
 * Feeds each touch on the waveform first to its scale detector, then to its gesture detector,
 * whose result alone decides whether the event counts as consumed.
 */
package alsavan.apollo.controls;

import android.view.MotionEvent;
import android.view.View;

final class WaveformTouchListener implements View.OnTouchListener {
	final WaveformView waveform;

	WaveformTouchListener( WaveformView waveform ) {
		this.waveform = waveform;
	}

	@Override
	public final boolean onTouch( View v, MotionEvent event ) {
		// The scale detector's result is ignored, so pinches and drags are both tracked from the
		// same events.
		waveform.scaleDetector.onTouchEvent( event );
		return waveform.gestureDetector.onTouchEvent( event );
	}
}
