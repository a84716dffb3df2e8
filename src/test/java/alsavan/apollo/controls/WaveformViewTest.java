package alsavan.apollo.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.function.IntPredicate;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.ApolloApplication;
import alsavan.apollo.AppDriver;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;
import alsavan.apollo.playback.SongPlayer;

/** A deck's waveform on the main screen: scrolling with the overlay, clicks, pinches and drags. */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WaveformViewTest {

	/** Where the view draws its playhead. */
	private static final int PLAYHEAD_X = 150;

	private MainScreenActivity main;

	@After
	public void tearDown() {
		AppDriver.stop(main);
	}

	@Test
	public void waveformScrollsUnderThePlayheadWithTheOtherDeckAsOverlay() throws Exception {
		main = AppDriver.startToMainScreen();
		SongPlayer deck = loadAndAnalyse(1, "1");
		loadAndAnalyse(2, "3");
		WaveformView view = (WaveformView) main.findViewById(R.id.waveform_temp1);
		int wave = main.getResources().getColor(R.color.wave);
		int overlayAlpha = Color.alpha(main.getResources().getColor(R.color.wave_overlay));

		// At the start the track begins at the playhead; the other deck is drawn under it.
		assertEquals(0, count(view, PLAYHEAD_X, c -> c == wave));
		assertTrue(count(view, view.getWidth(), c -> Color.alpha(c) == overlayAlpha) > 0);

		deck.play();
		assertTrue(AppDriver.idleUntil(() -> count(view, PLAYHEAD_X, c -> c == wave) > 0));
		assertTrue(count(view, view.getWidth(), c -> Color.alpha(c) == overlayAlpha) > 0);
	}

	@Test
	public void clickAndPinchStepTheLevelAndADragSeeksTheDeckWithoutClicking() throws Exception {
		main = AppDriver.startToMainScreen();
		SongPlayer deck = loadAndAnalyse(1, "1");
		WaveformView view = (WaveformView) main.findViewById(R.id.waveform_temp1);
		float y = view.getHeight() / 2f;

		// With its one level, a click wraps to level 0 and a pinch either way stays there.
		long t = gesture(view, 0, MotionEvent.ACTION_DOWN, 300, y);
		gesture(view, t, MotionEvent.ACTION_UP, 300, y);
		assertLevel(view, 0);
		pinch(view, 300, 400);
		assertEquals(400, view.lastSpan, 1);
		assertLevel(view, 0);
		pinch(view, 400, 300);
		assertEquals(300, view.lastSpan, 1);
		assertLevel(view, 0);
		assertEquals(0, deck.player.getPositionInFrames());

		// The first drag's first move stops the scrolling; every move after it seeks by a fiftieth
		// of its distance in frames, from where the deck stands.
		t = gesture(view, 0, MotionEvent.ACTION_DOWN, 400, y);
		gesture(view, t, MotionEvent.ACTION_MOVE, 380, y);
		assertFalse(view.scrolling);
		assertEquals(0, deck.player.getPositionInFrames());
		gesture(view, t, MotionEvent.ACTION_MOVE, 280, y);
		assertEquals(2, deck.player.getPositionInFrames());
		assertTrue(view.suppressClick);
		gesture(view, t, MotionEvent.ACTION_UP, 280, y);
		assertFalse(view.suppressClick);

		t = gesture(view, 0, MotionEvent.ACTION_DOWN, 400, y);
		gesture(view, t, MotionEvent.ACTION_MOVE, 150, y);
		assertEquals(7, deck.player.getPositionInFrames());
		gesture(view, t, MotionEvent.ACTION_MOVE, 650, y);
		gesture(view, t, MotionEvent.ACTION_UP, 650, y);
		assertEquals(0, deck.player.getPositionInFrames());
	}

	private SongPlayer loadAndAnalyse(int deckNumber, String id) throws InterruptedException {
		AppDriver.loadSong(main, deckNumber, id);
		SongPlayer deck = ((ApolloApplication) main.getApplication()).getSongManager()
				.players[deckNumber - 1];
		assertTrue(AppDriver.idleUntil(() -> deck.waveform.getBlockCount() > 0));
		return deck;
	}

	private static void assertLevel(WaveformView view, int level) {
		assertEquals(level, view.level);
		assertSame(view.source.getLevels(level), view.samples);
	}

	/** Counts the pixels left of x that the view draws in a colour that passes the test. */
	private static int count(WaveformView view, int x, IntPredicate colour) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.drawContent(new Canvas(bitmap));
		int[] pixels = new int[x * view.getHeight()];
		bitmap.getPixels(pixels, 0, x, 0, 0, x, view.getHeight());
		return (int) Arrays.stream(pixels).filter(colour).count();
	}

	/** Sends one event of the gesture that went down at downTime (0: a new one); returns that time. */
	private static long gesture(WaveformView view, long downTime, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		long down = downTime == 0 ? now : downTime;
		view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
		AppDriver.idle();
		return down;
	}

	/** Two fingers about the view's middle, spreading from one span to the other. */
	private static void pinch(WaveformView view, float fromSpan, float toSpan) {
		long down = SystemClock.uptimeMillis();
		float middle = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, middle - fromSpan / 2, y, 0));
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN | second, middle, fromSpan, y));
		for (int step = 1; step <= 4; step++) {
			float span = fromSpan + (toSpan - fromSpan) * step / 4;
			view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_MOVE, middle, span, y));
		}
		view.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP | second, middle, toSpan, y));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, middle - toSpan / 2, y, 0));
		AppDriver.idle();
	}

	private static MotionEvent twoFingers(long down, int action, float middle, float span, float y) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = middle + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = y;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1,
				0, 0, 0, 0);
	}
}
