/*
 * RelativeLayout, created from XML with or without a default style, that registers a
 * RelativeLayoutTouchBlocker built around itself as its touch listener.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutBlackHole extends RelativeLayout {

    public RelativeLayoutBlackHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        installTouchListener();
    }

    public RelativeLayoutBlackHole(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        installTouchListener();
    }

    /**
     * Both constructors share this, so the listener is set however the layout is created.
     */
    private void installTouchListener() {
        setOnTouchListener(new RelativeLayoutTouchBlocker(this));
    }

}
