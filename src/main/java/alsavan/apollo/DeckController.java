/*
 * Binds one mixer deck, a SongPlayer taken from the song manager, to its on-screen controls. The
 * activity hands each view to a setter, which stores it, attaches listeners that call back into
 * this controller and sets its starting state, usually logging instead of throwing on failure.
 * Each frame, onPlaybackTick advances the fade, moves the jog wheel, redraws the waveform and
 * updates the time text. updateButtonStates turns the play state into enabled buttons and blink
 * flags that updateStatusViews applies. Fader, jog wheel and waveform changes flow back through
 * the listener methods into volume changes and seeks.
 */
package alsavan.apollo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import alsavan.apollo.controls.ButtonStatusView;
import alsavan.apollo.controls.FaderCallback;
import alsavan.apollo.controls.FaderThumbPreDrawListener;
import alsavan.apollo.controls.JogWheel;
import alsavan.apollo.controls.PositionListener;
import alsavan.apollo.controls.SurfaceTextView;
import alsavan.apollo.controls.TempoSlider;
import alsavan.apollo.controls.VerticalSeekBar;
import alsavan.apollo.controls.VolumeIndicatorView;
import alsavan.apollo.controls.WaveformView;
import alsavan.apollo.playback.SongPlayer;
import alsavan.apollo.settings.AppSettings;

/**
 * Serves as the channel fader's SeekBar listener, as the FaderCallback of both fader pre-draw
 * listeners, and as the listener registered on the jog wheel and the waveform view.
 */
public final class DeckController implements SeekBar.OnSeekBarChangeListener, FaderCallback, PositionListener
{
    JogWheel jogWheel;
    WaveformView waveformView;
    VolumeIndicatorView volumeIndicator;
    private VerticalSeekBar faderBar;
    View faderView;
    View secondaryView;
    TempoSlider tempoSlider;
    private TextView titleText;
    private ImageView centerImageView;
    private TextView artistText;
    private SurfaceTextView timeDisplay;
    private ToggleButton playToggle;
    private Button cueButton;
    private Button syncButton;
    private ButtonStatusView playStatusView;
    private ButtonStatusView loadStatusView;
    ButtonStatusView cueStatusView;
    View overlayView;
    ToggleButton vinylToggle;
    private Button effectButton;
    ToggleButton cdToggle;
    private Button fxButton;
    ImageButton tempoUpButton;
    ImageButton tempoDownButton;
    private Button nudgeBackButton;
    private Button nudgeForwardButton;
    final MainScreenActivity activity;
    /**
     * Blink flags are written by updateButtonStates and read by updateStatusViews. A true flag
     * makes the matching status view follow each blinkOn value.
     */
    private boolean playStatusBlinks;
    /**
     * CueTouchListener clears this before starting FlashTask, so updateStatusViews does not also
     * toggle the cue view during that blink.
     */
    boolean cueStatusBlinks;
    private boolean loadStatusBlinks;
    private final int deckIndex;
    private final int overlayDeckIndex;
    final SongPlayer deck;
    /**
     * Counts the remaining FlashTask runs. CueTouchListener sets it to 7, and FlashTask decrements
     * it and stops its timer when it reaches 0.
     */
    int blinkCount;
    /**
     * Null while no cue blink runs. CueTouchListener creates a timer only when this is null and
     * FlashTask cancels and clears it, so a press during a blink reuses the running timer.
     */
    Timer blinkTimer;
    final ApolloApplication application;
    /**
     * Limits the refresh at play state 3 in onPlaybackTick to one call per loaded track.
     */
    private boolean endStateShown;
    /**
     * Buttons that applyButtonTheme gives the idle background: cue, play and sync, in the order
     * their setters ran.
     */
    private final List normalButtons;
    /**
     * Buttons that applyButtonTheme gives the tab background: effect, vinyl, fx and CD, each added
     * by its setter.
     */
    private final List highlightButtons;

    /**
     * deckIndex picks the player from the mixer's players array, so it must be a valid index
     * there. overlayDeckIndex is only passed on to the waveform view.
     */
    public DeckController(int deckIndex, int overlayDeckIndex, MainScreenActivity activity, ApolloApplication application)
    {
        this.application = application;
        this.activity = activity;
        this.loadStatusBlinks = false;
        this.cueStatusBlinks = false;
        this.playStatusBlinks = false;
        this.deckIndex = deckIndex;
        this.overlayDeckIndex = overlayDeckIndex;
        // The deck reference is fixed for the controller's life; loading a track calls loadTrack
        // on this same object.
        this.deck = application.getSongManager().players[deckIndex];
        this.endStateShown = false;
        normalButtons = new ArrayList();
        highlightButtons = new ArrayList();
    }

    /**
     * Shows the loaded track's title, plus its artist when an artist view was set, or the no-song
     * text when the player is null. titleText is used without a null check. The closing
     * updateButtonStates needs every button and status view to be set.
     */
    public final void updateSongInfo()
    {
        if (deck.player != null)
        {
            titleText.setText(deck.trackInfo.title);
            if (artistText != null)
                artistText.setText(deck.trackInfo.artist);
        } else
        {
            titleText.setText(R.string.no_song_loaded);
        }
        updateButtonStates();
    }

    /**
     * Seeks by the change only while getPlayState() returns 0 to 3. For -1 or any other value
     * nothing is done.
     */
    @Override
    public final void onPositionChanged(float position)
    {
        if (deck.getPlayState() == 2 || deck.getPlayState() == 0 || deck.getPlayState() == 1 || deck.getPlayState() == 3)
            activity.seekRelative(deck.channel, position);
    }

    /**
     * Takes a millisecond timestamp. The fade advances first, even when there is no player.
     * Without a player, currentTimeMs stays 0, so the wheel is parked at 0 and detached and the
     * time text becomes a single dash. jogWheel, waveformView and timeDisplay are used without
     * null checks.
     */
    public final void onPlaybackTick(long timestampMs)
    {
        deck.updateFade(timestampMs);
        double currentTimeMs = 0.0D;
        if (deck.player != null)
        {
            currentTimeMs = deck.player.getTimePassedInMs();
            // Button states are refreshed once when getPlayState() first reaches 3.
            // loadSongFromBundle clears the flag so the next track triggers the refresh again.
            if (!endStateShown && deck.getPlayState() == 3)
            {
                updateButtonStates();
                endStateShown = true;
            }
        }
        if (deck.player != null)
        {
            jogWheel.updatePosition(timestampMs, currentTimeMs);
            // The wheel keeps following playback only while the player's own state is 1. In any
            // other state it is detached after the position update.
            if (deck.player.getPlayState() != 1)
                jogWheel.detach();
        } else
        {
            jogWheel.updatePosition(timestampMs, 0.0D);
            jogWheel.detach();
        }
        waveformView.render();
        if (volumeIndicator != null)
            volumeIndicator.setLevel(currentTimeMs * 10.0D);
        if (deck.player != null)
        {
            if (AppSettings.isTimeRemainingOn())
            {
                double remainingTimeMs = 0.0D;
                if (deck.player != null)
                    remainingTimeMs = deck.player.getTimeRemainingInMs();
                // Remaining time gets a leading minus; for example, 30000 ms left shows "-" before
                // TimeFormat's text for 30000.
                timeDisplay.setText("-" + TimeFormat.formatTime(remainingTimeMs));
            } else
            {
                timeDisplay.setText(TimeFormat.formatTime(currentTimeMs));
            }
        } else
        if (timeDisplay.getText() != "-")
            timeDisplay.setText("-");
    }

    /**
     * Loads the track whose id is under "_id" and takes its album art from "album_art". Dependent
     * views are then reset in order: the volume indicator moves to the new waveform with the
     * stored volume as gain (0.75 gives 75), the jog wheel returns to angle 0 with the new art,
     * song info and buttons refresh, one tick runs at once, and the tempo slider is enabled at 80.
     * Any exception is logged and skips every later step, including the endStateShown reset.
     */
    public final void loadSongFromBundle(Bundle trackBundle)
    {
        try
        {
            // loadTrack must run first, since the following lines read trackInfo, waveform and
            // settings of the new track.
            deck.loadTrack(activity, trackBundle.getString("_id"));
            deck.trackInfo.albumArt = trackBundle.getString("album_art");
            if (volumeIndicator != null)
            {
                volumeIndicator.reset();
                volumeIndicator.setSource(deck.waveform);
                volumeIndicator.setGain(100F * deck.settings.volume);
            }
            jogWheel.disableGestures();
            jogWheel.setAngle(0.0F);
            jogWheel.setImagePath(deck.trackInfo.albumArt);
            jogWheel.setup();
            jogWheel.updatePosition(System.currentTimeMillis(), 0.0D);
            updateSongInfo();
            onPlaybackTick(System.currentTimeMillis());
            jogWheel.render();
            tempoSlider.setEnabled(true);
            tempoSlider.setProgressClamped(80);
            endStateShown = false;
        } catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in ldS");
        }
    }

    /**
     * Finds the channel fader inside the given view, caps it at 100 and listens to its changes. A
     * pre-draw listener on the fader gets this controller as its callback. A null view still
     * replaces faderView but leaves faderBar as it was.
     */
    public final void setFaderView(View view)
    {
        faderView = view;
        if (faderView != null)
        {
            VerticalSeekBar seekBar = (VerticalSeekBar)faderView.findViewById(R.id.channel_fader_seekbar);
            try
            {
                faderBar = seekBar;
                if (faderBar != null)
                {
                    faderBar.setOnSeekBarChangeListener(this);
                    // A max of 100 makes progress a percentage, which onProgressChanged divides by
                    // 100.
                    faderBar.setMax(100);
                    FaderThumbPreDrawListener faderThumbPreDrawListener = new FaderThumbPreDrawListener(activity, faderBar, application, true, this);
                    faderBar.getViewTreeObserver().addOnPreDrawListener(faderThumbPreDrawListener);
                }
            }
            catch (Exception exception)
            {
                Log.e("SongContainer", "Exception in sCF");
            }
        }
    }

    /**
     * Colors the cue text with the enabled color resource, sends its touches to CueTouchListener
     * and adds it to normalButtons for theming.
     */
    public final void setCueButton(Button button)
    {
        try
        {
            cueButton = button;
            normalButtons.add(cueButton);
            int enabledColor = activity.getResources().getColor(R.color.enabled);
            cueButton.setTextColor(enabledColor);
            cueButton.setOnTouchListener(new CueTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sCB");
        }
    }

    /**
     * The tempo step buttons start hidden (GONE). CdModeTouchListener shows them and
     * VinylModeTouchListener hides them again.
     */
    public final void setTempoUpButton(ImageButton imageButton)
    {
        try
        {
            tempoUpButton = imageButton;
            tempoUpButton.setOnClickListener(new TempoUpClickListener(this));
            tempoUpButton.setVisibility(View.GONE);
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sITB");
        }
    }

    public final void setTitleText(TextView textView)
    {
        titleText = textView;
    }

    /**
     * Play toggle touches go to PlayToggleTouchListener, and the toggle joins normalButtons for
     * theming.
     */
    public final void setPlayToggle(ToggleButton toggleButton)
    {
        try
        {
            playToggle = toggleButton;
            normalButtons.add(playToggle);
            playToggle.setOnTouchListener(new PlayToggleTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sPB");
        }
    }

    public final void forwardToJogWheel(String imagePath)
    {
        // Before setJogWheel has run, the path is dropped rather than kept for later.
        if (jogWheel != null)
            jogWheel.setImagePath(imagePath);
    }

    public final void setCueStatusView(ButtonStatusView buttonStatusView)
    {
        cueStatusView = buttonStatusView;
    }

    /**
     * Must run before any tick or track load, because both use jogWheel without a null check.
     * Gestures start disabled, and the wheel gets the deck as its playback source and this
     * controller as its listener.
     */
    public final void setJogWheel(JogWheel jogWheel)
    {
        this.jogWheel = jogWheel;
        this.jogWheel.setApp(application);
        this.jogWheel.addListener(this);
        this.jogWheel.disableGestures();
        this.jogWheel.setPlayback(deck);
    }

    public final void setTimeDisplay(SurfaceTextView surfaceTextView)
    {
        timeDisplay = surfaceTextView;
    }

    /**
     * Call setSecondaryView first, because the slider's indicator is centerImageView and only that
     * setter fills it. A null slider is ignored. The slider is disabled while getPlayState()
     * returns -1.
     */
    public final void setTempoSlider(TempoSlider tempoSlider)
    {
        if (tempoSlider != null)
        {
            try
            {
                this.tempoSlider = tempoSlider;
                FaderThumbPreDrawListener faderThumbPreDrawListener = new FaderThumbPreDrawListener(activity, this.tempoSlider, application, true, this);
                this.tempoSlider.getViewTreeObserver().addOnPreDrawListener(faderThumbPreDrawListener);
                this.tempoSlider.setIndicator(centerImageView);
                this.tempoSlider.setTempoListener(deck);
                if (deck.getPlayState() == -1)
                    this.tempoSlider.setEnabled(false);
                else
                    this.tempoSlider.setEnabled(true);
            }
            catch (Exception exception)
            {
                Log.e("SongContainer", "Exception in sTS");
            }
        }
    }

    /**
     * Gives a bar its starting level. The channel fader gets the deck volume as a percent (0.6
     * gives 60, or 100 when settings are missing). Any other bar gets 80, the value
     * loadSongFromBundle also gives the tempo slider.
     */
    public final void applyFaderLevel(VerticalSeekBar verticalSeekBar)
    {
        int fillAmount = 100;
        if (verticalSeekBar == faderBar)
        {
            if (deck != null && deck.settings != null)
                fillAmount = (int)(100F * deck.settings.volume);
        } else
        {
            fillAmount = 80;
        }
        verticalSeekBar.setProgressClamped(fillAmount);
    }

    /**
     * The indicator starts inactive, and updateButtonStates activates it at play state 1. If a
     * waveform is already loaded, the indicator is attached to it and given the deck's current
     * position as its level.
     */
    public final void setVolumeIndicator(VolumeIndicatorView volumeIndicatorView)
    {
        try
        {
            volumeIndicator = volumeIndicatorView;
            volumeIndicator.deactivate();
            if (deck.waveform != null)
            {
                volumeIndicator.setSource(deck.waveform);
                volumeIndicator.setLevel(deck.getPosition());
            }
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sVIV");
        }
    }

    /**
     * Registers this controller as the waveform's listener. This is the only place overlayDeckIndex
     * is used.
     */
    public final void setWaveformView(WaveformView wfv)
    {
        try
        {
            waveformView = wfv;
            waveformView.addListener(this);
            waveformView.setChannels(application.getSongManager(), deckIndex, overlayDeckIndex);
        }
        catch (Exception ex)
        {
            Log.e("SongContainer", "Exception in sWfV");
        }
    }

    /**
     * Each status view gets the new value only if its blink flag is set. All three views are
     * redrawn regardless, so all three must be set.
     */
    public final void updateStatusViews(boolean blinkOn)
    {
        // Across calls with alternating values, each flagged view blinks. Unflagged views keep the
        // state last set by updateButtonStates or FlashTask.
        if (playStatusBlinks || cueStatusBlinks || loadStatusBlinks)
        {
            if (playStatusBlinks)
                playStatusView.setActive(blinkOn);
            if (cueStatusBlinks)
                cueStatusView.setActive(blinkOn);
            if (loadStatusBlinks)
                loadStatusView.setActive(blinkOn);
        }
        cueStatusView.render();
        playStatusView.render();
        loadStatusView.render();
    }

    public final void showNoSongText()
    {
        if (titleText != null)
            titleText.setText(R.string.no_song_loaded);
    }

    /**
     * Seeks by the offset in every play state, unlike onPositionChanged, which filters by state.
     */
    @Override
    public final void onPosition(long offset)
    {
        activity.seekRelative(deck.channel, offset);
    }    

    /**
     * centerImageView is only ever looked up here, by id, in a non-null view. A null view leaves
     * the earlier lookup in place.
     */
    public final void setSecondaryView(View secondary)
    {
        secondaryView = secondary;
        if (secondaryView != null)
            centerImageView = (ImageView)secondaryView.findViewById(R.id.center);
    }

    /**
     * Effect touches only open the shared dialog through EffectTouchListener, and the button joins
     * highlightButtons.
     */
    public final void setEffectButton(Button button)
    {
        try
        {
            effectButton = button;
            highlightButtons.add(effectButton);
            effectButton.setOnTouchListener(new EffectTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sSEVB");
        }
    }

    public final void setTempoDownButton(ImageButton imageButton)
    {
        try
        {
            tempoDownButton = imageButton;
            tempoDownButton.setOnClickListener(new TempoDownClickListener(this));
            tempoDownButton.setVisibility(View.GONE);
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sDTB");
        }
    }

    public final void setArtistText(TextView textView)
    {
        artistText = textView;
    }

    /**
     * The vinyl toggle starts selected with white text and joins highlightButtons. Its touches go
     * to VinylModeTouchListener.
     */
    public final void setVinylToggle(ToggleButton toggleButton)
    {
        try
        {
            vinylToggle = toggleButton;
            highlightButtons.add(vinylToggle);
            vinylToggle.setSelected(true);
            vinylToggle.setTextColor(Color.WHITE);
            vinylToggle.setOnTouchListener(new VinylModeTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sSVVB");
        }
    }

    public final void setPlayStatusView(ButtonStatusView buttonStatusView)
    {
        playStatusView = buttonStatusView;
    }

    /**
     * A fade is started or stopped only while getPlayState() returns 1.
     */
    @Override
    public final void setActive(boolean active)
    {
        if (deck.getPlayState() == 1)
            deck.startFade(active);
    }

    /**
     * Theme index 1 picks the light drawables; any other index picks the default ones.
     * setBackground needs API 16 (JELLY_BEAN), so older releases fall back to
     * setBackgroundDrawable. Buttons added after this call keep their old background until it runs
     * again.
     */
    public final void applyButtonTheme()
    {
        try
        {
            int idleBackground;
            int activeBackground;
            if (application.getThemeManager().getCurrentIndex() == 1)
            {
                idleBackground = R.drawable.button_selector_light;
                activeBackground = R.drawable.tab_bg_selector_light;
            } else
            {
                idleBackground = R.drawable.button_selector;
                activeBackground = R.drawable.tab_bg_selector;
            }
            for (Iterator iterator = normalButtons.iterator(); iterator.hasNext();)
            {
                Button eb = (Button)iterator.next();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    eb.setBackground(application.getResources().getDrawable(idleBackground));
                else
                    eb.setBackgroundDrawable(application.getResources().getDrawable(idleBackground));
            }
            for (Iterator iterator = highlightButtons.iterator(); iterator.hasNext();)
            {
                Button hb = (Button)iterator.next();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    hb.setBackground(application.getResources().getDrawable(activeBackground));
                else
                    hb.setBackgroundDrawable(application.getResources().getDrawable(activeBackground));
            }
        }
        catch (Exception exception) {
            Log.e("SongContainer", "Exception in US");
        }
    }

    /**
     * The overlay starts hidden, and only CD mode shows it.
     */
    public final void setOverlayView(View view)
    {
        overlayView = view;
        if (overlayView != null)
            overlayView.setVisibility(View.GONE);
    }

    public final void setFxButton(Button button)
    {
        try
        {
            fxButton = button;
            highlightButtons.add(fxButton);
            fxButton.setOnTouchListener(new FxTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sSLVB");
        }
    }

    /**
     * Starts the CD toggle unselected with the theme's idle text color, the mirror of
     * setVinylToggle, so a deck opens in vinyl mode.
     */
    public final void setCdToggle(ToggleButton toggleButton)
    {
        try
        {
            cdToggle = toggleButton;
            highlightButtons.add(cdToggle);
            TypedValue typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.color_idle, typedValue, true);
            cdToggle.setTextColor(typedValue.data);
            cdToggle.setSelected(false);
            cdToggle.setOnTouchListener(new CdModeTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sSTVB");
        }
    }

    public final void setLoadStatusView(ButtonStatusView buttonStatusView)
    {
        loadStatusView = buttonStatusView;
    }

    /**
     * Enables controls according to getPlayState(): 0 and 2 behave alike, 1 is the only state that
     * enables the nudge buttons, 3 sets loadStatusBlinks, and anything else disables everything.
     * With no player, controls are disabled and loadStatusBlinks is set, while the play and cue
     * flags keep their values.
     */
    public final void updateButtonStates()
    {
        // Every button and status view is used here without a null check, so all of their setters
        // must have run first. Only volumeIndicator may be missing.
        if (deck.player != null)
        {
            if (deck.getPlayState() == 0)
            {
                loadStatusBlinks = false;
                playStatusBlinks = true;
                cueStatusBlinks = false;
                cueButton.setEnabled(true);
                playToggle.setEnabled(true);
                tempoUpButton.setEnabled(true);
                tempoDownButton.setEnabled(true);
                nudgeForwardButton.setEnabled(false);
                nudgeBackButton.setEnabled(false);
                // In states 0 and 2, the load and cue views stay lit while the play view blinks.
                loadStatusView.setActive(true);
                cueStatusView.setActive(true);
                cueStatusView.setVisibility(View.VISIBLE);
                playStatusView.setVisibility(View.VISIBLE);
            } else
            if (deck.getPlayState() == 2)
            {
                loadStatusBlinks = false;
                playStatusBlinks = true;
                cueStatusBlinks = false;
                cueButton.setEnabled(true);
                playToggle.setEnabled(true);
                tempoUpButton.setEnabled(true);
                tempoDownButton.setEnabled(true);
                nudgeForwardButton.setEnabled(false);
                nudgeBackButton.setEnabled(false);
                loadStatusView.setActive(true);
                cueStatusView.setActive(true);
                cueStatusView.setVisibility(View.VISIBLE);
                playStatusView.setVisibility(View.VISIBLE);
            } else
            if (deck.getPlayState() == 1)
            {
                loadStatusBlinks = false;
                playStatusBlinks = false;
                cueStatusBlinks = false;
                cueButton.setEnabled(true);
                playToggle.setEnabled(true);
                tempoUpButton.setEnabled(true);
                tempoDownButton.setEnabled(true);
                nudgeForwardButton.setEnabled(true);
                nudgeBackButton.setEnabled(true);
                // All three views are lit and no flag is set, so nothing blinks while playing.
                playStatusView.setActive(true);
                loadStatusView.setActive(true);
                cueStatusView.setActive(true);
                if (volumeIndicator != null)
                    volumeIndicator.activate();
            } else
            if (deck.getPlayState() == 3)
            {
                // In state 3, the active states of the cue and play views are left as they were,
                // and only the load view blinks.
                cueButton.setEnabled(true);
                playToggle.setEnabled(true);
                tempoUpButton.setEnabled(true);
                tempoDownButton.setEnabled(true);
                nudgeForwardButton.setEnabled(false);
                nudgeBackButton.setEnabled(false);
                cueStatusView.setVisibility(View.VISIBLE);
                playStatusView.setVisibility(View.VISIBLE);
                loadStatusBlinks = true;
                cueStatusBlinks = false;
                playStatusBlinks = false;
                if (volumeIndicator != null)
                    volumeIndicator.deactivate();
            } else
            {
                // States outside 0 to 3 hide the cue and play views but leave the blink flags and
                // the volume indicator as they were.
                cueButton.setEnabled(false);
                playToggle.setEnabled(false);
                tempoUpButton.setEnabled(false);
                tempoDownButton.setEnabled(false);
                nudgeForwardButton.setEnabled(false);
                nudgeBackButton.setEnabled(false);
                cueStatusView.setVisibility(View.GONE);
                playStatusView.setVisibility(View.GONE);
            }
        } else
        // No song loaded
        {
            cueButton.setEnabled(false);
            playToggle.setEnabled(false);
            tempoUpButton.setEnabled(false);
            tempoDownButton.setEnabled(false);
            nudgeForwardButton.setEnabled(false);
            nudgeBackButton.setEnabled(false);
            cueStatusView.setVisibility(View.GONE);
            playStatusView.setVisibility(View.GONE);
            loadStatusBlinks = true;
            if (volumeIndicator != null)
                volumeIndicator.deactivate();
        }
    }

    /**
     * Sync touches only open the shared dialog through SyncTouchListener, and the button joins
     * normalButtons.
     */
    public final void setSyncButton(Button button)
    {
        try
        {
            syncButton = button;
            normalButtons.add(syncButton);
            syncButton.setOnTouchListener(new SyncTouchListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sSB");
        }
    }

    public final void setNudgeForwardButton(Button forward)
    {
        try
        {
            nudgeForwardButton = forward;
            nudgeForwardButton.setOnClickListener(new NudgeForwardClickListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sNPB");
        }
    }

    public final void setNudgeBackButton(Button back)
    {
        try
        {
            nudgeBackButton = back;
            nudgeBackButton.setOnClickListener(new NudgeBackClickListener(this));
        }
        catch (Exception exception)
        {
            Log.e("SongContainer", "Exception in sNNB");
        }
    }

    // SeekBar callbacks
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progressPercent, boolean fromUser)
    {
        // Only the channel fader drives the deck; for example, progress 75 sets volume 0.75 and
        // indicator gain 75. fromUser is not checked.
        if (seekBar == faderBar)
        {
            deck.setVolume(progressPercent / 100.0F);
            if (volumeIndicator != null)
                volumeIndicator.setGain(progressPercent);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
