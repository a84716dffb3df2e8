/*
 * Each click raises the tempo slider's progress by one, with setProgressClamped bounding the
 * result. It needs tempoSlider set beforehand.
 */
package alsavan.apollo;

import android.view.View;

final class TempoUpClickListener implements View.OnClickListener
{
    final DeckController owner;

    TempoUpClickListener(DeckController deckController)
    {
        owner = deckController;
    }

    @Override
    public final void onClick(View view)
    {
        owner.tempoSlider.setProgressClamped(1 + owner.tempoSlider.getProgress());
    }
}
