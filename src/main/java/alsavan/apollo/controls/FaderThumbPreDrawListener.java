/*
 * Builds a themed fader thumb bitmap once the seek bar has a measured size, installs it on the
 * bar, then unregisters itself. The thumb's length along the track is twice the fader_thumb_offset
 * dimension, and its other side matches the bar's measured size across the track. After the thumb
 * is set, the deck controller, if one was given, reapplies the fader level to the bar.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.ViewTreeObserver;
import android.widget.SeekBar;

import alsavan.apollo.ApolloApplication;
import alsavan.apollo.DeckController;
import alsavan.apollo.R;
import alsavan.apollo.features.ThemeManager;

public final class FaderThumbPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	
	private static String TAG = "FaderThumbPreDrawListener";
	
	private final Context context;
	private final SeekBar seekBar;
	private final ApolloApplication app;
	private final boolean vertical;
	private final DeckController listener;
	
	public FaderThumbPreDrawListener(Context context, SeekBar seekBar, ApolloApplication app, boolean vertical, DeckController listener) {
		this.context = context;
		this.seekBar = seekBar;
		this.app = app;
		this.vertical = vertical;
		this.listener = listener;
	}

	@Override
	public final boolean onPreDraw() {
		Resources res = context.getResources();

		// w is the size across the track: the measured width for a vertical bar, the measured
		// height otherwise.
		int w;
		if ( vertical ) {
			w = seekBar.getMeasuredWidth();
		} else {
			w = seekBar.getMeasuredHeight();
		}
		int h = (int) ( 2 * res.getDimension( R.dimen.fader_thumb_offset ) );

		// Wait until the seek bar has been measured before building the thumb
		if ( w > 0 && h > 0 ) {
			ThemeManager skinController = app.getThemeManager();

			NinePatchDrawable d;
			// Theme index 0 gets the dark thumb; any other index gets the light one.
			if ( skinController.getCurrentIndex() == 0)
				d = (NinePatchDrawable) res.getDrawable( R.drawable.thumb);
			else
				d = (NinePatchDrawable) res.getDrawable( R.drawable.thumb_light);

			// The nine-patch is stretched to exactly fill an h by w bitmap; for example, an offset
			// of 12 px and a bar 40 px across give a 24 by 40 thumb.
			d.setBounds(0, 0, h, w);
			Bitmap b = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			d.draw(c); 

			BitmapDrawable dr = new BitmapDrawable(res, b);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			seekBar.setThumb(dr);

			// The listener is removed only after a successful build, so the thumb is made once,
			// and pre-draw passes that come before measuring simply retry.
			seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
			if ( listener != null ) {
				// The cast requires the bar to be a VerticalSeekBar whenever a listener is given.
				listener.applyFaderLevel( (VerticalSeekBar) seekBar);
			}
		}
		// Returning true lets the current draw pass go ahead whether or not the thumb was built.
		return true;
	}
}
