/*
 * Mutable playlist record with public id and name strings.
 */
package alsavan.apollo.musiclibrary;

public final class PlaylistEntry {
	public String id;
	public String name;
}
