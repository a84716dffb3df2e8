/*
 * Draws a scrolling waveform for two SongManager players. The top player's waveform is drawn in
 * full, and the bottom player's is drawn decimated as an overlay when dual waveforms are on. The
 * read position is pinned under a playhead at x 150, with a marker at the source's threshold. The
 * level index selects one of the source's sample arrays; clicks cycle through them, and showNext
 * and showPrevious step through them. setChannels must run first, since it supplies the bank used
 * by onTick and onDetachedFromWindow. seekToFraction sends positions to registered listeners.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.R;
import alsavan.apollo.StyleableIds;
import alsavan.apollo.playback.ChangeListener;
import alsavan.apollo.playback.SongManager;
import alsavan.apollo.playback.TickListener;
import alsavan.apollo.playback.WaveformSource;
import alsavan.apollo.settings.AppSettings;

public class WaveformView extends UpdatingSurfaceViewBase implements View.OnClickListener,
        ChangeListener, TickListener {

    private static String LOG_TAG = "Waveform";
    private static int PLAYHEAD_X = 150;

    private float height;
    private int width, indicatorWidth;
    int markerX = 0;

    float lastSpan, scale, yPos;
    int sampleIndex, sampleStart, sampleEnd, startX, endX, drawX;

    short[] samples = null;
    private short[] overlaySamples = null;

    private int topIndex = 0;
    private int bottomIndex = 0;

    private Paint wavePaint;
    private Paint overlayPaint;
    private Paint playheadPaint;
    private Paint markerPaint;

    WaveformSource source = null;
    private WaveformSource overlaySource;

    int level;
    boolean suppressClick, scrolling;

    private SongManager bank;
    private boolean locked;

    List listeners;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;

    private View.OnTouchListener touchListener;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);

        int waveColor = 0, overlayColor = 0, playheadColor = 0, markerColor = 0;

        // Without attributes all four colours stay 0, which is fully transparent. With attributes,
        // missing entries fall back to blue, yellow, white and green.
        if (attrs != null) {
            final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableIds.waveformAttrs);
            waveColor = a.getColor(0, Color.BLUE);
            overlayColor = a.getColor(1, Color.YELLOW);
            playheadColor = a.getColor(2, Color.WHITE);
            markerColor = a.getColor(3, Color.GREEN);
            a.recycle();
        }

        wavePaint = new Paint();
        wavePaint.setAntiAlias(false);
        wavePaint.setColor(waveColor);
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(false);
        overlayPaint.setColor(overlayColor);
        playheadPaint = new Paint();
        playheadPaint.setAntiAlias(false);
        playheadPaint.setColor(playheadColor);
        markerPaint = new Paint();
        markerPaint.setAntiAlias(false);
        markerPaint.setColor(markerColor);
        this.level = 0;
        indicatorWidth = (int) getResources().getDimension(R.dimen.waveform_indicator_width);
        scrolling = true;
        suppressClick = false;
        locked = false;
        this.setFocusable(false);
        // The measured size is still 0 at this point; onSizeChanged later sets the real size and
        // the vertical scale.
        height = this.getMeasuredHeight();
        width = this.getMeasuredWidth();
        this.listeners = new ArrayList();
        gestureDetector = new GestureDetector(getContext(), new WaveformGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new WaveformScaleListener(this));
        touchListener = new WaveformTouchListener(this);

        this.setOnClickListener(this);
        this.setOnTouchListener(touchListener);
    }

    private void drawSamples(Canvas canvas, Paint paint, short[] samples,
                             WaveformSource source, boolean decimate) {
        startX = 0;
        endX = width;
        // The window is placed so that the read limit falls at PLAYHEAD_X. markerX uses the
        // unclamped start, so it stays in screen coordinates.
        sampleStart = source.getReadLimit(level) - PLAYHEAD_X;
        sampleEnd = source.getReadLimit(level) + width - PLAYHEAD_X;
        markerX = source.getThreshold(level) - sampleStart;

        // On a 600 px view with read limit 100 and 400 samples, the start of -50 and end of 550
        // become drawing from x 50 with sample 0 up to x 450 with sample 399. A threshold of 120
        // puts the marker at 170.
        if (sampleStart < 0) {
            startX -= sampleStart;
            sampleStart = 0;
        }

        if (sampleEnd > samples.length) {
            endX -= sampleEnd - samples.length;
            sampleEnd = samples.length;
        }

        sampleIndex = sampleStart;

        for (drawX = startX; drawX < endX; ) {
            // Each sample is drawn as a line up from the bottom edge; with height 200, a sample of
            // 16384 reaches y 100.
            yPos = height - (samples[sampleIndex] * scale);
            canvas.drawLine(drawX, yPos, drawX, height, paint);

            // Decimation skips every other column and sample, halving the overlay's line count
            // while keeping it aligned.
            if (decimate) {
                sampleIndex += 2;
                drawX += 2;
            } else {
                ++sampleIndex;
                ++drawX;
            }
        }
    }

    /** Tells the listeners the position at the given fraction of the current level. */
    static void seekToFraction(WaveformView view, float fraction) {
        // The fraction is scaled by the current level's block stride and converted to base-stride
        // units: fraction 0.5, stride 4096 and base stride 1024 give 2.
        long target = (long) (view.source.getBlockStride(view.level) * fraction / view.source.getBaseStride());

        for (Object listener : view.listeners)
            ((PositionListener) listener).onPosition(target);
    }

    static void stopScrolling(WaveformView view) {
        view.scrolling = false;
    }

    static void suppressNextClick(WaveformView view) {
        // The next onClick then only clears this flag instead of changing level.
        view.suppressClick = true;
    }

    private void advance() {
        if (samples != null && level < source.getLevelCount() - 1) {
            ++level;
            samples = source.getLevels(level);
        }
    }

    final public void showNext() {
        advance();
        render();
    }

    @Override
    final public void drawContent(Canvas canvas) {
        canvas.drawPaint(paint);

        if (samples != null) {
            // The overlay is drawn first and the main waveform over it. Both calls set markerX, so
            // the marker follows the main source.
            if (overlaySource != null && overlaySamples != null && AppSettings.isDualWaveformOn())
                drawSamples(canvas, overlayPaint, overlaySamples, overlaySource, true);

            if (source != null && samples != null)
                drawSamples(canvas, wavePaint, samples, source, false);

            if (markerX >= 0 && markerX <= width)
                for (int i = 0; i < indicatorWidth; ++i)
                    canvas.drawLine(markerX + i, 0, markerX + i, height, markerPaint);

            // Locking hides the playhead. Each indicator is indicatorWidth one-pixel lines drawn
            // side by side.
            if (!locked)
                for (int i = 0; i < indicatorWidth; ++i)
                    canvas.drawLine(PLAYHEAD_X + i, 0, PLAYHEAD_X + i, height, playheadPaint);
        }
    }

    public final void setChannels(SongManager bank, int top, int bottom) {
        this.bank = bank;
        this.topIndex = top;
        this.bottomIndex = bottom;
        this.level = 0;
        bank.players[this.topIndex].addCallback(this);
        bank.players[this.bottomIndex].addCallback(this);
        source = bank.players[top].waveform;

        if (source != null) {
            source.addListener(this);
            samples = source.getLevels(this.level);
        }

        overlaySource = bank.players[bottom].waveform;

        if (overlaySource != null) {
            overlaySource.addListener(this);
            overlaySamples = overlaySource.getLevels(this.level);
        }
    }

    public final void addListener(PositionListener listener) {
        this.listeners.add(listener);
    }

    public final void setLocked(boolean locked) {
            this.locked = locked;
    }

    public final void showPrevious() {
        if (samples != null && this.level > 0) {
            --this.level;
            samples = source.getLevels(this.level);
        }

        render();
    }

    @Override
    final public void onTick() {
        // Both waveforms are re-read from the players on every tick, so a replaced waveform is
        // picked up here. onTick does not render.
        source = bank.players[topIndex].waveform;

        if (source != null) {
            source.addListener(this);
            samples = source.getLevels(this.level);
        }

        overlaySource = bank.players[bottomIndex].waveform;

        if (overlaySource != null) {
            overlaySource.addListener(this);
            overlaySamples = overlaySource.getLevels(this.level);
        }
    }

    @Override
    final public void onChanged() {
        if (source != null)
            samples = source.getLevels(this.level);

        if (overlaySource != null)
            overlaySamples = overlaySource.getLevels(this.level);

        render();
    }

    @Override
    public void onClick(View view) {
        if (samples != null) {
            if (!suppressClick) {
                // Clicks wrap around: with four levels the order is 0, 1, 2, 3, then back to 0.
                if (this.level == source.getLevelCount() - 1) {
                    this.level = 0;
                    samples = source.getLevels(0);
                } else
                    advance();

                render();
            } else
                suppressClick = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        bank.players[this.topIndex].removeCallback(this);
        bank.players[this.bottomIndex].removeCallback(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int width, int height, int omw, int oh) {
        this.height = height;
        this.width = width;
        // height is a float, so this division keeps fractions: a height of 256 gives 0.0078125,
        // and a full-scale sample reaches about the top edge.
        scale = this.height / 32768;
    }
}
