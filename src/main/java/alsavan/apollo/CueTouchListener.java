/*
 * Handles one deck's cue button. A press while the deck plays (state 1) reapplies its settings,
 * pauses it and puts the wheel at the stored cue frame. A press while stopped exactly on that
 * frame plays until release. A press while stopped anywhere else stores the current frame as the
 * cue and starts the controller's shared blink timer. Every event ends with a button-state
 * refresh.
 */
package alsavan.apollo;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

import alsavan.apollo.playback.SongPlayer;

final class CueTouchListener implements View.OnTouchListener {
    final DeckController owner;
    /**
     * True only from a press that started playback at the cue until its release or cancel, so any
     * other release does nothing.
     */
    private boolean holdActive;

    CueTouchListener(DeckController deckController) {
        owner = deckController;
        holdActive = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (owner.deck.getPlayState() == 1) {
                owner.deck.reapplySettings();
                owner.deck.pause();
                owner.jogWheel.updatePosition(System.currentTimeMillis(), owner.deck.settings.position);
            } else {
                // This is an exact frame comparison: hold-to-play runs only when the player sits
                // precisely on the stored cue frame.
                if (owner.deck.player.getPositionInFrames() == owner.deck.settings.position) {
                    owner.deck.play();
                    owner.jogWheel.attach();
                    holdActive = true;
                } else {
                    // Otherwise the current position becomes the new cue point, the player seeks
                    // there, and the cue status blinks.
                    SongPlayer songPlayer = owner.deck;
                    if (songPlayer.player != null) {
                        songPlayer.settings.position = songPlayer.player.getPositionInFrames();
                        if (songPlayer.waveform != null)
                            songPlayer.waveform.updateThresholds(songPlayer.player.getTimePassedInMs());
                    }
                    owner.deck.player.seekToFrame(owner.deck.settings.position);
                    owner.cueStatusBlinks = false;
                    // FlashTask runs seven times, 150 ms apart. If a timer is already running,
                    // only this count is reset.
                    owner.blinkCount = 7;
                    if (owner.blinkTimer == null) {
                        owner.blinkTimer = new Timer();
                        owner.blinkTimer.scheduleAtFixedRate(new FlashTask(owner), 150L, 150L);
                    }
                    owner.cueStatusView.setActive(true);
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            // ACTION_UP or ACTION_CANCEL stops playback only if this press started it, then
            // returns to the cue point.
            if (holdActive) {
                owner.deck.pause();
                owner.deck.reapplySettings();
                // After reapplySettings, the wheel is placed from deck.getPosition() rather than
                // from settings.position as in the press branch.
                owner.jogWheel.updatePosition(System.currentTimeMillis(), owner.deck.getPosition());
                owner.jogWheel.detach();
                holdActive = false;
            }
        }
        owner.updateButtonStates();
        return false;
    }
}
