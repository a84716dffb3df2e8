package alsavan.apollo.controls;

import android.view.ScaleGestureDetector;

final class WaveformScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final WaveformView waveform;

	WaveformScaleListener( WaveformView waveform ) {
		this.waveform = waveform;
	}

	@Override
	public final boolean onScale( ScaleGestureDetector detector ) {
		float span = Math.abs( detector.getCurrentSpan() );
		
		// lastSpan is reset after each step, so each 35 px change in finger span fires once. For
		// example, 100 to 140 fires showNext a single time.
		if ( span - waveform.lastSpan > 35.0f ) {
			waveform.showNext();
			waveform.lastSpan = span;
		}

		if ( span - waveform.lastSpan < -35.0f ) {
			waveform.showPrevious();
			waveform.lastSpan = span;
		}

		return true;
	}

	@Override
	public final boolean onScaleBegin( ScaleGestureDetector detector ) {
		// Sets the baseline so the first step is measured from where the pinch started.
		waveform.lastSpan = Math.abs( detector.getCurrentSpan() );
		return true;
	}

	@Override
	public final void onScaleEnd( ScaleGestureDetector detector ) {}
}
