/*
 * Robolectric tests of the main screen's decks. Each test starts from a fresh first run with the
 * library loaded and loads songs by faking the library's result for request code 1 or 2. It then
 * sends synthetic touch events to the views and checks play states, the drawn texts, and the
 * setter calls caught by a recording proxy. Playback and rendering post their work back, so the
 * tests sleep for real time and then idle the main looper to run what arrived.
 */
package alsavan.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import alsavan.apollo.audio.PlayerControls;
import alsavan.apollo.controls.SurfaceTextView;
import alsavan.apollo.controls.VolumeIndicatorView;
import alsavan.apollo.playback.SongPlayer;
import alsavan.apollo.playback.WaveformSource;
import alsavan.apollo.settings.AppSettings;
import alsavan.apollo.settings.SettingsActivity;

/**
 * The deck's playback jobs on the main screen, with the sample songs decoded and played by the
 * native engine. Positions are MPEG frames.
 */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DeckTest {

	/**
	 * Set afresh before each test. one and two are the SongPlayers of deck one and deck two, so a
	 * proxy installed by record lasts only for the current test.
	 */
	private MainScreenActivity main;
	private SongPlayer one;
	private SongPlayer two;

	@Before
	public void startToMainScreen() throws InterruptedException {
		// Goes through startup and the welcome's Continue, then waits for the library, so that
		// song ids 3 and 4 can be resolved by the loads below.
		main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		one = main.deckOne.deck;
		two = main.deckTwo.deck;
	}

	/**
	 * Shutdown releases and stops both players and unregisters the phone receiver, so every test
	 * ends with its playback torn down.
	 */
	@After
	public void releasePlayers() {
		((ApolloApplication) main.getApplication()).shutdown();
	}

	@Test
	public void loadingShowsTheSongAndTheMeterReadsTheAnalysedWaveform() throws Exception {
		load(1, "3");
		load(2, "4");
		assertEquals("Copper Wire", text(R.id.song_1_title));
		assertEquals("The Low Orbit", text(R.id.song_1_artist));
		assertEquals("Basement Echo", text(R.id.song_2_title));
		assertEquals("The Low Orbit", text(R.id.song_2_artist));

		// Pass after pass until the decoder has nothing left: the levels cover the whole song.
		WaveformSource waveform = one.waveform;
		assertEquals(44100, waveform.getSampleRate());
		assertEquals(2, waveform.getChannelCount());
		// The remaining time in seconds, times 44100 samples, times 2 channels, gives the
		// interleaved shorts that the analysis must cover. For example, 180 s gives 15,876,000
		// shorts, about 15,504 blocks of 1024.
		double shorts = one.player.getTimeRemainingInMs() / 1000 * 44100 * 2;
		int blocks = waitForAnalysis(waveform, shorts);
		assertTrue(blocks + " blocks", blocks * 1024 >= shorts);
		// A block eight before the covered end must have a level above zero, which shows the
		// levels were filled and not merely sized.
		assertTrue(waveform.getLevels(0)[(int) (shorts / 1024) - 8] > 0);
		// A target of one short makes the helper wait only until deck two's passes stop growing.
		assertTrue(waitForAnalysis(two.waveform, 1) > 0);

		// The meter lights more bars in the song than at its silent first block.
		int atStart = litPixels(R.id.viv1);
		// Frame 100 lies past the silent first block, so once a frame is drawn the meter should
		// light more pixels.
		one.player.seekToFrame(100);
		frame();
		assertTrue(atStart + " lit at the start", litPixels(R.id.viv1) > atStart);
	}

	@Test
	public void loadingOverAPlayingDeckStopsAndFreesTheOldSong() throws Exception {
		load(1, "3");
		press(R.id.song_1_button_play);
		// The old player is kept so it can be queried after the reload. A duration of -1 is what a
		// freed player reports.
		PlayerControls old = one.player;
		load(1, "4");
		assertEquals(-1, old.getDurationInFrames());
		assertEquals("Basement Echo", text(R.id.song_1_title));
		// State 0 is what a freshly loaded deck that has not been played reports.
		assertEquals(0, one.getPlayState());
	}

	@Test
	public void playTogglePlaysAndPausesTheTimeRunsAndTheEndRefreshesTheButtons() throws Exception {
		load(1, "3");
		View nudge = main.findViewById(R.id.marks_a_positive_cunt1);
		press(R.id.song_1_button_play);
		assertEquals(1, one.getPlayState());
		assertTrue(nudge.isEnabled());
		// Just over a second of play puts the paused position well past 30 frames.
		Thread.sleep(1100);
		press(R.id.song_1_button_play);
		assertEquals(2, one.getPlayState());
		int held = one.player.getPositionInFrames();
		assertTrue(held > 30);

		frame();
		SurfaceTextView time = (SurfaceTextView) main.findViewById(R.id.song_1_text_position);
		// By default the display shows remaining time, with a minus sign, as m:ss. For example,
		// 185,000 ms remaining reads -3:05.
		assertEquals("-" + minutes(one.player.getTimeRemainingInMs()), time.getText());
		AppSettings.setTimeRemainingOn(main, false);
		frame();
		assertEquals(minutes(one.player.getTimePassedInMs()), time.getText());
		// Redrawing the time in the other mode must not move the paused position.
		assertEquals(held, one.player.getPositionInFrames());

		// Starting ten frames before the end, play reaches the end almost at once. State 3 is what
		// the deck reports when finished, and then the nudge button turns disabled while play
		// stays enabled.
		one.player.seekToFrame(one.player.getDurationInFrames() - 10);
		press(R.id.song_1_button_play);
		waitFor(() -> one.getPlayState() == 3);
		frame();
		assertFalse(nudge.isEnabled());
		assertTrue(main.findViewById(R.id.song_1_button_play).isEnabled());
	}

	@Test
	public void cueSetsTheCuePointHoldsPlayAndReturnsToIt() throws Exception {
		load(1, "3");
		View cue = main.findViewById(R.id.song_1_button_cue);
		one.player.seekToFrame(100);

		// Paused off the cue point: the cue moves here and the status blinks.
		touch(cue, MotionEvent.ACTION_DOWN);
		touch(cue, MotionEvent.ACTION_UP);
		// settings.position holds the cue point, and a non-null blink timer means the status is
		// blinking.
		assertEquals(100, one.settings.position);
		assertNotNull(main.deckOne.blinkTimer);

		// Held on the cue point: plays until the release, then back on the cue point.
		touch(cue, MotionEvent.ACTION_DOWN);
		assertEquals(1, one.getPlayState());
		Thread.sleep(300);
		assertTrue(one.player.getPositionInFrames() > 100);
		touch(cue, MotionEvent.ACTION_UP);
		assertEquals(2, one.getPlayState());
		assertEquals(100, one.player.getPositionInFrames());

		// Pressed while playing: back to the cue point, paused.
		press(R.id.song_1_button_play);
		Thread.sleep(300);
		// Pressing cue while playing pauses and returns to the cue point, and the cue point itself
		// stays at 100.
		touch(cue, MotionEvent.ACTION_DOWN);
		assertEquals(2, one.getPlayState());
		assertEquals(100, one.player.getPositionInFrames());
		assertEquals(100, one.settings.position);
	}

	@Test
	public void jogWheelDragSeeksRelativeWithinTheSongWhileNotPlaying() throws Exception {
		load(1, "3");
		View wheel = main.findViewById(R.id.song_1_volume_jog_wheel);
		int end = one.player.getDurationInFrames();
		one.player.seekToFrame(100);

		// Dragging back by the same distance must land exactly on frame 100 again, so the wheel's
		// distance-to-frames mapping is symmetric.
		drag(wheel, 10);
		int forward = one.player.getPositionInFrames();
		assertTrue(forward + " after the drag", forward > 100);
		drag(wheel, -10);
		assertEquals(100, one.player.getPositionInFrames());

		one.player.seekToFrame(10);
		// From frame 10, the backward drag would overshoot, so it clamps at 0. Near the end, the
		// forward drag clamps at the duration.
		drag(wheel, -10);
		assertEquals(0, one.player.getPositionInFrames());
		one.player.seekToFrame(end - 10);
		drag(wheel, 10);
		assertEquals(end, one.player.getPositionInFrames());

		one.player.seekToFrame(100);
		press(R.id.song_1_button_play);
		int before = one.player.getPositionInFrames();
		// While playing, a backward drag does not seek: the position only stays or grows with
		// playback.
		drag(wheel, -10);
		assertTrue(one.player.getPositionInFrames() >= before);
	}

	@Test
	public void nudgeButtonsBendTheTempoForAMomentWhilePlaying() throws Exception {
		load(1, "3");
		// Every setter call from now on is logged as its name and first argument, for example
		// "setPlaybackRate 1020".
		List<String> calls = record(one);
		View forward = main.findViewById(R.id.marks_a_positive_cunt1);
		View back = main.findViewById(R.id.marks_a_negative_cunt1);

		// Not playing: no bend.
		click(forward);
		frame();
		// Before play, a nudge click produces no setter call at all.
		assertTrue(calls.toString(), calls.isEmpty());

		press(R.id.song_1_button_play);
		click(forward);
		frame();
		int bent = lastRate(calls);
		// Rates are in thousandths, with 1000 as normal speed, so a nudge bends the tempo by at
		// most 5% either way.
		assertTrue(bent + " after the forward nudge", bent > 1000 && bent <= 1050);
		Thread.sleep(500);
		frame();
		// After half a second the bend is over and the rate is back at 1000.
		assertEquals(1000, lastRate(calls));

		click(back);
		frame();
		bent = lastRate(calls);
		assertTrue(bent + " after the backward nudge", bent < 1000 && bent >= 950);
	}

	@Test
	public void tempoSliderAndStepButtonsSetThePlaybackRate() throws Exception {
		load(1, "3");
		load(2, "3");
		// The cd toggle shows the tempo panels.
		touch(main.findViewById(R.id.song_1_button_select_tempo_view), MotionEvent.ACTION_DOWN);
		touch(main.findViewById(R.id.song_2_button_select_tempo_view), MotionEvent.ACTION_DOWN);
		View slider = main.findViewById(R.id.pitch_channel_seekbar_1);
		assertTrue(slider.getHeight() > 0);

		// Set before play: deck 1 at the top (1080), deck 2 at the bottom (920).
		slide(slider, 0);
		slide(main.findViewById(R.id.pitch_channel_seekbar_2), 1);
		press(R.id.song_1_button_play);
		press(R.id.song_2_button_play);
		// Over the same 1.5 s after the start, 1080 plays 240 ms more than 920.
		Thread.sleep(200);
		// Starting from the negated readings and adding the later ones leaves each deck's time
		// passed over the 1.5 s window.
		double faster = -one.player.getTimePassedInMs();
		double slower = -two.player.getTimePassedInMs();
		Thread.sleep(1500);
		faster += one.player.getTimePassedInMs();
		slower += two.player.getTimePassedInMs();
		// Ideally 1620 − 1380 = 240 ms, but only half of that is demanded, to allow for scheduling
		// delays.
		assertTrue(faster + " ms at 1080, " + slower + " ms at 920", faster - slower > 120);

		List<String> calls = record(one);
		click(main.findViewById(R.id.song_1_button_decrease_tempo));
		// Each step button moves the rate by exactly one, from 1080 to 1079 and back.
		assertEquals(1079, lastRate(calls));
		click(main.findViewById(R.id.song_1_button_increase_tempo));
		assertEquals(1080, lastRate(calls));

		// Near the centre the slider snaps to 80, the normal rate.
		slide(slider, 0.485f);
		assertEquals(1000, lastRate(calls));
		assertEquals(80, ((android.widget.SeekBar) slider).getProgress());
	}

	@Test
	public void fadersAndSplitOutputReachBothPlayers() throws Exception {
		load(1, "3");
		load(2, "4");
		List<String> first = record(one);
		List<String> second = record(two);

		// The channel fader is a vertical bar: three quarters up gives volume 0.75.
		slide(main.findViewById(R.id.song_1_volume_panel).findViewById(R.id.channel_fader_seekbar), 0.25f);
		// The proxy logs the float argument's string form, hence "0.75".
		assertEquals("0.75", last(first, "setChannelVolume"));

		// Crossfader at 30: deck 1 stays full, deck 2 falls to 0.6.
		first.clear();
		View crossfader = main.findViewById(R.id.crossfade);
		// x is 30% of the track between the paddings. For example, a width of 400 with 20 px
		// paddings gives 20 + 0.3 × 360 = 128.
		float x = crossfader.getPaddingLeft()
				+ 0.3f * (crossfader.getWidth() - crossfader.getPaddingLeft() - crossfader.getPaddingRight());
		touch(crossfader, MotionEvent.ACTION_DOWN, x, crossfader.getHeight() / 2f, 0);
		touch(crossfader, MotionEvent.ACTION_UP, x, crossfader.getHeight() / 2f, 10);
		// Each player sees exactly one crossfader call for the gesture.
		assertEquals("[setCrossfaderVolume 1.0]", first.toString());
		assertEquals("[setCrossfaderVolume 0.6]", second.toString());

		// The settings' split output goes to both players at once.
		first.clear();
		second.clear();
		// The settings screen is launched on its own, and its radio click still reaches both deck
		// players.
		Activity settings = AppDriver.launch(SettingsActivity.class, null);
		settings.findViewById(R.id.split_output_on_radio).performClick();
		assertTrue(AppSettings.isSplitOutput());
		assertEquals("[setSplitting true]", first.toString());
		assertEquals("[setSplitting true]", second.toString());
	}

	@Test
	public void incomingCallPausesBothDecks() throws Exception {
		load(1, "3");
		load(2, "4");
		press(R.id.song_1_button_play);
		press(R.id.song_2_button_play);

		Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		// A ringing phone-state broadcast. Once the looper is idled, both decks must report paused
		// (2).
		main.getApplicationContext().sendBroadcast(call);
		AppDriver.idle();

		assertEquals(2, one.getPlayState());
		assertEquals(2, two.getPlayState());
	}

	@Test
	public void exitStopsThePlayLoopsAndFreesTheHandles() throws Exception {
		load(1, "3");
		load(2, "4");
		// Threads of class PlaybackThread that exist before play are subtracted, so only the two
		// loops started by the presses are counted.
		List<Thread> before = playThreads();
		press(R.id.song_1_button_play);
		press(R.id.song_2_button_play);
		List<Thread> loops = playThreads();
		loops.removeAll(before);
		assertEquals(2, loops.size());
		// One deck playing, one paused.
		press(R.id.song_2_button_play);
		PlayerControls first = one.player;
		PlayerControls second = two.player;

		main.onBackPressed();
		// Back asks for confirmation, and the positive answer exits.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

		assertTrue(main.isFinishing());
		// After exit, each new play loop has ended, both old players report -1, and deck one's
		// player and deck two's waveform are cleared.
		for (Thread loop : loops) {
			assertFalse(loop.isAlive());
		}
		assertEquals(-1, first.getDurationInFrames());
		assertEquals(-1, second.getDurationInFrames());
		assertNull(one.player);
		assertNull(two.waveform);
	}

	// Helpers

	/** Picks song id for the deck as the library hands it back (request code 1 or 2). */
	private void load(int deck, String id) {
		// The open-file click starts the library for a result. The answer carries the song id
		// under "_id", as the library's own result does.
		main.findViewById(deck == 1 ? R.id.song_1_button_open_file : R.id.song_2_button_open_file).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Bundle song = new Bundle();
		song.putString("_id", id);
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(song));
		AppDriver.idle();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void touch(View view, int action) {
		// Touches the view's centre.
		touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
	}

	private static void touch(View view, int action, float x, float y, long at) {
		long t = SystemClock.uptimeMillis();
		// The down time is the current uptime, and at is added to the event time only.
		MotionEvent event = MotionEvent.obtain(t, t + at, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Idling after each event runs whatever the handlers posted before the next event arrives.
		AppDriver.idle();
	}

	private static void click(View view) {
		touch(view, MotionEvent.ACTION_DOWN);
		touch(view, MotionEvent.ACTION_UP);
	}

	private void press(int toggle) {
		click(main.findViewById(toggle));
	}

	/** Touches a vertical bar at the given fraction of its height from the top. */
	private static void slide(View bar, float fromTop) {
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * fromTop, 0);
		// The up comes 10 ms later at the same point, so the bar settles on that spot.
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * fromTop, 10);
	}

	/** Ten moves of dy pixels near the wheel's right edge: down turns it forward. */
	private static void drag(View wheel, float dy) {
		// The touch is 5 px in from the right edge. Each move adds dy to y and 10 ms to the time,
		// and the up follows at 110 ms.
		float x = wheel.getWidth() - 5;
		float y = wheel.getHeight() / 2f;
		touch(wheel, MotionEvent.ACTION_DOWN, x, y, 0);
		for (int i = 1; i <= 10; i++) {
			touch(wheel, MotionEvent.ACTION_MOVE, x, y + dy * i, 10 * i);
		}
		touch(wheel, MotionEvent.ACTION_UP, x, y + dy * 10, 110);
	}

	/** Lets the render loop post a frame and runs it. */
	private static void frame() throws InterruptedException {
		// The sleep gives the render loop time to post a frame, and idle then runs it on the main
		// looper.
		Thread.sleep(250);
		AppDriver.idle();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Waits up to 300 × 10 ms = 3 s without idling, for states set by other threads.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Runs the analysis' posted passes until they cover the shorts and no further pass comes. */
	private static int waitForAnalysis(WaveformSource waveform, double shorts) throws InterruptedException {
		int blocks = -1;
		int still = 0;
		// The loop stops once the block count has held for 5 checks in a row (200 ms) and covers
		// the target, or after 250 checks (10 s).
		for (int i = 0; (still < 5 || blocks * 1024 < shorts) && i < 250; i++) {
			Thread.sleep(40);
			AppDriver.idle();
			still = waveform.getBlockCount() == blocks ? still + 1 : 0;
			blocks = waveform.getBlockCount();
		}
		// Only the stop in growth is asserted here; coverage is checked by the caller.
		assertTrue("the passes end", still >= 5);
		return blocks;
	}

	/** Pixels of the meter's lit-bar centre colour. */
	private int litPixels(int meter) {
		VolumeIndicatorView view = (VolumeIndicatorView) main.findViewById(meter);
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// The meter is drawn straight onto a bitmap, and only exact matches with the glow_tertiary
		// colour are counted.
		view.drawContent(new Canvas(bitmap));
		int lit = main.getResources().getColor(R.color.glow_tertiary);
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				count += bitmap.getPixel(x, y) == lit ? 1 : 0;
			}
		}
		return count;
	}

	private static String minutes(double ms) {
		int seconds = (int) (ms / 1000);
		return seconds / 60 + ":" + String.format("%02d", seconds % 60);
	}

	/** Puts a recorder between the deck and its player: each setter call is noted, then passed on. */
	private static List<String> record(SongPlayer deck) {
		final PlayerControls player = deck.player;
		final List<String> calls = new ArrayList<>();
		// Replaces deck.player with the proxy, which logs each set* call and then forwards every
		// call to the real player, so playback is unchanged.
		deck.player = (PlayerControls) Proxy.newProxyInstance(PlayerControls.class.getClassLoader(),
				new Class<?>[] { PlayerControls.class }, (proxy, method, args) -> {
					if (method.getName().startsWith("set")) {
						// Only the first argument is logged.
						calls.add(method.getName() + " " + args[0]);
					}
					return method.invoke(player, args);
				});
		return calls;
	}

	private static String last(List<String> calls, String method) {
		// The search runs from the end so the latest value wins. The trailing space stops a name
		// from matching a longer setter that starts with it.
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).startsWith(method + " ")) {
				return calls.get(i).substring(method.length() + 1);
			}
		}
		return null;
	}

	private static int lastRate(List<String> calls) {
		String rate = last(calls, "setPlaybackRate");
		// -1 when no rate has been set since recording began.
		return rate == null ? -1 : Integer.parseInt(rate);
	}

	private static List<Thread> playThreads() {
		List<Thread> threads = new ArrayList<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by simple class name, so the deck loops are found without a
			// reference to their class.
			if (thread.getClass().getSimpleName().equals("PlaybackThread") && thread.isAlive()) {
				threads.add(thread);
			}
		}
		return threads;
	}
}
