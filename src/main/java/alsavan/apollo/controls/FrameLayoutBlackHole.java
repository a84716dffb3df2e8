/*
 * A FrameLayout whose three constructors each install a FrameLayoutTouchBlocker built on this view
 * as its touch listener, so views inflated from XML and views created in code both get it.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutBlackHole extends FrameLayout {

    public FrameLayoutBlackHole(Context context) {
        super(context);
        blockTouches();
    }

    public FrameLayoutBlackHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        blockTouches();
    }

    public FrameLayoutBlackHole(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        blockTouches();
    }

    private void blockTouches() {
        this.setOnTouchListener(new FrameLayoutTouchBlocker(this));
    }
}
