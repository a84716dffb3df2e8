package alsavan.apollo;

import android.view.View;

final class PrevTrackClickListener implements View.OnClickListener
{
    final DeckController owner;

    PrevTrackClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        // Only clears the jog wheel's touching flag; no track changes here.
        owner.jogWheel.setTouching(false);
    }
}
