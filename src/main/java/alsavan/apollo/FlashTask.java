package alsavan.apollo;

import java.util.TimerTask;

/**
 * Runs on the Timer thread every 150 ms and flips the status glow, the waveform lock and the
 * wheel's indicator on each run. Counting down from 7, it stops after 7 runs (about 1.05 s),
 * leaving the status glowing, the waveform unlocked and the indicator hidden.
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
        owner.cueStatusView.setActive(flashOn);
        owner.waveformView.setLocked(flashOn);
        owner.jogWheel.setIndicatorVisible(flashOn);
        if (--owner.blinkCount == 0)
        {
            if (owner.blinkTimer != null)
            {
                owner.blinkTimer.cancel();
                owner.blinkTimer = null;
            }
            owner.cueStatusView.setActive(true);
            owner.waveformView.setLocked(false);
            owner.jogWheel.setIndicatorVisible(false);
        }
    }
}
