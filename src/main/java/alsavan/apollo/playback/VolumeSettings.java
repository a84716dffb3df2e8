/*
 * Per-deck mix state applied by SongPlayer, starting unmuted at DEFAULT_VOLUME with pan and
 * position 0.
 */
package alsavan.apollo.playback;

public final class VolumeSettings {
    public boolean muted;

    public float pan;

    public float volume;

    public int position;

    public static float DEFAULT_VOLUME = 0.7f;

    public VolumeSettings() {
	muted = false;
	pan = 0.0f;
	volume = DEFAULT_VOLUME;
	position = 0;
    }
}
