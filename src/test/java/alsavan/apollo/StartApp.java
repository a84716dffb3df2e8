package alsavan.apollo;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (README): launches StartupActivity, goes through the welcome
 * screen to the main screen, exits, starts again straight to the main screen, and prints where
 * the screenshot of each screen shown was written.
 */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.registerMediaStore();

		Activity startup = AppDriver.launch(StartupActivity.class, null);
		Activity welcome = AppDriver.startNext(startup);
		show(welcome, "1-welcome");
		Activity main = AppDriver.pressContinue(startup, welcome);
		AppDriver.waitForLibrary(main);
		show(main, "2-main");

		main.onBackPressed();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.returnResult(startup, main);
		System.out.println("Exited; startup finished: " + startup.isFinishing());

		Activity again = AppDriver.launch(StartupActivity.class, null);
		Activity main2 = AppDriver.startNext(again);
		show(main2, "3-main-second-start");
	}

	private static void show(Activity activity, String name) throws Exception {
		System.out.println("Screen " + activity.getClass().getName() + ": " + AppDriver.screenshot(activity, name));
	}
}
