package alsavan.apollo.features;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import alsavan.apollo.R;
import billingstub.PlayStore;

/**
 * Asks the store which products are owned and buys them. The owned state is only what the store
 * last said.
 */
public final class BillingManager {

	// Song loading uses request codes 1 and 2.
	private static final int REQUEST_CODE = 10001;

	private final Context context;
	private final Set<String> owned = new HashSet<String>();
	private final List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
	private boolean connected;

	public BillingManager(Context appContext) {
		context = appContext;
		connect(appContext);
	}

	private void connect(Context ctx) {
		connected = PlayStore.connect(ctx);
		owned.clear();
		if (connected) {
			owned.addAll(PlayStore.getOwned());
		}
	}

	public final boolean isOwned(Product product) {
		return owned.contains(product.id);
	}

	public final boolean isBillingAvailable(Context ctx) {
		return connected;
	}

	public final void setUp(Activity activity) {
		connect(activity);
		for (RefreshListener listener : refreshListeners) {
			listener.refresh();
		}
	}

	public final void addRefreshListener(RefreshListener listener) {
		if (!refreshListeners.contains(listener)) {
			refreshListeners.add(listener);
		}
	}

	public final void removeRefreshListener(RefreshListener listener) {
		refreshListeners.remove(listener);
	}

	/**
	 * Takes only a purchase's answer (REQUEST_CODE). A bought product is asked of the store again.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			connect(context);
		}
		return true;
	}

	/** Offers the V1 upgrade once the trial is over. */
	public final void showInAppOptionDialog(Activity activity) {
		showPurchaseDialog(activity, R.string.trial_over, Product.V1_UPGRADE);
	}

	public final void showUpgradeConfirmDialog(Activity activity, Product product) {
		showPurchaseDialog(activity, R.string.upgrade_confirm_text, product);
	}

	private void showPurchaseDialog(Activity activity, int message, Product product) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, new PurchaseConfirmListener(this, activity, product));
		builder.setNegativeButton(R.string.no, null);
		builder.create().show();
	}

	/**
	 * The store answers at once, with the result its purchase screen would hand to the activity's
	 * onActivityResult; a screen that lists purchases is refreshed as its onActivityResult would.
	 */
	final void purchase(Activity activity, Product product) {
		handleActivityResult(REQUEST_CODE, PlayStore.buy(product.id), null);
		if (activity instanceof RefreshListener) {
			((RefreshListener) activity).refresh();
		}
	}
}
