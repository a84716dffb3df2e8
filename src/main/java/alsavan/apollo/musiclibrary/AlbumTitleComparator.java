/*
 * Compares album entries by title, ignoring case. A null entry, and then a null title, sorts
 * before a non-null one, and the first argument is checked before the second.
 */
package alsavan.apollo.musiclibrary;

import java.util.Comparator;

public final class AlbumTitleComparator implements Comparator {
	@Override
	public final int compare(final Object arg0, final Object arg1) {
		AlbumEntry entry0 = ((AlbumEntry)arg0);
		AlbumEntry entry1 = ((AlbumEntry)arg1);
		if (entry0 == null) {
			return -1;
		}
		if (entry1 == null) {
			return 1;
		}

		if (entry0.title == null) {
			return -1;
		}
		if (entry1.title == null) {
			return 1;
		}

		return entry0.title.compareToIgnoreCase(entry1.title);
	}
}
