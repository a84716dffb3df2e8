/*
 * Button subclass with only the two XML inflation constructors; it adds no behaviour of its own
 * and acts as a plain Button.
 */
package alsavan.apollo.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SkinnableButton extends Button {

    public SkinnableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinnableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
