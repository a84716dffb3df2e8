/*
 * Mutable album record with public string fields, any of which may be null.
 */
package alsavan.apollo.musiclibrary;

public final class AlbumEntry {
	public String id;
	public String title;
	public String artist;
	public String albumId;
	public String albumArt;
}
