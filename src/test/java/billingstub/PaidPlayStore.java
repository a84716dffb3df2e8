package billingstub;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Test-only shadow of the store stand-in: answers paid while set, and keeps what was bought;
 * unpaid, the stand-in itself answers.
 */
@Implements(PlayStore.class)
public class PaidPlayStore {

	private static boolean paid;
	private static final Set<String> owned = new HashSet<String>();

	/** Purchases answer paid from now on (true), or unpaid with nothing owned. */
	public static void setPaid(boolean p) {
		paid = p;
		if (!p) {
			owned.clear();
		}
	}

	@Implementation
	protected static List<String> getOwned() {
		if (!paid) {
			return Shadow.directlyOn(PlayStore.class, "getOwned");
		}
		return new ArrayList<String>(owned);
	}

	@Implementation
	protected static int buy(String productId) {
		if (!paid) {
			return Shadow.directlyOn(PlayStore.class, "buy", ClassParameter.from(String.class, productId));
		}
		owned.add(productId);
		return Activity.RESULT_OK;
	}
}
