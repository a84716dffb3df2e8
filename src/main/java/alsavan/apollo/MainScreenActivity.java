/*
 * The main two-deck screen. onCreate fetches the billing, theme and song managers from the
 * application, then setupViews inflates the layout, hands each control to one of two
 * DeckController objects, and starts a RenderLoopThread and a 500 ms blink timer. The crossfader
 * turns a 0..100 position into a pan value for each of the two players, and seekRelative moves one
 * player by a frame offset. Songs picked in the music library come back through onActivityResult
 * on request codes 1 and 2. The thread and timer are stopped in onPause, onSaveInstanceState and
 * onStop and restarted in onResume; null checks make repeated starts or stops harmless.
 */
package alsavan.apollo;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Timer;

import alsavan.apollo.controls.ButtonStatusView;
import alsavan.apollo.controls.FaderThumbPreDrawListener;
import alsavan.apollo.controls.JogWheel;
import alsavan.apollo.controls.SurfaceTextView;
import alsavan.apollo.controls.TempoSlider;
import alsavan.apollo.controls.VolumeIndicatorView;
import alsavan.apollo.controls.WaveformView;
import alsavan.apollo.features.BillingManager;
import alsavan.apollo.features.Product;
import alsavan.apollo.features.ThemeManager;
import alsavan.apollo.features.UpgradeListActivity;
import alsavan.apollo.musiclibrary.MusicLibraryListener;
import alsavan.apollo.playback.SongManager;
import alsavan.apollo.playback.SongPlayer;
import alsavan.apollo.settings.AppSettings;
import alsavan.apollo.settings.SettingsAndPurchasesTabHostActivity;

public class MainScreenActivity extends FragmentActivity 
	implements SeekBar.OnSeekBarChangeListener, MusicLibraryListener {

	private static String logTag = "SoundTestActivity";

	/**
	 * Null whenever no render thread is running; startRenderThread and stopRenderThread test this
	 * to avoid starting a second thread or joining one twice.
	 */
	private RenderLoopThread renderThread = null;
	/**
	 * A cancelled Timer cannot be scheduled again, so stopBlinkTimer drops it to null and
	 * startBlinkTimer builds a new one.
	 */
	private Timer blinkTimer = null;
	private View blackHoleView;
	private TextView fpsText;
	private SeekBar crossfadeBar;
	private ImageButton logoButton;
	private Button songOneOpenButton;
	private Button songTwoOpenButton;

	/**
	 * Package-visible so BlinkRunnable and UpdateDecksRunnable can reach both decks; assigned in
	 * setupViews, so they are null until it has run.
	 */
	DeckController deckOne;
	DeckController deckTwo;

	private ApolloApplication app;
	private BillingManager purchaseManager;
	private ThemeManager themeSettings;

	private SongManager audioEngine;

	private void stopBlinkTimer() {
		if (blinkTimer != null) {
			// cancel stops future ticks, but a tick already running can still post one more blink
			// update.
			blinkTimer.cancel();
			blinkTimer = null;
		}
	}

	private void refreshDecks() {
		deckOne.updateSongInfo();
		deckTwo.updateSongInfo();
	}

	private void startBlinkTimer() {
		if (blinkTimer == null) {
			blinkTimer = new Timer();
			// The first blink comes after 500 ms, then one every 500 ms at a fixed rate, so late
			// ticks are caught up in quick succession.
			blinkTimer.scheduleAtFixedRate(new BlinkTimerTask(this), 500, 500);
		}
	}

	/**
	 * Builds the whole screen. It runs from onCreate and again from onResume after a settings
	 * change, so each step has to survive a second run, including the re-creation of both
	 * DeckController objects.
	 */
	private void setupViews() {

		// Default backgrounds; the theme check further down replaces one of them.
		int buttonBackground = R.drawable.button_selector_light;
		int logoBackground = R.drawable.upgrade_button_selector;

		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		// setTheme has to come before setContentView, otherwise the inflated views keep the old
		// theme.
		if (themeSettings != null) {
			setTheme(themeSettings.getCurrentStyle());
		}

		setContentView(R.layout.main);

		blackHoleView = findViewById(R.id.main_screen_black_hole);
		fpsText = (TextView) findViewById(R.id.fps);

		crossfadeBar = (SeekBar) findViewById(R.id.crossfade);

		if (crossfadeBar != null) {
			crossfadeBar.setOnSeekBarChangeListener(this);
			// Max 100 sets the 0..100 range that onProgressChanged assumes in its crossfade math.
			crossfadeBar.setMax(100);

			ViewTreeObserver vto = crossfadeBar.getViewTreeObserver();
			if (vto != null) {
				vto.addOnPreDrawListener(new FaderThumbPreDrawListener(
						getBaseContext(), crossfadeBar, app,
						false, null));
			}
		}

		logoButton = (ImageButton) findViewById(R.id.logo);

		if (logoButton != null) {
			logoButton.setOnClickListener(new SettingsClickListener(this));
		}

		// Deck one gets the index arguments 0 and 1, and deck two gets them reversed; each setter
		// hands the controller one view from the layout.
		deckOne = new DeckController(0, 1, this, this.app);

		deckOne.setArtistText((TextView) findViewById(R.id.song_1_artist));
		deckOne.setCueButton((Button) findViewById(R.id.song_1_button_cue));
		deckOne.setCueStatusView((ButtonStatusView) findViewById(R.id.song_1_button_cue_status));
		deckOne.setJogWheel((JogWheel) findViewById(R.id.song_1_volume_jog_wheel));
		deckOne.setLoadStatusView((ButtonStatusView) findViewById(R.id.song_1_status));
		deckOne.setPlayToggle((ToggleButton) findViewById(R.id.song_1_button_play));
		deckOne.setPlayStatusView((ButtonStatusView) findViewById(R.id.song_1_button_play_status));
		deckOne.setEffectButton((Button) findViewById(R.id.song_1_button_select_eq_view));
		deckOne.setFxButton((Button) findViewById(R.id.song_1_button_select_loop_view));
		deckOne.setCdToggle((ToggleButton) findViewById(R.id.song_1_button_select_tempo_view));
		deckOne.setVinylToggle((ToggleButton) findViewById(R.id.song_1_button_select_volume_view));
		deckOne.setSyncButton((Button) findViewById(R.id.song_1_sync_button));
		deckOne.setSecondaryView(findViewById(R.id.song_1_tempo_panel));
		deckOne.setTempoSlider((TempoSlider) findViewById(R.id.pitch_channel_seekbar_1));
		deckOne.setTimeDisplay((SurfaceTextView) findViewById(R.id.song_1_text_position));
		deckOne.setTitleText((TextView) findViewById(R.id.song_1_title));
		deckOne.setVolumeIndicator((VolumeIndicatorView) findViewById(R.id.viv1));
		deckOne.setFaderView(findViewById(R.id.song_1_volume_panel));
		deckOne.setWaveformView((WaveformView) findViewById(R.id.waveform_temp1));
		deckOne.setTempoDownButton((ImageButton) findViewById(R.id.song_1_button_decrease_tempo));
		deckOne.setTempoUpButton((ImageButton) findViewById(R.id.song_1_button_increase_tempo));
		deckOne.setOverlayView(findViewById(R.id.song_1_tempo_text));
		deckOne.setNudgeForwardButton((Button) findViewById(R.id.marks_a_positive_cunt1));
		deckOne.setNudgeBackButton((Button) findViewById(R.id.marks_a_negative_cunt1));
		deckOne.applyButtonTheme();

		deckTwo = new DeckController(1, 0, this, this.app);

		deckTwo.setArtistText((TextView) findViewById(R.id.song_2_artist));
		deckTwo.setCueButton((Button) findViewById(R.id.song_2_button_cue));
		deckTwo.setCueStatusView((ButtonStatusView) findViewById(R.id.song_2_button_cue_status));
		deckTwo.setJogWheel((JogWheel) findViewById(R.id.song_2_volume_jog_wheel));
		deckTwo.setLoadStatusView((ButtonStatusView)findViewById(R.id.song_2_status));
		deckTwo.setPlayToggle((ToggleButton) findViewById(R.id.song_2_button_play));
		deckTwo.setPlayStatusView((ButtonStatusView) findViewById(R.id.song_2_button_play_status));
		deckTwo.setEffectButton((Button) findViewById(R.id.song_2_button_select_eq_view));
		deckTwo.setFxButton((Button) findViewById(R.id.song_2_button_select_loop_view));
		deckTwo.setCdToggle((ToggleButton) findViewById(R.id.song_2_button_select_tempo_view));
		deckTwo.setVinylToggle((ToggleButton) findViewById(R.id.song_2_button_select_volume_view));
		deckTwo.setSyncButton((Button) findViewById(R.id.song_2_sync_button));
		deckTwo.setSecondaryView(findViewById(R.id.song_2_tempo_panel));
		deckTwo.setTempoSlider((TempoSlider) findViewById(R.id.pitch_channel_seekbar_2));
		deckTwo.setTimeDisplay((SurfaceTextView) findViewById(R.id.song_2_text_position));
		deckTwo.setTitleText((TextView) findViewById(R.id.song_2_title));
		deckTwo.setVolumeIndicator((VolumeIndicatorView) findViewById(R.id.viv2));
		deckTwo.setFaderView(findViewById(R.id.song_2_volume_panel));
		deckTwo.setWaveformView((WaveformView) findViewById(R.id.waveform_temp2));
		deckTwo.setTempoDownButton((ImageButton) findViewById(R.id.song_2_button_decrease_tempo));
		deckTwo.setTempoUpButton((ImageButton) findViewById(R.id.song_2_button_increase_tempo));
		deckTwo.setOverlayView(findViewById(R.id.song_2_tempo_text));
		deckTwo.setNudgeForwardButton((Button) findViewById(R.id.marks_a_positive_cunt2));
		deckTwo.setNudgeBackButton((Button) findViewById(R.id.marks_a_negative_cunt2));
		deckTwo.applyButtonTheme();

		songOneOpenButton = (Button) findViewById(R.id.song_1_button_open_file);

		if (songOneOpenButton != null) {
			songOneOpenButton.setOnClickListener(new SongOneOpenFileListener(this));
		}

		songTwoOpenButton = (Button) findViewById(R.id.song_2_button_open_file);

		if (songTwoOpenButton != null) {
			songTwoOpenButton.setOnClickListener(new SongTwoOpenFileListener(this));
		}

		// Theme index 0 gives the open buttons the non-light selector and leaves the logo on the
		// upgrade selector. Any other index, or no theme manager, keeps the light selector on the
		// open buttons and puts it on the logo as well.
		if (themeSettings != null && themeSettings.getCurrentIndex() == 0) {
			buttonBackground = R.drawable.button_selector;
		} else {
			logoBackground = R.drawable.button_selector_light;
		}

		// Each button gets its own getDrawable call, so no single Drawable object is shared
		// between two views.
		Drawable openOneDrawable = getResources().getDrawable(buttonBackground);	
		Drawable openTwoDrawable = getResources().getDrawable(buttonBackground);
		Drawable logoDrawable = getResources().getDrawable(logoBackground);

		// setBackground exists only from API 16 (Jelly Bean); older releases offer only
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			songOneOpenButton.setBackground(openOneDrawable);
			songTwoOpenButton.setBackground(openTwoDrawable);
			logoButton.setBackground(logoDrawable);
		} else {
			songOneOpenButton.setBackgroundDrawable(openOneDrawable);
			songTwoOpenButton.setBackgroundDrawable(openTwoDrawable);
			logoButton.setBackgroundDrawable(logoDrawable);
		}

		// Song info and the time display are filled before the thread and timer start. Both
		// starters skip when already running, so the second setupViews call from onResume starts
		// no duplicates.
		refreshDecks();
		updatePlaybackTime(System.currentTimeMillis());
		startRenderThread();
		startBlinkTimer();
	}

	/**
	 * Shows the given rate with an "fps" suffix, for example 59.5 becomes 59.5fps; it does nothing
	 * if the layout has no fps view.
	 */
	public final void showFps(float fps) {

		if (fpsText != null) {
			fpsText.setText(fps+"fps");
		}
	}

	private void startRenderThread() {

		if (renderThread == null) {
			renderThread = new RenderLoopThread(this, audioEngine);
			renderThread.start();
		}
	}

	/**
	 * Asks the thread to stop and blocks the caller until it ends. An interrupt during join only
	 * repeats the loop, so the method returns only after the thread has finished; it then clears
	 * the field so a later start creates a new thread.
	 */
	private void stopRenderThread() {

		if (renderThread != null) {

			boolean retry = true;
			while(retry) {
				try {
					renderThread.stopRendering();
					renderThread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}

			renderThread = null;
		}
	}

	/**
	 * The offset is added to the current position and clamped to 0..duration. Example: position
	 * 5000 and offset -8000 give -3000, so it seeks to 0.
	 */
	public final void seekRelative(int channel, float offset) {		

		int targetFrame = 0;

		SongPlayer player = audioEngine.players[channel];

		// Only the offset is cast, truncating toward zero before the addition, so an offset of
		// -2.9 frames moves back 2.
		int position = (int) offset + player.player.getPositionInFrames();
		int length = player.player.getDurationInFrames();

		if (position >= 0 && position <= length) {
			targetFrame = position;
		} else {
			if (position < 0) {
				targetFrame = 0;
			} else if (position > length) {
				targetFrame = length;
			}
		}

		// The waveform sync comes after the seek so that it sees the new frame.
		player.player.seekToFrame(targetFrame);
		player.syncWaveformPosition();
	}

	/**
	 * Hands one timestamp to both decks so they tick against the same time; setupViews calls it
	 * with System.currentTimeMillis.
	 */
	public final void updatePlaybackTime(long currentTime) {
		deckOne.onPlaybackTick(currentTime);
		deckTwo.onPlaybackTick(currentTime);
	}

	/**
	 * Callback for the listener registered in onCreate. Deck views may be touched only on the UI
	 * thread, so the update is posted there whichever thread calls this.
	 */
	@Override
	public final void onLibraryLoaded() {
		runOnUiThread(new UpdateDecksRunnable(this));
	}

	/**
	 * The billing manager sees every result first, and if it claims one nothing else runs.
	 * Otherwise request codes 1 and 2, set by the two open-file listeners, load the returned
	 * extras into deck one or deck two; a missing intent, missing extras or any other code is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (!purchaseManager.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);

			if (data == null) {
				return;
			}

			Bundle extras = data.getExtras();

			if (extras == null) {
				return;
			}

			switch (requestCode) {
				case 1 : 
					deckOne.loadSongFromBundle(extras);
					break;

				case 2 :
					deckTwo.loadSongFromBundle(extras);
					break;
			}
		}
	}


	/**
	 * Back does not leave the screen directly. It asks for confirmation, and only the positive
	 * button's ExitConfirmListener shuts the application down and finishes; the negative button
	 * does nothing.
	 */
	@Override
	public void onBackPressed() {	

		AlertDialog.Builder builder = new AlertDialog.Builder(MainScreenActivity.this);

		builder.setMessage(R.string.exit);
		builder.setPositiveButton(R.string.yes, new ExitConfirmListener(this, MainScreenActivity.this));
		builder.setNegativeButton(R.string.no, new NoButtonListener(this));

		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The managers must be fetched before setupViews, which reads themeSettings and app; if
		// there is no application object they stay null, and setupViews falls back to the light
		// button backgrounds.
		app = (ApolloApplication) getApplication();

		if (app != null) {
			purchaseManager = app.getBillingManager();
			themeSettings = app.getThemeManager();
			audioEngine = app.getSongManager();
			// Registers this activity with the media info store as a MusicLibraryListener.
			app.getMediaInfoStore().addListener(this);
		}

		setupViews();
	}

	/**
	 * The menu key opens the settings screen instead of a menu; returning false means no options
	 * menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent i = new Intent(this, SettingsAndPurchasesTabHostActivity.class);
		startActivity(i);
		return false;
	}

	@Override 
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Item 1 opens the upgrade list; item 2 releases and stops every song, then finishes this
		// activity. Other ids go only to the default handling.
		if (item.getItemId() == 1) {
			Intent intent = new Intent(this, UpgradeListActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == 2) {
			ApolloApplication application = (ApolloApplication) getApplication();
			SongManager audioPool = application.getSongManager();
			audioPool.releaseAll(application.getBaseContext());
			audioPool.stopAll();
			finish();
		} 

		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Stops the render thread and blink timer while the screen is not in the foreground, then
	 * refreshes the deck song info once.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		stopRenderThread();
		stopBlinkTimer();
		refreshDecks();
	}

	/**
	 * Each side stays at full level until the fader passes the middle, then falls linearly to zero
	 * at the far end. With progress 30, source is 70, so player 0 gets 1.0 and player 1 gets
	 * 60/100 = 0.6. At 50 both get 1.0, and at 80 player 0 gets 0.4 and player 1 gets 1.0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		float fullValue = 100;
		float source = fullValue - progress;
		float targetValue1 = 0;
		float targetValue2 = progress;

		if (source > 50) {
			targetValue1 = fullValue;
		} else {
			targetValue1 = source * 2;
		}

		if (targetValue2 > 50) {
			targetValue2 = fullValue;
		} else {
			targetValue2 = targetValue2 * 2;
		}

		audioEngine.players[0].setPan(targetValue1 / fullValue);
		audioEngine.players[1].setPan(targetValue2 / fullValue);
	}

	@Override 
	protected void onResume() {
		super.onResume();
		startRenderThread();
		startBlinkTimer();

		// After a settings change elsewhere, the views are rebuilt so the change takes effect,
		// both decks are resynced to their players' current tracks and button states, and the flag
		// is cleared so later resumes skip the rebuild.
		if (AppSettings.isChanged()) {
			setupViews();
			deckOne.onPositionChanged(audioEngine.players[0].trackInfo.track);
			deckTwo.onPositionChanged(audioEngine.players[1].trackInfo.track);
			deckOne.updateButtonStates();
			deckTwo.updateButtonStates();
			AppSettings.setChanged(false);
		}

		long t = app.getElapsedTime();

		// On each resume, owners of the upgrade have the overlay view hidden. Other users see it,
		// together with the in-app purchase dialog, once the application's elapsed time exceeds
		// 600000 (60000 * 10); before that it stays hidden. Visibility is set only when it differs
		// from the current value.
		if (purchaseManager.isOwned(Product.V1_UPGRADE)) {
			if (blackHoleView != null && blackHoleView.getVisibility() != View.GONE) {
				blackHoleView.setVisibility(View.GONE);
			}
		} else  if (t > (60000 * 10)) {
			if (blackHoleView != null && blackHoleView.getVisibility() != View.VISIBLE) {
				blackHoleView.setVisibility(View.VISIBLE);
			}

			purchaseManager.showInAppOptionDialog(this);

		} else {
			if (blackHoleView != null && blackHoleView.getVisibility() != View.GONE) {
				blackHoleView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Also stops the thread and timer so both are down once state is saved; the null checks turn
	 * any later stop calls into no-ops.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stopRenderThread();
		stopBlinkTimer();
	}

	/**
	 * Reports the activity start to Google Analytics' EasyTracker, paired with activityStop in
	 * onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	/**
	 * The crossfade reacts only through onProgressChanged, so the start and end of a touch need no
	 * handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopRenderThread();
		stopBlinkTimer();

		EasyTracker.getInstance(this).activityStop();
	}


}
