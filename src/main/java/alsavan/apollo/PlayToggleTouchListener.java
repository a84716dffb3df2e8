/*
 * Starts or pauses one deck from its play toggle, keeping the jog wheel attached only while
 * playing. Only ACTION_DOWN acts, and returning false leaves the touch to the toggle itself.
 */
package alsavan.apollo;

import android.view.MotionEvent;
import android.view.View;

final class PlayToggleTouchListener implements View.OnTouchListener
{
    final DeckController owner;

    PlayToggleTouchListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // On ACTION_DOWN, getPlayState() 1 pauses and detaches the wheel. Any other value plays and
        // attaches it.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (owner.deck.getPlayState() == 1)
            {
                owner.deck.pause();
                owner.jogWheel.detach();
            } else
            {
                owner.deck.play();
                owner.jogWheel.attach();
            }
            // The refresh re-reads the play state just changed by play or pause.
            owner.updateButtonStates();
        }
        return false;
    }
}
