package alsavan.apollo.playback;

/**
 * Holds information about the current track.
 * 
 */
public final class TrackInfo {
    /** Artist name */
    public String artist;

    /** Track title */
    public String title;

    /** File path */
    public String path;

    /** Album */
    public String album;

    /** Track number */
    public int track;

    /** Album art path */
    public String albumArt;

    public TrackInfo() {
	// Artist defaults to a dash; the other fields start empty, never null.
	artist = "-";
	title = "";
	path = "";
	album = "";
    }
}
