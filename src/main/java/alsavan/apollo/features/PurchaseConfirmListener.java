/*
 * Listener for the positive button of BillingManager's purchase dialogs. It keeps the activity and
 * product that the dialog was built with and hands both to purchase when the button is pressed.
 */
package alsavan.apollo.features;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Yes button of the purchase dialogs: starts the purchase.
 */
final class PurchaseConfirmListener implements DialogInterface.OnClickListener {
	private final BillingManager billing;
	private final Activity activity;
	private final Product product;

	PurchaseConfirmListener(BillingManager billing, Activity activity, Product product) {
		this.billing = billing;
		this.activity = activity;
		this.product = product;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		billing.purchase(activity, product);
	}
}
