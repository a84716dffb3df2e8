/*
 * Mutable track record; its fields stay null when no media row matches.
 */
package alsavan.apollo.musiclibrary;

public final class TrackEntry {
	public String id;
	public String title;
	public String artist;
	public String albumId;
	public String album;
}
