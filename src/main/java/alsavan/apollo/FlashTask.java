package alsavan.apollo;

import java.util.TimerTask;

/**
 * Runs on the Timer thread every 150 ms and flips the ready state on each run. Counting down from
 * 7, it stops after 7 runs (about 1.05 s), leaving play status ready and the waveform and wheel
 * not ready.
 */
final class FlashTask extends TimerTask
{
    private boolean flashOn;
    final DeckController owner;

    FlashTask(DeckController deckController)
    {
        super();
        flashOn = false;
        owner = deckController;
    }

    @Override
    public final void run()
    {
        flashOn = !flashOn;
        owner.playStatusView.setReady(flashOn);
        owner.waveformView.setLocked(flashOn);
        owner.jogWheel.setReady(flashOn);
        int ref = owner.blinkCount - 1;
        owner.blinkCount = ref;
        if (ref == 0)
        {
            if (owner.blinkTimer != null)
            {
                owner.blinkTimer.cancel();
                owner.blinkTimer = null;
            }
            owner.playStatusView.setReady(true);
            owner.waveformView.setLocked(false);
            owner.jogWheel.setReady(false);
        }
    }
}
