/*
 * Switches one deck's panel into CD mode when its CD toggle is pressed. The fader and volume
 * indicator are hidden, the tempo step buttons, overlay and secondary view are shown, and the two
 * toggles swap selection and text color. Returning false leaves the touch to the toggle itself.
 */
package alsavan.apollo;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

final class CdModeTouchListener implements View.OnTouchListener {
    final DeckController owner;

    CdModeTouchListener(DeckController deckController) {
        owner = deckController;
    }

    @Override
    public final boolean onTouch(View ignored, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.faderView.setVisibility(View.GONE);
            owner.volumeIndicator.setVisibility(View.GONE);
            owner.tempoUpButton.setVisibility(View.VISIBLE);
            owner.tempoDownButton.setVisibility(View.VISIBLE);
            owner.overlayView.setVisibility(View.VISIBLE);
            owner.secondaryView.setVisibility(View.VISIBLE);
            owner.vinylToggle.setSelected(false);
            owner.cdToggle.setSelected(true);
            owner.cdToggle.setTextColor(Color.WHITE);
            // The vinyl toggle's text takes the theme's color_idle attribute, resolved on each
            // press so it follows the current theme.
            TypedValue typedValue = new TypedValue();
            owner.activity.getTheme().resolveAttribute(R.attr.color_idle, typedValue, true);
            owner.vinylToggle.setTextColor(typedValue.data);
        }
        return false;
    }
}
