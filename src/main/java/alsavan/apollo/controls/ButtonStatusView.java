/*
 * Draws a rectangular outline on a surface. While inactive it draws one stroked idle rectangle;
 * while active it draws three stacked strokes: a wide blurred primary, a blurred secondary and a
 * plain tertiary. Colours, stroke widths, blur radii and an inset come from XML attributes, with
 * defaults derived from the button_border_gap dimension. onSizeChanged fixes the far edges, and
 * setActive switches the look before rendering.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import alsavan.apollo.R;
import alsavan.apollo.StyleableIds;

public class ButtonStatusView extends UpdatingSurfaceViewBase {

    private static String TAG = "ButtonStatusView";
    private float inset;
    private Paint idlePaint, tertiaryPaint, secondaryPaint, primaryPaint;
    private boolean active;
    private int viewWidth, viewHeight;
    /**
     * halfGap is the distance of the outline from each view edge; rightEdge and bottomEdge stay 0
     * until the first onSizeChanged.
     */
    private float borderGap, halfGap, rightEdge, bottomEdge;

    public ButtonStatusView(Context context) {
        super(context);
        initPaints(null);
    }

    public ButtonStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs);
    }

    public ButtonStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(attrs);
    }

    private void initPaints(AttributeSet attrs) {
        secondaryPaint = new Paint();
        primaryPaint = new Paint();
        tertiaryPaint = new Paint();
        idlePaint = new Paint();
        borderGap = getResources().getDimension(R.dimen.button_border_gap);
        halfGap = borderGap / 2;
        int primaryColor = Color.BLUE;
        int secondaryColor = Color.CYAN;
        int tertiaryColor = Color.WHITE;
        int idleColor = Color.CYAN;
        // Defaults scale with borderGap: for a gap of 8 px the primary width is 16, the other
        // widths are 6 and the primary blur is 8, while the secondary blur defaults to 2
        // regardless of the gap.
        float primaryWidth = borderGap * 2;
        float secondaryWidth = borderGap - 2;
        float tertiaryWidth = borderGap - 2;
        float idleWidth = borderGap - 2;
        float primaryBlur = borderGap;
        float secondaryBlur = 2;
        // Local shadow of the field, assigned at the end, so it is 0 when no attributes are given.
        float inset = 0;
        if (attrs != null) {
            // Attribute indices 0 to 10 follow StyleableIds.ringAttrs. Absent attributes keep
            // the defaults set above.
            TypedArray att = getContext().obtainStyledAttributes(attrs, StyleableIds.ringAttrs);

            primaryColor = att.getColor(0, primaryColor);
            secondaryColor = att.getColor(3, secondaryColor);
            tertiaryColor = att.getColor(6, tertiaryColor);
            idleColor = att.getColor(8, idleColor);

            primaryWidth = att.getDimension(1, primaryWidth);
            secondaryWidth = att.getDimension(4, secondaryWidth);
            tertiaryWidth = att.getDimension(7, tertiaryWidth);
            idleWidth = att.getDimension(9, idleWidth);

            primaryBlur = att.getDimension(2, primaryBlur);
            secondaryBlur = att.getDimension(5, secondaryBlur);

            inset = att.getDimension(10, inset);
            att.recycle();
        }
        primaryPaint.setColor(primaryColor);
        secondaryPaint.setColor(secondaryColor);
        tertiaryPaint.setColor(tertiaryColor);
        idlePaint.setColor(idleColor);
        primaryPaint.setStyle(Paint.Style.STROKE);
        secondaryPaint.setStyle(Paint.Style.STROKE);
        tertiaryPaint.setStyle(Paint.Style.STROKE);
        idlePaint.setStyle(Paint.Style.STROKE);
        primaryPaint.setStrokeWidth(primaryWidth);
        secondaryPaint.setStrokeWidth(secondaryWidth);
        tertiaryPaint.setStrokeWidth(tertiaryWidth);
        idlePaint.setStrokeWidth(idleWidth);
        // Only primary and secondary get a blur; tertiary and idle stay sharp.
        primaryPaint.setMaskFilter(new BlurMaskFilter(primaryBlur, BlurMaskFilter.Blur.NORMAL));
        secondaryPaint.setMaskFilter(new BlurMaskFilter(secondaryBlur, BlurMaskFilter.Blur.NORMAL));

        this.inset = inset;
    }

    /**************************/ /** SurfaceViewBase IMPL **/ /**************************/

    @Override
    public final void drawContent(Canvas canvas) {
        // Fills the whole canvas with the base class paint first so the previous frame's
        // rectangles don't stay visible.
        canvas.drawPaint(paint);

        if (!active) {
            canvas.drawRect(halfGap + inset, halfGap + inset, rightEdge - inset, bottomEdge - inset, idlePaint);
        } else {
            // Drawn widest and blurred first, so secondary and then tertiary paint over its centre
            // and leave a glow around them.
            canvas.drawRect(halfGap + inset, halfGap + inset, rightEdge - inset, bottomEdge - inset, primaryPaint);
            canvas.drawRect(halfGap + inset, halfGap + inset, rightEdge - inset, bottomEdge - inset, secondaryPaint);
            canvas.drawRect(halfGap + inset, halfGap + inset, rightEdge - inset, bottomEdge - inset, tertiaryPaint);
        }
    }

    /**************************/ /** PUBLIC ACCESSORS **/ /**************************/

    public final void setActive(boolean active) {
        this.active = active;
        // render is called after the flag is set, so the frame it draws already uses the new
        // state.
        render();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // A stroke centred halfGap in from each edge fits inside the view when it is no wider than
        // borderGap. For a 100 x 50 view with a gap of 8 and no inset, the rectangle runs from (4,
        // 4) to (96, 46).
        rightEdge = viewWidth - halfGap;
        bottomEdge = viewHeight - halfGap;
    }
}
