/*
 * Drives the main screen through AppDriver under Robolectric, with native graphics on an 800x480
 * landscape mdpi screen, and checks deck controls, the render loop, the exit dialog, the tempo
 * slider, the crossfader and relative seeking. Each test starts its own activity into the shared
 * field main, and tearDown stops it. Touches go through press, which sends a down and an up at one
 * point and then calls AppDriver.idle. Surface views are checked by having drawContent render into
 * a bitmap and comparing pixels or whole bitmaps.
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import alsavan.apollo.controls.ButtonStatusView;
import alsavan.apollo.controls.JogWheel;
import alsavan.apollo.controls.SurfaceTextView;
import alsavan.apollo.controls.TempoSlider;
import alsavan.apollo.controls.UpdatingSurfaceViewBase;
import alsavan.apollo.controls.VerticalSeekBar;
import alsavan.apollo.playback.SongPlayer;

/** The main screen's own controls: vinyl / cd, render loop and blink, exit, and their rules. */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MainScreenControlsTest {

	/**
	 * Every test assigns this before its first assertion, so tearDown can pass each test's
	 * activity to AppDriver.stop whether the test passed or failed.
	 */
	private MainScreenActivity main;

	@After
	public void tearDown() {
		AppDriver.stop(main);
	}

	/**
	 * After cd is pressed, the four tempo views must be VISIBLE and both volume views GONE, and
	 * vinyl reverses this. The selected toggle's text is white and the other's is the theme's
	 * color_idle.
	 */
	@Test
	public void cdAndVinylTogglesSwapTheVolumePanelForTheTempoPanel() {
		main = AppDriver.startToMainScreen();
		ToggleButton vinyl = (ToggleButton) main.findViewById(R.id.song_1_button_select_volume_view);
		ToggleButton cd = (ToggleButton) main.findViewById(R.id.song_1_button_select_tempo_view);
		View[] volume = { main.findViewById(R.id.song_1_volume_panel), main.findViewById(R.id.viv1) };
		View[] tempo = { main.findViewById(R.id.song_1_tempo_panel),
				main.findViewById(R.id.song_1_tempo_text), main.findViewById(R.id.song_1_button_increase_tempo),
				main.findViewById(R.id.song_1_button_decrease_tempo) };
		// With resolveRefs true, idle.data holds the final colour int, so it can be compared
		// directly with a text colour.
		TypedValue idle = new TypedValue();
		main.getTheme().resolveAttribute(R.attr.color_idle, idle, true);

		// Pressing at the button's centre keeps both the down and the up inside its bounds, so
		// they count as a click.
		press(cd, cd.getWidth() / 2f, cd.getHeight() / 2f);
		assertShown(tempo, volume);
		assertTrue(cd.isSelected() && !vinyl.isSelected());
		assertEquals(Color.WHITE, cd.getCurrentTextColor());
		assertEquals(idle.data, vinyl.getCurrentTextColor());

		press(vinyl, vinyl.getWidth() / 2f, vinyl.getHeight() / 2f);
		assertShown(volume, tempo);
		assertTrue(vinyl.isSelected() && !cd.isSelected());
		assertEquals(Color.WHITE, vinyl.getCurrentTextColor());
		assertEquals(idle.data, cd.getCurrentTextColor());
	}

	@Test
	public void renderLoopShowsTheFrameRateAndBlinksUntilPausedAndAgainOnResume() throws Exception {
		main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TextView fps = (TextView) main.findViewById(R.id.fps);
		// With no song loaded the deck's first status border blinks.
		ButtonStatusView status = (ButtonStatusView) main.findViewById(R.id.song_1_status);
		// The text starts as "0fps", so a different text means the loop has written a reading; the
		// number left after stripping "fps" must then be positive.
		assertTrue(AppDriver.idleUntil(() -> !fps.getText().toString().equals("0fps")));
		assertTrue(Float.parseFloat(fps.getText().toString().replace("fps", "")) > 0);
		assertBlinks(status);

		// After onPause, a frame is captured and 700 ms pass, so a thread still running would have
		// time to draw. The render thread must then be gone and the status must draw the same
		// pixels as before.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		Bitmap paused = drawn(status);
		Thread.sleep(700);
		AppDriver.idle();
		assertFalse(renderThreadRuns(main));
		assertTrue(paused.sameAs(drawn(status)));

		// onResume must start a RenderLoopThread for this same activity, and the blink must start
		// again.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertTrue(renderThreadRuns(main));
		assertBlinks(status);
	}

	@Test
	public void withNoSongTheWheelIsDrawnRoundTheViewCentreAndTheTimeShowsABareDash() throws Exception {
		main = AppDriver.startToMainScreen();
		JogWheel wheel = (JogWheel) main.findViewById(R.id.song_1_volume_jog_wheel);
		SurfaceTextView time = (SurfaceTextView) main.findViewById(R.id.song_1_text_position);
		// Waits for the render loop to set the empty deck's time text to a bare dash before the
		// wheel is drawn.
		assertTrue(AppDriver.idleUntil(() -> "-".equals(time.getText())));

		// The wheel is wider than high: its rings and its indicator dot (at the top) still share
		// the view's centre.
		Bitmap drawn = drawn(wheel);
		// The scan finds the bounding box of every pixel with any alpha, and the mean x of the
		// pixels that exactly match outer_dot_centre.
		int w = drawn.getWidth(), h = drawn.getHeight(), left = w, right = 0, top = h, bottom = 0, dots = 0;
		float dotX = 0;
		int dotColour = main.getResources().getColor(R.color.outer_dot_centre);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int pixel = drawn.getPixel(x, y);
				if (Color.alpha(pixel) > 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
				if (pixel == dotColour) {
					dots++;
					dotX += x;
				}
			}
		}
		assertTrue(w + "x" + h, w > h);
		// The right and bottom edges are inclusive, so +1 makes the box centre exact. For example,
		// with w = 200, a box from 20 to 179 gives (20 + 179 + 1) / 2 = 100 = w / 2.
		assertEquals(w / 2f, (left + right + 1) / 2f, 1.5f);
		assertEquals(h / 2f, (top + bottom + 1) / 2f, 1.5f);
		assertTrue(dots > 0);
		assertEquals(w / 2f, dotX / dots, 1.5f);

		// Laid out after the first frame, the display keeps the dash.
		SurfaceTextView dash = new SurfaceTextView(main);
		dash.layout(0, 0, time.getWidth(), time.getHeight());
		dash.setText("-");
		assertTrue(drawn(dash).sameAs(drawn(time)));
	}

	@Test
	public void backAsksToExitNoStaysAndYesShutsTheAppDown() {
		AppDriver.registerMediaStore();
		// Goes through the full startup path instead of startToMainScreen, so the startup activity
		// is at hand for returnResult at the end.
		Activity startup = AppDriver.launch(StartupActivity.class, null);
		main = AppDriver.pressContinue(startup, AppDriver.startNext(startup));
		ApolloApplication app = (ApolloApplication) main.getApplication();
		AppDriver.loadSong(main, 1, "1");
		SongPlayer deck = app.getSongManager().players[0];

		// Answering No leaves the activity running, the app state at 6 and the deck's player
		// loaded.
		main.onBackPressed();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		assertEquals(6, app.getState());
		assertNotNull(deck.player);

		// Answering Yes must set the state to 8, drop the song manager and clear the player. deck
		// was fetched before the exit, so it still refers to the old SongPlayer.
		main.onBackPressed();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(8, app.getState());
		assertNull(app.getSongManager());
		assertNull(deck.player);
		assertTrue(main.isFinishing());

		// Once main's result is passed back, startup must finish without starting any further
		// activity.
		AppDriver.returnResult(startup, main);
		assertTrue(startup.isFinishing());
		assertNull(shadowOf(startup).getNextStartedActivityForResult());
	}

	@Test
	public void tempoSliderSnapsNearTheCentreAndStepsByOneWithinItsRange() {
		main = AppDriver.startToMainScreen();
		AppDriver.loadSong(main, 1, "1");
		View cd = main.findViewById(R.id.song_1_button_select_tempo_view);
		// The cd toggle is pressed near its corner to bring up the tempo panel, which holds the
		// slider, the centre mark and the step buttons.
		press(cd, 1, 1);
		TempoSlider slider = (TempoSlider) main.findViewById(R.id.pitch_channel_seekbar_1);
		View centre = main.findViewById(R.id.song_1_tempo_panel).findViewById(R.id.center);
		View up = main.findViewById(R.id.song_1_button_increase_tempo);
		View down = main.findViewById(R.id.song_1_button_decrease_tempo);
		int centreColour = main.getResources().getColor(R.color.tempo_centre);
		int offColour = main.getResources().getColor(R.color.ui2);

		// Each pair is the value touched and the progress expected. Values 77 and 83 snap to 80,
		// while 76 and 84 are kept, so the snap reaches three steps either side of the centre.
		int[][] touches = { { 77, 80 }, { 83, 80 }, { 76, 76 }, { 84, 84 } };
		for (int[] touch : touches) {
			// The slider's 0..160 range runs bottom to top, so value v maps to y = height * (160 -
			// v + 0.5) / 160, and the 0.5 aims at the middle of the step. For example, with a
			// height of 320, v = 77 gives 320 * 83.5 / 160 = 167.
			press(slider, 1, slider.getHeight() * (160 - touch[0] + 0.5f) / 160f);
			assertEquals(touch[1], slider.getProgress());
			int colour = ((ColorDrawable) centre.getBackground()).getColor();
			// The centre mark takes tempo_centre only while progress is exactly 80, and ui2
			// otherwise.
			assertEquals(touch[1] == 80 ? centreColour : offColour, colour);
		}
		// Starting from 84, one up gives 85 and two downs give 83: each button press moves one
		// step.
		up.performClick();
		assertEquals(85, slider.getProgress());
		down.performClick();
		down.performClick();
		assertEquals(83, slider.getProgress());

		// A touch at the top sets 160 and up keeps it there. A touch at the bottom sets 0 and down
		// keeps it there, so the buttons stay within the range.
		press(slider, 1, 0);
		up.performClick();
		assertEquals(160, slider.getProgress());
		press(slider, 1, slider.getHeight());
		down.performClick();
		assertEquals(0, slider.getProgress());
	}

	@Test
	public void crossfaderKeepsEachDeckFullOverItsOwnHalfAndTheFaderSetsTheVolume() {
		main = AppDriver.startToMainScreen();
		SongPlayer[] players = ((ApolloApplication) main.getApplication()).getSongManager().players;
		SeekBar crossfader = (SeekBar) main.findViewById(R.id.crossfade);

		// progress, deck one's and deck two's crossfader volume
		float[][] rows = { { 30, 1f, 0.6f }, { 50, 1f, 1f }, { 70, 0.6f, 1f }, { 0, 1f, 0f }, { 100, 0f, 1f } };
		for (float[] row : rows) {
			crossfader.setProgress((int) row[0]);
			assertEquals(row[1], players[0].settings.pan, 0.0001f);
			assertEquals(row[2], players[1].settings.pan, 0.0001f);
		}

		VerticalSeekBar fader = (VerticalSeekBar) main.findViewById(R.id.song_2_volume_panel)
				.findViewById(R.id.channel_fader_seekbar);
		// The fader's progress divided by 100 becomes deck two's volume, so 65 gives 0.65.
		fader.setProgressClamped(65);
		assertEquals(0.65f, players[1].settings.volume, 0.0001f);
	}

	@Test
	public void seekRelativeMovesFromThePositionAndStaysWithinTheTrack() {
		main = AppDriver.startToMainScreen();
		AppDriver.loadSong(main, 2, "2");
		SongPlayer deck = ((ApolloApplication) main.getApplication()).getSongManager().players[1];
		int length = deck.player.getDurationInFrames();

		// The first argument 1 addresses players[1], the deck loaded as number 2. Offsets add up
		// from the current position (100 + 50 = 150), and results are clamped to 0 and to the
		// track's length in frames.
		main.seekRelative(1, 100);
		main.seekRelative(1, 50);
		assertEquals(150, deck.player.getPositionInFrames());
		main.seekRelative(1, -8000);
		assertEquals(0, deck.player.getPositionInFrames());
		main.seekRelative(1, length + 1);
		assertEquals(length, deck.player.getPositionInFrames());
	}

	/**
	 * The up event reuses the down's time and comes 50 ms later, so the two form one gesture. The
	 * idle afterwards lets any click the view posts run before the test asserts.
	 */
	private static void press(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.idle();
	}

	/**
	 * Hidden views must be GONE, not just INVISIBLE, so they also take no room in the layout.
	 */
	private static void assertShown(View[] shown, View[] gone) {
		for (View view : shown) {
			assertEquals(View.VISIBLE, view.getVisibility());
		}
		for (View view : gone) {
			assertEquals(View.GONE, view.getVisibility());
		}
	}

	/**
	 * Keeps idling until a fresh draw differs from the first one. It fails only if
	 * AppDriver.idleUntil gives up.
	 */
	private static void assertBlinks(ButtonStatusView status) throws InterruptedException {
		Bitmap first = drawn(status);
		assertTrue(AppDriver.idleUntil(() -> !first.sameAs(drawn(status))));
	}

	/**
	 * Renders through drawContent onto an ARGB_8888 bitmap of the view's size, so the test can
	 * read pixels without going through the surface.
	 */
	private static Bitmap drawn(UpdatingSurfaceViewBase view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.drawContent(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Only live threads appear in Thread.getAllStackTraces, so a loop thread that has ended no
	 * longer counts. Matching on activity ignores loops that belong to activities from other
	 * tests.
	 */
	private static boolean renderThreadRuns(MainScreenActivity main) {
		return Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t instanceof RenderLoopThread && ((RenderLoopThread) t).activity == main);
	}
}
