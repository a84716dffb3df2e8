/*
 * Broadcast receiver bound to one SongManager. On a phone-state broadcast whose state extra is
 * ringing, it pauses all playback, and it ignores every other state.
 */
package alsavan.apollo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import alsavan.apollo.playback.SongManager;

/** Pauses both decks when a call comes in. */
public final class TelephonyReceiver extends BroadcastReceiver {

	private final SongManager songManager;

	public TelephonyReceiver(SongManager songManager) {
		this.songManager = songManager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		// The constant comes first in the equals call, so a broadcast with no state extra (null)
		// falls through without pausing.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {
			songManager.pauseAll();
		}
	}
}
