/*
 * LinearLayout, inflatable from XML only, that registers a LinearLayoutTouchBlocker built around
 * itself as its touch listener at construction.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutBlackHole extends LinearLayout {

    public LinearLayoutBlackHole(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new LinearLayoutTouchBlocker(this));
    }

}
