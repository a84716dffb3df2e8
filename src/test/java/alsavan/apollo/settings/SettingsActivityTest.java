/*
 * Robolectric tests that start the main screen through AppDriver, open the settings screen over it
 * and check what its choices, links and tutorial button do. Each test keeps the main activity in
 * main so tearDown can stop it after every test. Drawing checks render a surface view into an
 * offscreen ARGB bitmap through drawContent, then compare bitmaps or count pixels of one alpha;
 * native graphics mode makes those pixels real.
 */
package alsavan.apollo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.AppDriver;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;
import alsavan.apollo.controls.JogWheel;
import alsavan.apollo.controls.SurfaceTextView;
import alsavan.apollo.controls.UpdatingSurfaceViewBase;

/**
 * The settings tab, started as its tab would start it, over a running main screen: the choices,
 * their effect on the main screen, the links and the tutorial.
 */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SettingsActivityTest {

	private MainScreenActivity main;

	@After
	public void tearDown() {
		AppDriver.stop(main);
	}

	@Test
	public void logoButtonAndMenuKeyOpenSettingsAndPurchases() {
		main = AppDriver.startToMainScreen();
		String host = SettingsAndPurchasesTabHostActivity.class.getName();

		// Robolectric's getNextStartedActivity removes the intent it returns, so the second check
		// sees only what the menu key started.
		main.findViewById(R.id.logo).performClick();
		assertEquals(host, shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		View window = main.getWindow().getDecorView();
		// A full press, down then up, is sent so the check holds whichever of the two the main
		// screen reacts to.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(host, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void choicesShowTheSavedValuesAndTakeEffectAtOnce() throws Exception {
		main = AppDriver.startToMainScreen();
		// Set before the songs load so the settings screen has a non-default value to show as
		// checked.
		AppSettings.setSplitOutput(main, true);
		AppDriver.loadSong(main, 1, "1");
		AppDriver.loadSong(main, 2, "2");
		View waveform = main.findViewById(R.id.waveform_temp1);
		SurfaceTextView time = (SurfaceTextView) main.findViewById(R.id.song_1_text_position);
		// Overlay pixels are recognised by the alpha of the wave_overlay color; a nonzero count
		// means the dual waveform overlay is drawn.
		int overlayAlpha = Color.alpha(main.getResources().getColor(R.color.wave_overlay));
		assertTrue(AppDriver.idleUntil(() -> count(waveform, overlayAlpha) > 0));
		// A leading "-" on the position text marks time remaining.
		assertTrue(time.getText().startsWith("-"));

		SettingsActivity settings = AppDriver.launch(SettingsActivity.class, null);
		assertChecked(settings, R.id.album_art_radio_group, R.id.album_art_on_radio);
		assertChecked(settings, R.id.song_time_display_radio_group, R.id.display_time_remaining_radio);
		assertChecked(settings, R.id.split_output_radio_group, R.id.split_output_on_radio);
		assertChecked(settings, R.id.dual_waveform_radio_group, R.id.dual_waveform_on_radio);

		// No save step follows, so each click must store and apply its choice on its own.
		settings.findViewById(R.id.display_time_passed_radio).performClick();
		settings.findViewById(R.id.split_output_off_radio).performClick();
		settings.findViewById(R.id.dual_waveform_off_radio).performClick();
		assertTrue(AppDriver.idleUntil(() -> !time.getText().startsWith("-")));
		assertEquals(0, count(waveform, overlayAlpha));

		// Reloading from storage shows the choices were saved, not only held in memory; album art
		// was not touched and stays on.
		AppSettings.loadSettings(main);
		assertFalse(AppSettings.isTimeRemainingOn());
		assertFalse(AppSettings.isSplitOutput());
		assertFalse(AppSettings.isDualWaveformOn());
		assertTrue(AppSettings.isAlbumArtOn());
	}

	@Test
	public void changedAlbumArtRebuildsTheMainScreenOnResumeWithTheSlipmatOnTheWheel() throws Exception {
		main = AppDriver.startToMainScreen();
		// Delivers a result as if an activity started with request code 1 returned song "1" with
		// an album art file, giving the wheel art to draw.
		shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_id", "1")
				.putExtra("album_art", new File("stubs/media/night_ferry.png").getAbsolutePath()));
		AppDriver.idle();
		JogWheel wheel = (JogWheel) main.findViewById(R.id.song_1_volume_jog_wheel);
		Bitmap withArt = drawn(wheel);

		AppDriver.launch(SettingsActivity.class, null).findViewById(R.id.album_art_off_radio).performClick();
		assertTrue(AppSettings.isChanged());
		// Pausing and resuming the main screen mirrors returning from settings; a changed setting
		// makes the resume rebuild the screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		AppDriver.idle();

		// The flag is cleared by that rebuild, so a later resume does not rebuild again.
		assertFalse(AppSettings.isChanged());
		JogWheel rebuilt = (JogWheel) main.findViewById(R.id.song_1_volume_jog_wheel);
		// A different wheel object proves the views were inflated anew rather than just redrawn.
		assertNotSame(wheel, rebuilt);
		assertEquals("Tide Line", ((TextView) main.findViewById(R.id.song_1_title)).getText().toString());
		// With album art off the rebuilt wheel draws the slipmat, so its pixels differ from the
		// wheel drawn with art.
		assertFalse(withArt.sameAs(drawn(rebuilt)));
	}

	@Test
	public void linksOpenTheirAddresses() {
		main = AppDriver.startToMainScreen();
		SettingsActivity settings = AppDriver.launch(SettingsActivity.class, null);
		// Each pair holds a link view id and the URI its click must open with ACTION_VIEW.
		Object[][] links = { { R.id.about_link, "http://www.mixdeck.example" },
				{ R.id.support_link, "mailto:support@mixdeck.example" },
				{ R.id.facebook_link, "http://www.facebook.com/mixdeck" },
				{ R.id.twitter_link, "https://twitter.com/mixdeck" } };
		for (Object[] link : links) {
			settings.findViewById((Integer) link[0]).performClick();
			// Taking the intent after each click ties every check to its own link.
			Intent opened = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(Uri.parse((String) link[1]), opened.getData());
		}
	}

	@Test
	public void tutorialButtonOpensTheTutorialAndItsOkClosesIt() {
		main = AppDriver.startToMainScreen();
		SettingsActivity settings = AppDriver.launch(SettingsActivity.class, null);
		withText(settings, R.string.tutorial).performClick();
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());

		// Started with the captured intent, so the tutorial opens as the settings screen would
		// open it.
		TutorialActivity tutorial = AppDriver.launch(TutorialActivity.class, opened);
		withText(tutorial, R.string.ok).performClick();
		assertTrue(tutorial.isFinishing());
	}

	private static void assertChecked(Activity settings, int group, int radio) {
		assertEquals(radio, ((RadioGroup) settings.findViewById(group)).getCheckedRadioButtonId());
	}

	/**
	 * Finds the first view in the window showing the given string; with no match get(0) throws and
	 * the test fails.
	 */
	private static View withText(Activity activity, int text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
				View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	private static Bitmap drawn(UpdatingSurfaceViewBase view) {
		// Uses the view's laid-out size; a view of zero width or height would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.drawContent(new Canvas(bitmap));
		return bitmap;
	}

	/** Counts the pixels the view draws with the given alpha. */
	private static int count(View view, int alpha) {
		// The cast requires an UpdatingSurfaceViewBase; any other view throws ClassCastException.
		Bitmap bitmap = drawn((UpdatingSurfaceViewBase) view);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Color.alpha takes the top byte of each ARGB pixel, and only exact matches are counted,
		// so a pixel of alpha 127 does not count toward 128.
		return (int) Arrays.stream(pixels).filter(c -> Color.alpha(c) == alpha).count();
	}
}
