/*
 * Owns exactly two SongPlayer decks and runs batch operations over both: waveform syncing,
 * pausing, output splitting, releasing players and tearing down waveform analysis. The constructor
 * gives both decks default volume and position 0, sets opposite pans, and registers a phone-state
 * receiver that is given this manager. That registration stays until unregisterPhoneReceiver is
 * called.
 */
package alsavan.apollo.playback;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import alsavan.apollo.TelephonyReceiver;

public final class SongManager {
    private static String TAG = "SongManager";

    public SongPlayer[] players;

    private TelephonyReceiver phoneStateReceiver;

    public SongManager(Context context) {
	initialize(context);
    }

    private void initialize(Context context) {
	players = new SongPlayer[2];

	for (int i = 0; i < 2; i++) {
	    players[i] = new SongPlayer(i);
	    players[i].settings.volume = VolumeSettings.DEFAULT_VOLUME;
	    players[i].settings.position = 0;
	}

	// Deck 0 starts at pan 1.0 and deck 1 at 0.0, and loadTrack passes these to the crossfader
	// through setPan.
	players[0].settings.pan = 1.0f;
	players[1].settings.pan = 0.0f;

	IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	phoneStateReceiver = new TelephonyReceiver(this);
	context.registerReceiver(phoneStateReceiver, filter);
    }

    public final void syncAll() {
	for (int i = 0; i < 2; i++) {
	    players[i].syncWaveformPosition();
	}
    }

    public final void releaseAll(Context context) {
	AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	for (int i = 0; i < 2; i++) {
	    players[i].release();
	}

	mAudioManager.unloadSoundEffects();
    }

    public final void setAllSplitting(boolean splitting) {
	for (int i = 0; i < 2; i++) {
	    SongPlayer songPlayer = players[i];
	    if (songPlayer.player != null) {
		songPlayer.player.setSplitting(splitting);
	    }
	}
    }

    public final void pauseAll() {
	for (int i = 0; i < 2; i++) {
	    players[i].pause();
	}
    }

    public final void unregisterPhoneReceiver(Context context) {
	try {
	    // Android throws IllegalArgumentException for a receiver that is not registered, so a
	    // repeated call is ignored.
	    context.unregisterReceiver(phoneStateReceiver);
	} catch (IllegalArgumentException e) {
	    // Do nothing upon failing to unregister this phone receiver
	}
    }

    public final void stopAll() {
	for (int i = 0; i < 2; i++) {
	    // Listeners are cleared first so a finishing task notifies no views, and decks without a
	    // waveform are skipped.
	    if (players[i].waveform != null) {
		players[i].waveform.clearListeners();
		players[i].waveform.cancelAnalysis();
		players[i].waveform = null;
	    }
	}
    }
}
