/*
 * Stand-in for the Play store's in-app billing service, which cannot be had here. Nothing is
 * owned and every purchase answers unpaid (RESULT_CANCELED), always. Only test code calls
 * setPaid; the app never does.
 */
package billingstub;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PlayStore {

	private static boolean paid;
	private static final Set<String> owned = new HashSet<String>();

	private PlayStore() {
	}

	/** Test code only: purchases answer paid from now on (true), or unpaid with nothing owned. */
	public static synchronized void setPaid(boolean p) {
		paid = p;
		if (!p) {
			owned.clear();
		}
	}

	/** Binds the billing service; it is always there. */
	public static boolean connect(Context context) {
		return context != null;
	}

	/** The product ids the store holds as bought. */
	public static synchronized List<String> getOwned() {
		return new ArrayList<String>(owned);
	}

	/**
	 * Answers a purchase at once with the result code its purchase screen would hand back:
	 * RESULT_OK once bought, RESULT_CANCELED when not paid.
	 */
	public static synchronized int buy(String productId) {
		if (!paid) {
			return Activity.RESULT_CANCELED;
		}
		owned.add(productId);
		return Activity.RESULT_OK;
	}
}
