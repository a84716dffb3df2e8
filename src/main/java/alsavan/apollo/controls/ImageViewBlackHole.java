/*
 * An ImageView that sets an ImageViewTouchBlocker built on itself as its touch listener. Only the
 * two constructors taking attributes exist, so it can be inflated from XML but has no Context-only
 * constructor.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewBlackHole extends ImageView {

    public ImageViewBlackHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        blockTouches();
    }

    public ImageViewBlackHole(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        blockTouches();
    }

    private void blockTouches() {
        this.setOnTouchListener(new ImageViewTouchBlocker(this));
    }
}
