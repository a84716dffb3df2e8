/*
 * Runs StartupActivity under Robolectric with a registered media store and checks both routes out
 * of the first start. Continuing from the welcome activity reaches the main screen with first run
 * recorded, while backing out ends the app with first run still unset. The first test also exits
 * through the confirmation dialog and launches again in the same test, relying on the stored
 * first-run flag to skip the welcome screen.
 */
package alsavan.apollo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import alsavan.apollo.settings.AppSettings;
import alsavan.apollo.warmwelcome.google.WwActivity;

@RunWith(AlsavanTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartupTest {

	@Test
	public void firstRunShowsWelcomeThenMainAndLaterStartsGoStraightToMain() {
		AppDriver.registerMediaStore();
		Activity startup = AppDriver.launch(StartupActivity.class, null);
		Activity welcome = AppDriver.startNext(startup);
		assertTrue(welcome instanceof WwActivity);
		// Any EasyTracker log line containing label=max_memory counts, so the first start must
		// report the memory figure before the welcome screen is left.
		boolean memorySent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			memorySent |= item.msg.contains("label=max_memory");
		}
		assertTrue(memorySent);

		MainScreenActivity main = AppDriver.pressContinue(startup, welcome);
		assertTrue(AppSettings.isFirstRunCompleted());
		// Both decks must show the no_song_loaded title, because nothing has been loaded yet.
		assertEquals(6, ((ApolloApplication) main.getApplication()).getState());
		String noSong = main.getString(R.string.no_song_loaded);
		assertEquals(noSong, ((TextView) main.findViewById(R.id.song_1_title)).getText().toString());
		assertEquals(noSong, ((TextView) main.findViewById(R.id.song_2_title)).getText().toString());

		main.onBackPressed();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		// Handing main's result back to startup is what finishes startup after the exit.
		AppDriver.returnResult(startup, main);
		assertTrue(startup.isFinishing());

		// A second launch sees first run completed, so startup must go straight to the main
		// screen.
		Activity again = AppDriver.launch(StartupActivity.class, null);
		assertTrue(AppDriver.startNext(again) instanceof MainScreenActivity);
	}

	@Test
	public void backingOutOfTheWelcomeExits() {
		AppDriver.registerMediaStore();
		Activity startup = AppDriver.launch(StartupActivity.class, null);
		Activity welcome = AppDriver.startNext(startup);

		welcome.onBackPressed();
		AppDriver.returnResult(startup, welcome);

		assertTrue(startup.isFinishing());
		assertFalse(AppSettings.isFirstRunCompleted());
		// Backing out of the welcome screen must leave the app in state 10 and leave first run
		// unrecorded.
		assertEquals(10, ((ApolloApplication) startup.getApplication()).getState());
		// null means startup launched no next activity.
		assertNull(AppDriver.startNext(startup));
	}
}
