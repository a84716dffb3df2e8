/*
 * Tests buying the V1 upgrade through BillingManager's confirm dialog, with PaidPlayStore's static
 * paid flag deciding how the store answers. The upgrade is owned only after a Yes answer while the
 * store is paid, and setUp asks the store again and notifies refresh listeners. The tests also
 * check the trial limit: after ten minutes the main screen shows its cover and offers the upgrade
 * on every resume until it is bought. A last test checks that owning the upgrade hides the library
 * screens' banners. buyUpgrade and resume are also used by UpgradeListTest.
 */
package alsavan.apollo.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.AppDriver;
import alsavan.apollo.ApolloApplication;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;
import alsavan.apollo.musiclibrary.MusicLibraryAlbumTrackActivity;
import alsavan.apollo.musiclibrary.MusicLibraryArtistTrackActivity;
import alsavan.apollo.musiclibrary.MusicLibraryPlaylistTrackActivity;
import billingstub.PaidPlayStore;

/** Buying the upgrade through the store, the trial limit, and the banners the upgrade removes. */
@RunWith(AlsavanTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = PaidPlayStore.class)
public class PurchaseTest {

	/**
	 * The paid flag is static, so it outlives a test; resetting it after every test makes each
	 * later test start with an unpaid store.
	 */
	@After
	public void storeUnpaid() {
		PaidPlayStore.setPaid(false);
	}

	/**
	 * Every activity reaches the same BillingManager through the application object, so a purchase
	 * made from one screen is seen by every other screen.
	 */
	static BillingManager billing(Activity activity) {
		return ((ApolloApplication) activity.getApplication()).getBillingManager();
	}

	/** The store answers paid (test only) and Yes in the upgrade dialog buys V1. */
	static void buyUpgrade(Activity activity) {
		// The flag must be set before the dialog is answered, because the store is asked when Yes
		// is pressed.
		PaidPlayStore.setPaid(true);
		billing(activity).showUpgradeConfirmDialog(activity, Product.V1_UPGRADE);
		AppDriver.idle();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void upgradeIsOwnedOnlyAfterYesAndAPaidAnswer() {
		MainScreenActivity main = AppDriver.startToMainScreen();
		BillingManager billing = billing(main);

		billing.showUpgradeConfirmDialog(main, Product.V1_UPGRADE);
		AppDriver.idle();
		// Yes while the store is still unpaid.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertFalse("unpaid", billing.isOwned(Product.V1_UPGRADE));

		PaidPlayStore.setPaid(true);
		billing.showUpgradeConfirmDialog(main, Product.V1_UPGRADE);
		AppDriver.idle();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse("No buys nothing", billing.isOwned(Product.V1_UPGRADE));
		// The same latest dialog is answered again, now with Yes, and this alone makes the upgrade
		// owned.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(billing.isOwned(Product.V1_UPGRADE));

		// The store no longer holds it: setUp asks again and tells the listeners.
		final int[] told = { 0 };
		// The counter is a one-element array so that the anonymous listener can increment it from
		// inside refresh().
		billing.addRefreshListener(new RefreshListener() {
			public void refresh() {
				told[0]++;
			}
		});
		PaidPlayStore.setPaid(false);
		billing.setUp(main);
		// One setUp call with an unpaid store notifies the listener exactly once and clears
		// ownership.
		assertEquals(1, told[0]);
		assertFalse(billing.isOwned(Product.V1_UPGRADE));
	}

	@Test
	public void pastTenMinutesTheMainScreenIsCoveredAndOffersTheUpgradeOnEveryResume() {
		MainScreenActivity main = AppDriver.startToMainScreen();
		View cover = main.findViewById(R.id.main_screen_black_hole);
		// Inside the trial the cover stays gone; the dialog count is taken after this resume so
		// the next checks count only trial dialogs.
		resume(main);
		assertEquals(View.GONE, cover.getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();

		// Ten minutes plus one second puts the clock just past the trial limit.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10).plusSeconds(1));
		resume(main);
		assertEquals(View.VISIBLE, cover.getVisibility());
		assertEquals(main.getString(R.string.trial_over),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Yes with an unpaid store buys nothing, so the cover remains at the next resume.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

		resume(main);
		assertEquals("unpaid: still covered", View.VISIBLE, cover.getVisibility());
		// Two more dialogs: one from the resume after the clock advance and one from this resume.
		assertEquals("offered on each resume", dialogs + 2, ShadowDialog.getShownDialogs().size());

		PaidPlayStore.setPaid(true);
		// This answers the dialog shown by the last resume, now with a paid store, which buys the
		// upgrade, so the next resume removes the cover.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		resume(main);
		assertEquals(View.GONE, cover.getVisibility());
	}

	@Test
	public void ownedUpgradeHidesTheLibraryBanners() {
		MainScreenActivity main = AppDriver.startToMainScreen();
		buyUpgrade(main);

		// The deck's open-file button starts the library, and startNext brings up that started
		// screen.
		main.findViewById(R.id.song_1_button_open_file).performClick();
		assertBannerGone(AppDriver.startNext(main));
		// The album, artist and playlist track screens are launched directly, each given an "_id"
		// extra of "1".
		Intent intent = new Intent().putExtra("_id", "1");
		assertBannerGone(AppDriver.launch(MusicLibraryAlbumTrackActivity.class, intent));
		assertBannerGone(AppDriver.launch(MusicLibraryArtistTrackActivity.class, intent));
		assertBannerGone(AppDriver.launch(MusicLibraryPlaylistTrackActivity.class, intent));
	}

	private static void assertBannerGone(Activity library) {
		// The screen's simple class name is the failure message, so a failure names the screen
		// that still shows its banner.
		assertEquals(library.getClass().getSimpleName(), View.GONE,
				library.findViewById(R.id.banner_ad_container).getVisibility());
	}

	/** Pauses and resumes the activity, as coming back from another screen does. */
	static void resume(Activity activity) {
		// Pause comes before resume so the activity goes through the same callbacks as it does
		// when returning from another screen, and the trial check runs again.
		new Instrumentation().callActivityOnPause(activity);
		new Instrumentation().callActivityOnResume(activity);
		AppDriver.idle();
	}
}
