/*
 * Each click lowers the tempo slider's progress by one, leaving any limit to setProgressClamped.
 * tempoSlider must have been set first.
 */
package alsavan.apollo;

import android.view.View;

final class TempoDownClickListener implements View.OnClickListener
{
    final DeckController owner;

    TempoDownClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        owner.tempoSlider.setProgressClamped(owner.tempoSlider.getProgress() - 1);
    }
}
