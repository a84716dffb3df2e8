/*
 * Click handler for the nudge-forward button: it sets the touching flag of the jog wheel on the
 * deck controller it was built for.
 */
package alsavan.apollo;

import android.view.View;

final class NudgeForwardClickListener implements View.OnClickListener
{
    final DeckController owner;

    NudgeForwardClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        // Only sets the jog wheel's touching flag.
        owner.jogWheel.setTouching(true);
    }
}
