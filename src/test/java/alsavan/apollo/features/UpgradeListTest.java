/*
 * Tests the Upgrades list reached from the main screen's logo. Slipmat and skin cells show a check
 * mark only when owned, and clicking an unowned cell, the V1 link or the V1 box opens the upgrade
 * confirm dialog. After a purchase through PaidPlayStore every cell is marked and the box stays
 * ticked. A chosen slipmat or skin appears on the main screen at its next resume; the slipmat is
 * checked by drawing the jog wheel into a bitmap under native graphics, and the skin by resolving
 * a theme colour. The Bluetooth info and link dialogs and the splitter link, which start
 * ACTION_VIEW intents, are covered too, and the static paid flag is reset after each test.
 */
package alsavan.apollo.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.AppDriver;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;
import alsavan.apollo.controls.JogWheel;
import alsavan.apollo.settings.SettingsAndPurchasesTabHostActivity;
import billingstub.PaidPlayStore;

/** The Upgrades tab behind the logo button: slipmats, skins, the V1 upgrade and the links. */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = PaidPlayStore.class)
public class UpgradeListTest {

	@After
	public void storeUnpaid() {
		PaidPlayStore.setPaid(false);
	}

	@Test
	public void choicesNotOwnedAndTheV1BoxAndLinkStartThePurchase() {
		UpgradeListActivity upgrades = openUpgrades(AppDriver.startToMainScreen());
		// Before any purchase only the first cell of each row is marked: one of four slipmats and
		// one of two skins.
		assertMarked(upgrades, R.id.slipmat_container, true, false, false, false);
		assertMarked(upgrades, R.id.skin_container, true, false);
		CheckBox box = (CheckBox) upgrades.findViewById(R.id.check_box_v1_upgrade);

		// Each of the four clicks below must open its own confirm dialog, so the count must rise
		// by exactly four.
		int shown = ShadowDialog.getShownDialogs().size();
		cell(upgrades, R.id.slipmat_container, 1).performClick();
		cell(upgrades, R.id.skin_container, 1).performClick();
		upgrades.findViewById(R.id.v1_upgrade_link).performClick();
		box.performClick();
		AppDriver.idle();
		assertEquals(shown + 4, ShadowDialog.getShownDialogs().size());
		// The latest dialog is the one opened by the V1 box.
		assertEquals(upgrades.getString(R.string.upgrade_confirm_text),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		// Clicking the box opens the dialog but does not tick the box before the purchase.
		assertFalse(box.isChecked());

		PaidPlayStore.setPaid(true);
		// One Yes with a paid store buys V1, and that marks every slipmat and skin, so these
		// choices depend on V1 ownership.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(box.isChecked());
		assertMarked(upgrades, R.id.slipmat_container, true, true, true, true);
		assertMarked(upgrades, R.id.skin_container, true, true);
		box.performClick();
		// A click on the ticked box must not untick it.
		assertTrue("stays ticked once owned", box.isChecked());
	}

	@Test
	public void choosingAnOwnedSlipmatAndSkinRebuildsTheMainScreenWithThem() {
		MainScreenActivity main = AppDriver.startToMainScreen();
		PurchaseTest.buyUpgrade(main);
		UpgradeListActivity upgrades = openUpgrades(main);
		// The third slipmat cell; the pixel check below expects the slipmat_2 drawable.
		cell(upgrades, R.id.slipmat_container, 2).performClick();
		// The choice only shows on the main screen once the main screen is resumed.
		PurchaseTest.resume(main);
		JogWheel wheel = (JogWheel) main.findViewById(R.id.song_1_volume_jog_wheel);
		// The bitmap matches the wheel's size so drawContent paints the wheel at 1:1 scale.
		Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
		wheel.drawContent(new Canvas(drawn));
		Bitmap slipmat = BitmapFactory.decodeResource(main.getResources(), R.drawable.slipmat_2);
		// The slipmat image's centre pixel must equal the drawn wheel at 5/8 of its width and half
		// its height; for example, a wheel 200 px wide is sampled at x = 125.
		assertEquals(slipmat.getPixel(slipmat.getWidth() / 2, slipmat.getHeight() / 2),
				drawn.getPixel(wheel.getWidth() * 5 / 8, wheel.getHeight() / 2));

		cell(upgrades, R.id.skin_container, 1).performClick();
		PurchaseTest.resume(main);
		TypedValue idle = new TypedValue();
		// With resolveRefs true, idle.data holds the final colour value, not a reference to it.
		main.getTheme().resolveAttribute(R.attr.color_idle, idle, true);
		assertEquals(main.getResources().getColor(R.color.idle_light), idle.data);
	}

	@Test
	public void bluetoothAndSplitterButtonsShowTheirDialogsAndLinks() {
		UpgradeListActivity upgrades = openUpgrades(AppDriver.startToMainScreen());
		upgrades.findViewById(R.id.bt_info).performClick();
		AppDriver.idle();
		assertEquals(upgrades.getString(R.string.upgrades_bt_info_text),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		upgrades.findViewById(R.id.bt_link).performClick();
		AppDriver.idle();
		// The link dialog's positive button opens option 1's link and its negative button opens
		// option 2's.
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertViewed(upgrades, upgrades.getString(R.string.upgrades_bt_option_1_link));
		upgrades.findViewById(R.id.bt_link).performClick();
		AppDriver.idle();
		AppDriver.answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertViewed(upgrades, upgrades.getString(R.string.upgrades_bt_option_2_link));

		upgrades.findViewById(R.id.splitter_link).performClick();
		// The splitter link starts its view intent at once, with no dialog.
		assertEquals(Intent.ACTION_VIEW, shadowOf(upgrades).getNextStartedActivity().getAction());
	}

	/** The logo button opens settings and purchases; the Upgrades tab is started as the tab would. */
	private static UpgradeListActivity openUpgrades(MainScreenActivity main) {
		// Clicking the logo only records the settings tab host as started, so the Upgrades
		// activity is then launched directly, with no intent.
		main.findViewById(R.id.logo).performClick();
		assertEquals(SettingsAndPurchasesTabHostActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return AppDriver.launch(UpgradeListActivity.class, null);
	}

	private static View cell(Activity upgrades, int container, int index) {
		// Each cell is a child of the container, and the click target is that cell's overlay view.
		return ((ViewGroup) upgrades.findViewById(container)).getChildAt(index).findViewById(R.id.overlay);
	}

	private static void assertMarked(Activity upgrades, int container, boolean... owned) {
		ViewGroup cells = (ViewGroup) upgrades.findViewById(container);
		// The owned array must have one entry per cell, so adding a cell to a row breaks this
		// check until the test lists the new cell.
		assertEquals(owned.length, cells.getChildCount());
		for (int i = 0; i < owned.length; i++) {
			View mark = cells.getChildAt(i).findViewById(R.id.availability_check_mark);
			assertEquals("cell " + i, owned[i], mark.getVisibility() == View.VISIBLE);
		}
	}

	private static void assertViewed(Activity activity, String link) {
		// getNextStartedActivity takes the next started intent off the shadow's queue, so
		// successive calls check successive launches.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(link, intent.getDataString());
	}
}
