/*
 * Switches one deck's panel back to vinyl mode when its vinyl toggle is pressed, undoing every
 * visibility, selection and color change the CD-mode listener makes. The tempo buttons, overlay
 * and toggle states it sets match what the controller's setters give at start. Returning false
 * leaves the touch to the toggle.
 */
package alsavan.apollo;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

final class VinylModeTouchListener implements View.OnTouchListener {
    final DeckController owner;

    VinylModeTouchListener(DeckController deckController) {
        owner = deckController;
    }

    @Override
    public final boolean onTouch(View ignored, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.secondaryView.setVisibility(View.GONE);
            owner.volumeIndicator.setVisibility(View.VISIBLE);
            owner.faderView.setVisibility(View.VISIBLE);
            owner.tempoUpButton.setVisibility(View.GONE);
            owner.tempoDownButton.setVisibility(View.GONE);
            owner.overlayView.setVisibility(View.GONE);
            owner.vinylToggle.setSelected(true);
            owner.cdToggle.setSelected(false);
            owner.vinylToggle.setTextColor(Color.WHITE);
            TypedValue typedValue = new TypedValue();
            owner.activity.getTheme().resolveAttribute(R.attr.color_idle, typedValue, true);
            owner.cdToggle.setTextColor(typedValue.data);
        }
        return false;
    }
}
