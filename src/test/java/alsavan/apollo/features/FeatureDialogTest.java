/*
 * Touches a deck's EQ view, loop view and sync buttons in turn on the main screen, and checks that
 * each touch opens exactly one more dialog with the feature-not-available message. Each button is
 * measured against the dialog count taken just before its own touch, so dialogs left from startup
 * or from earlier buttons do not affect the check.
 */
package alsavan.apollo.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.AppDriver;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;

@RunWith(AlsavanTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FeatureDialogTest {

	@Test
	public void effectFxAndSyncButtonsOpenTheFeatureDialog() {
		MainScreenActivity main = AppDriver.startToMainScreen();
		int[] buttons = { R.id.song_1_button_select_eq_view, R.id.song_1_button_select_loop_view,
				R.id.song_1_sync_button };
		for (int i = 0; i < buttons.length; i++) {
			int shown = ShadowDialog.getShownDialogs().size();
			// Only an ACTION_DOWN event is dispatched, with no ACTION_UP and no click, so the
			// dialog must appear on touch-down alone.
			main.findViewById(buttons[i]).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			AppDriver.idle();
			// One more dialog than before this touch proves this button opened it.
			assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
			assertEquals(main.getString(R.string.feature_not_available_text),
					shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}
	}
}
