package alsavan.apollo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import alsavan.apollo.controls.UpdatingSurfaceViewBase;
import alsavan.apollo.musiclibrary.LibraryState;
import alsavan.apollo.musiclibrary.MediaInfoStore;
import mediastore.MediaStoreProvider;

/**
 * Plays the part of Android's activity manager for the start and the tests: Robolectric starts no
 * activity that the app starts, so this builds the next one from its intent and hands its result
 * back to the caller.
 */
public final class AppDriver {

	private AppDriver() {
	}

	/** Registers the MediaStore stand-in; call before the app starts. */
	public static void registerMediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
	}

	/** Starts the app on a first run, as a user does, and returns the main screen. */
	public static MainScreenActivity startToMainScreen() {
		registerMediaStore();
		Activity startup = launch(StartupActivity.class, null);
		return pressContinue(startup, startNext(startup));
	}

	/** Presses the welcome screen's Continue and returns the main screen that startup opens. */
	public static MainScreenActivity pressContinue(Activity startup, Activity welcome) {
		welcome.findViewById(R.id.welcome_continue).performClick();
		returnResult(startup, welcome);
		return (MainScreenActivity) startNext(startup);
	}

	/** Waits for the library's background load to end, then runs what it posted. */
	public static void waitForLibrary(Activity activity) throws InterruptedException {
		MediaInfoStore store = ((ApolloApplication) activity.getApplication()).getMediaInfoStore();
		for (int i = 0; i < 200 && store.getState() != LibraryState.LOADED; i++) {
			Thread.sleep(25);
		}
		idle();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Creates the activity that the caller last started for a result. */
	public static Activity startNext(Activity caller) {
		ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		if (next == null) {
			return null;
		}
		try {
			Class<?> type = Class.forName(next.intent.getComponent().getClassName());
			return launch(type.asSubclass(Activity.class), next.intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hands a finished activity's result back to the activity that started it. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/**
	 * Robolectric runs no lifecycle by itself: pauses the main screen (render loop, blink timer)
	 * and shuts the app down (players released).
	 */
	public static void stop(MainScreenActivity main) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		((ApolloApplication) main.getApplication()).shutdown();
	}

	/** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
	public static void answerLatestDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a PNG of the activity's window. Surface views get no surface here, so their own
	 * drawing is run on a bitmap and laid where the view stands.
	 */
	public static File screenshot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		drawSurfaces(root, canvas);
		File file = new File("target/screenshots", name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsoluteFile();
	}

	private static void drawSurfaces(View view, Canvas canvas) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof UpdatingSurfaceViewBase && view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap content = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			((UpdatingSurfaceViewBase) view).drawContent(new Canvas(content));
			int[] at = new int[2];
			view.getLocationInWindow(at);
			canvas.drawBitmap(content, at[0], at[1], null);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				drawSurfaces(group.getChildAt(i), canvas);
			}
		}
	}

	/** Loads a song onto deck 1 or 2 as the music library's result does (request code 1 or 2). */
	public static void loadSong(MainScreenActivity main, int deck, String id) {
		shadowOf(main).callOnActivityResult(deck, Activity.RESULT_OK, new Intent().putExtra("_id", id));
		idle();
	}

	/**
	 * Runs what reaches the main looper (render frames, timer posts, tasks' results) until the
	 * condition holds, for up to 5 s; returns whether it holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		return condition.getAsBoolean();
	}
}
