/*
 * Click handler for the nudge-back button: it clears the touching flag of the jog wheel on the
 * deck controller it was built for.
 */
package alsavan.apollo;

import android.view.View;

final class NudgeBackClickListener implements View.OnClickListener
{
    final DeckController owner;

    NudgeBackClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        // Only clears the jog wheel's touching flag.
        owner.jogWheel.setTouching(false);
    }
}
