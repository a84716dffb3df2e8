/*
 * Tests the rules behind the library load against the SQL-backed media provider, which
 * SqlMediaProvider re-registers empty before each test. isScanNeeded is checked across scanner
 * volume values and stored mime types. LibraryLoader is run directly on a new store, and the test
 * checks that it keeps only MP3 rows, orders songs by title and keeps one artist and one album per
 * id.
 */
package alsavan.apollo.musiclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alsavan.apollo.AlsavanTestRunner;

/** The rules the library load rests on: when to wait for the scanner, MP3s only, one entry per id. */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void emptyMediaStore() {
		SqlMediaProvider.register();
	}

	@Test
	public void loadWaitsOnlyWhileTheScannerRunsAndNoMp3IsStored() {
		SqlMediaProvider.scanner("internal");
		// With the internal volume scanning and no songs stored, no scan is needed.
		assertFalse(MediaInfoStore.isScanNeeded(context));
		SqlMediaProvider.scanner("external");
		assertTrue(MediaInfoStore.isScanNeeded(context));
		// An OGG row does not count as a stored MP3, so the answer stays true.
		SqlMediaProvider.song("Ogg", "A", 1, "B", 1, "audio/ogg");
		assertTrue(MediaInfoStore.isScanNeeded(context));
		SqlMediaProvider.scanner(null);
		// With the scanner value cleared and still no MP3 stored, a scan is still needed.
		assertTrue(MediaInfoStore.isScanNeeded(context));
		// The "audio/x-mpeg3" type counts as MP3, and one such row turns the answer false.
		SqlMediaProvider.song("Mp3", "A", 1, "B", 1, "audio/x-mpeg3");
		assertFalse(MediaInfoStore.isScanNeeded(context));
	}

	@Test
	public void loaderKeepsMp3sOnlyAndOneArtistAndAlbumPerId() {
		SqlMediaProvider.song("b", "Art A", 1, "X", 10, "audio/mpeg");
		// Artist id 1 and album id 10 repeat here under a second artist name; the loader keeps the
		// single name "Art A" for both.
		SqlMediaProvider.song("a", "Art A renamed", 1, "X", 10, "audio/mp3");
		SqlMediaProvider.song("c", "Art B", 2, "Y", 11, "audio/mpeg");
		SqlMediaProvider.song("d", "Art B", 3, "Y", 12, "audio/mpeg");
		// The OGG song is dropped, and with it artist 4 and album 13.
		SqlMediaProvider.song("e", "Art C", 4, "Z", 13, "audio/ogg");
		MediaInfoStore store = new MediaInfoStore();
		new LibraryLoader(store, context).run();

		List<String> loaded = new ArrayList<String>();
		for (Object song : store.getSongs()) {
			loaded.add(((TrackEntry) song).title);
		}
		for (Object artist : store.getArtists()) {
			loaded.add(((ArtistEntry) artist).id + ":" + ((ArtistEntry) artist).name);
		}
		for (Object album : store.getAlbums()) {
			loaded.add(((AlbumEntry) album).id + ":" + ((AlbumEntry) album).title + "/" + ((AlbumEntry) album).artist);
		}
		// Songs come back sorted a to d, although "b" was inserted first.
		assertEquals(Arrays.asList("a", "b", "c", "d", "1:Art A", "2:Art B", "3:Art B", "10:X/Art A", "11:Y/Art B",
				"12:Y/Art B"), loaded);
	}
}
