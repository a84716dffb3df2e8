/*
 * Draws a standard SeekBar turned a quarter turn so that progress grows upward. Width and height
 * are swapped during measuring and sizing, so the base class works on a horizontal bar of the
 * rotated size. Touches map directly from the y coordinate to progress. The stored listener is
 * called only when the value differs from lastProgress. A listener must be set before any touch or
 * clamped set, since both call it without a null check.
 */
package alsavan.apollo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    private int lastProgress = 0;
    private OnSeekBarChangeListener progressListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Clamps the value to the valid range before applying it. */
    final synchronized public void setProgressClamped(int progress) {
        progress = progress < 0 ? 0 : progress;
        progress = progress > getMax() ? getMax() : progress;
        setProgress(progress);
        // Re-runs the swapped size pass so the base class recomputes the thumb and track bounds
        // for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);

        if (progress != lastProgress) {
            lastProgress = progress;
            progressListener.onProgressChanged(this, progress, true);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        // Together, the rotation and translation move a bar point (x, y) to screen point (y,
        // height - x). Bar position 0 therefore sits at the bottom edge and the full length at the
        // top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 40 by 300 slot is measured as a 300 by 40 bar and then reported back as 40 by 300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(height, width, oldh, oldw);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean dispatched = false;

        if (this.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    progressListener.onStartTrackingTouch(this);
                    // With max 160 on a 300 px tall view, y 75 gives 160 - 40 = 120. Touches
                    // outside the view fall out of range and are clamped.
                    int val = getMax() - (int) (getMax() * event.getY() / getHeight());

                    val = val < 0 ? 0 : val;
                    val = val > getMax() ? getMax() : val;
                    setProgress(val);
                    if (val != lastProgress) {
                        lastProgress = val;
                        progressListener.onProgressChanged(this, val, true);
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    setPressed(true);
                    setSelected(true);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Unlike ACTION_DOWN, this case lets the base class handle the event first.
                    // The y-based value then overwrites the progress it set.
                    super.onTouchEvent(event);
                    int val = getMax() - (int) (getMax() * event.getY() / getHeight());

                    val = val < 0 ? 0 : val;
                    val = val > getMax() ? getMax() : val;
                    setProgress(val);
                    if (val != lastProgress) {
                        lastProgress = val;
                        progressListener.onProgressChanged(this, val, true);
                    }
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    setPressed(true);
                    setSelected(true);
                    break;
                }
                case MotionEvent.ACTION_UP:
                    progressListener.onStopTrackingTouch(this);
                    setPressed(false);
                    setSelected(false);
                    break;
                case MotionEvent.ACTION_CANCEL: {
                    super.onTouchEvent(event);
                    setPressed(false);
                    setSelected(false);
                    break;
                }
            }
            // Every action is reported as consumed while the bar is enabled; a disabled bar
            // returns false.
            dispatched = true;
        }
        return dispatched;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
        this.progressListener = l;
        super.setOnSeekBarChangeListener(l);
    }
}
