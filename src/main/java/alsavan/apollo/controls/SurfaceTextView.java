package alsavan.apollo.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import alsavan.apollo.R;

/**
 * A SurfaceView that draws a single line of text. The text sits in a LinearLayout that is laid out
 * by hand and drawn onto the surface canvas.
 */
public class SurfaceTextView extends UpdatingSurfaceViewBase {

    @SuppressWarnings("unused")
    private static String TAG = "SurfaceTextView";

    private int width;
    private int height;

    private TextView timeView;

    private String text;

    private LinearLayout container;

    public SurfaceTextView(Context context) {
        super(context);
        initViews();
    }

    public SurfaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SurfaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor calls this while width and height are still 0, so at that point only bare
     * views are made. onSizeChanged calls it again with a real size, which styles and lays out
     * fresh views, and the new text view starts at "-00:00" until the stored text is put back.
     */
    private void initViews() {
        container = new LinearLayout(getContext());
        timeView = new TextView(getContext());

        if (width != 0 && height != 0) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setTextAppearance(getContext(), R.style.TimeFont);
            timeView.setTypeface(FontCache.getTypeface(getContext()));
            timeView.setGravity(Gravity.RIGHT);
            timeView.setText("-00:00");
            timeView.setIncludeFontPadding(false);

            container.addView(timeView);
            container.setGravity(Gravity.RIGHT);

            // The container has no parent, so it is measured and laid out here by hand. Without
            // this, container.draw() would have no size to place the text in.
            container.measure(width, height);
            container.layout(0, 0, width, height);
        }
    }

    public final String getText() {
        return text;
    }

    @Override
    public final void drawContent(Canvas canvas) {
        // drawPaint with the base CLEAR paint wipes the surface to transparent before the text is
        // drawn.
        canvas.drawPaint(paint);

        if (container != null)
            container.draw(canvas);
    }

    /**
     * A new value is shown only after initViews has run, and it is drawn only while the surface is
     * ready.
     */
    final public void setText(String text) {
        if (timeView != null && text != this.text) {
            this.text = text;
            this.timeView.setText(this.text);
            render();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int omw, int oh) {
        this.width = w;
        this.height = h;
        initViews();
        if (text != null)
            timeView.setText(text);
        render();
    }
}
