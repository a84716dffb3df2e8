/*
 * Mutable artist record with public id and name strings.
 */
package alsavan.apollo.musiclibrary;

public final class ArtistEntry {
	public String id;
	public String name;
}
