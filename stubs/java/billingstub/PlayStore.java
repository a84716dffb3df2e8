/*
 * Stand-in for the Play store's in-app billing service, which cannot be had here. Nothing is
 * owned and every purchase answers unpaid (RESULT_CANCELED), always.
 */
package billingstub;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class PlayStore {

	private PlayStore() {
	}

	/** Binds the billing service; it is always there. */
	public static boolean connect(Context context) {
		return context != null;
	}

	/** The product ids the store holds as bought: none. */
	public static List<String> getOwned() {
		return new ArrayList<String>();
	}

	/** Answers a purchase at once with the result code its purchase screen hands back: unpaid. */
	public static int buy(String productId) {
		return Activity.RESULT_CANCELED;
	}
}
