package alsavan.apollo.playback;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import alsavan.apollo.audio.Mp3PlayerWrapper;
import alsavan.apollo.audio.PlayerControls;
import alsavan.apollo.settings.AppSettings;

/**
 * Contains individual song-related attributes for use with the Player class.
 * 
 */

public final class SongPlayer {
    /** Handles playback and audio manipulation. */
    public PlayerControls player = null;

    /** Waveform data source (null values upon calling constructor!!) */
    public WaveformSource waveform;

    /** Track information associated with the loaded song. */
    public TrackInfo trackInfo = new TrackInfo();

    /** Settings RE: this song only. Used to set volume, pan and position. */
    public VolumeSettings settings = new VolumeSettings();

    /** List holding song timer callbacks. */
    private final List callbacks;

    /** Fade start milliseconds. */
    private long startTime;

    /** Base playback rate restored once fading ends. */
    private int baseRate;

    /** Denotes direction of fading. */
    private boolean forward;

    /** Channel name associated with the song. */
    public int channel;

    /** Denotes if the channel is in the process of fading. */
    private boolean fading;

    /**
     * @param channel Channel name to associate with the song.
     */
    public SongPlayer(int channel) {
	this.channel = channel;
	fading = false;
	// Base playback rate that fades return to; loadTrack resets it to 1000.
	baseRate = 1000;
	callbacks = new ArrayList();
    }

    /**
     * Notifies all listeners for this channel of change.
     */
    private void notifyCallbacks() {
	for (TickListener tickListener : (List<TickListener>) callbacks) {
	    tickListener.onTick();
	}
    }

    /**
     * Gets the playback position for this channel.
     * 
     * @return Playback position
     */
    public final double getPosition() {
	if (player != null) {
	    return player.getTimePassedInMs();
	}

	return 0.0;
    }

    /**
     * Sets the current channel volume.
     * 
     * @param volume The new volume ranging from 0.0f to 1.0f
     */
    public final void setVolume(float volume) {
	settings.volume = volume;

	if (player != null) {
	    // The setting is stored even without a player, so loadTrack applies it to the next one.
	    player.setChannelVolume(volume);
	}
    }

    /**
     * Sets the pitch for a channel.
     * 
     * @param rate The pitch (playback rate)
     */
    public final void setPlaybackRate(int rate) {
	if (player != null) {
	    player.setPlaybackRate(rate);
	    // The base rate changes only when a player exists.
	    this.baseRate = rate;
	}
    }

    /**
     * Updates the playback rate while fading.
     * 
     * @param nowMs The current time in milliseconds
     */
    public final void updateFade(long nowMs) {
	if (player != null) {
	    if (fading) {
		// The rate offset shrinks from 50 to 0 over 500 ms.
		double timeDelta = (nowMs - startTime) / 10.0;
		// The offset drops one step per 10 ms; e.g. 200 ms in gives 50 - 20 = 30, so a fade in
		// plays at 1030 from a base of 1000.
		int s = (int) (50.0 - timeDelta);

		if (s > 0) {
		    if (forward) {
			player.setPlaybackRate(baseRate + s);
		    } else {
			player.setPlaybackRate(baseRate - s);
		    }
		} else {
		    // Once the offset reaches zero the base rate is restored and later calls do nothing
		    // until startFade.
		    player.setPlaybackRate(baseRate);
		    fading = false;
		}
	    }
	}
    }

    /**
     * Initializes the player with the given track id.
     * 
     * @param activity Context to unmanaged a cursor with
     * @param id The id of the song to load
     */
    public final void loadTrack(Activity activity, String id) {
	// Load and decode the given song
	Cursor cursor = activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
		new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST }, "_id = ?", new String[] { id }, null);

	if (cursor != null) {
	    // Fields are read from the first row; the id is bound through the selection argument, not
	    // pasted into the query.
	    cursor.moveToFirst();
	    String songPath = cursor.getString(cursor.getColumnIndex("_data"));

	    // Load into a temp source
	    final Mp3PlayerWrapper m = new Mp3PlayerWrapper();
	    m.load(songPath, true);

	    // Apply saved output splitting
	    boolean splitOutput = AppSettings.isSplitOutput();
	    m.setSplitting(splitOutput);

	    // Create a temp track source
	    TrackInfo info = new TrackInfo();
	    info.artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
	    info.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
	    info.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

	    if (cursor != null) {
		activity.stopManagingCursor(cursor);
		cursor.close();
	    }

	    // Clear the old source
	    release();

	    // The old player is released only after the new one has loaded.
	    player = m;
	    trackInfo = info;

	    // Set volume, pan and position (if any)
	    setVolume(settings.volume);
	    setPan(settings.pan);
	    // A new track starts at frame 0 when reapplySettings seeks.
	    settings.position = 0;
	    baseRate = 1000;

	    // Load waveforms
	    waveform = new WaveformSource(channel);
	    waveform.loadFile(trackInfo.path);

	    notifyCallbacks();

	    return;
	}
    }

    /**
     * Adds a UI callback to this player.
     * 
     * @param callback The callback to add.
     */
    public final void addCallback(TickListener callback) {
	callbacks.add(callback);
    }

    /**
     * Starts channel fading.
     * 
     * @param fadeIn True for a fade in, false for a fade out
     */
    public final void startFade(boolean fadeIn) {
	// Wall-clock time; updateFade must be given times from the same clock.
	startTime = System.currentTimeMillis();
	fading = true;
	forward = fadeIn;
    }

    public final int getPlayState() {
	if (player != null) {
	    return player.getPlayState();
	}

	// -1 when no player is loaded.
	return -1;
    }

    /**
     * Sets the pan for a channel.
     * 
     * @param pan The new pan value
     */
    public final void setPan(float pan) {
	settings.pan = pan;

	if (player != null) {
	    player.setCrossfaderVolume(pan);
	}
    }

    /**
     * Removes a UI callback from this player.
     * 
     * @param callback The callback to remove
     */
    public final void removeCallback(TickListener callback) {
	callbacks.remove(callback);
    }

    /**
     * Apply the saved settings for this song.
     */
    public final void reapplySettings() {
	if (player != null) {
	    // Restore last position and force redraw
	    player.seekToFrame(settings.position);
	    syncWaveformPosition();
	}
    }

    /**
     * Releases the player for this song.
     */
    public final void release() {
	if (player != null) {
	    // With player null, every other method here does nothing until the next load.
	    player.stop();
	    player.unload();
	    player = null;
	}
    }

    /**
     * Starts playback of this song.
     */
    public final void play() {
	if (player != null) {
	    player.play();
	}
    }

    /**
     * Pauses playback of this song.
     */
    public final void pause() {
	if (player != null) {
	    player.pause();
	}
    }

    /**
     * Updates read range upon scrolling/zooming of the waveform player.
     */
    public final void syncWaveformPosition() {
	if (waveform != null) {
	    // Position in milliseconds times 10 becomes the zoom level; e.g. 1500 ms gives 15000, and
	    // 0 ms clears the read limits.
	    waveform.updateReadLimits(getPosition() * 10);
	}
    }
}
