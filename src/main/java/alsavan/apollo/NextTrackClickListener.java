package alsavan.apollo;

import android.view.View;

final class NextTrackClickListener implements View.OnClickListener
{
    final DeckController owner;

    NextTrackClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        // Only sets the jog wheel's touching flag; no track changes here.
        owner.jogWheel.setTouching(true);
    }
}
