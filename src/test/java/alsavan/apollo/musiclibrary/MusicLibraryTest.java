/*
 * Drives the music library the way a user does from the main screen's deck open buttons. The tests
 * check the loaded store and its analytics event, the four tabs and the banner refresh, and picks
 * from the songs, album, artist and playlist lists that load a song onto deck one or two. They
 * also check album-art loading, the empty-view texts while loading, while scanning and when
 * nothing is found, and the reopening of the last album and list position. Activities are launched
 * one at a time through AppDriver and Robolectric, so the helpers do the system's work by hand:
 * starting a tab from its intent, passing a tab's result back to the main screen, and idling the
 * main looper. LibraryNavigationState's static fields outlive a test and are reset before each
 * one, and background loading is awaited by polling.
 */
package alsavan.apollo.musiclibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Supplier;

import alsavan.apollo.AlsavanTestRunner;
import alsavan.apollo.ApolloApplication;
import alsavan.apollo.AppDriver;
import alsavan.apollo.MainScreenActivity;
import alsavan.apollo.R;
import alsavan.apollo.StartupActivity;
import alsavan.apollo.settings.AppSettings;

/** The music library's jobs, run as a user does from the main screen's deck open buttons. */
@RunWith(AlsavanTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MusicLibraryTest {

	/**
	 * A pick result must carry exactly these four extras.
	 */
	private static final HashSet<String> PICK_KEYS = new HashSet<String>(Arrays.asList("_id", "title", "artist", "album_art"));

	@Before
	public void clearNavigation() {
		// These static fields keep their values between tests, so each is reset to 0 or -1 to stop
		// one test's navigation from reopening a tab, album or list position in the next.
		LibraryNavigationState.currentTab = 0;
		LibraryNavigationState.pendingPosition = -1;
		LibraryNavigationState.selectedPlaylistPosition = -1;
		LibraryNavigationState.songsFirstPosition = 0;
	}

	@Test
	public void startLoadsSortedLibraryAndReportsItsSize() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		MediaInfoStore store = ((ApolloApplication) main.getApplication()).getMediaInfoStore();

		assertEquals(LibraryState.LOADED, store.getState());
		// Songs are sorted by title.
		assertEquals(Arrays.asList("Amber Signal", "Basement Echo", "Copper Wire", "Tide Line"), titles(store.getSongs()));
		assertEquals("The Low Orbit", ((ArtistEntry) store.getArtists().get(1)).name);
		AlbumEntry first = (AlbumEntry) store.getAlbums().get(0);
		assertEquals("Night Ferry / Harbour Lights", first.title + " / " + first.artist);
		// The load reports its size as an analytics event in the log under the EasyTracker tag,
		// here 4 songs.
		assertTrue(ShadowLog.getLogsForTag("EasyTracker").stream().anyMatch(log -> log.msg.equals(
				"event: {category=system, action=music_library, label=song_count, value=4}")));
	}

	@Test
	public void libraryHasFourTabsAndRefreshesItsBannerWhileShown() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		main.findViewById(R.id.song_1_button_open_file).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// Deck one's button starts the library for a result with request code 1.
		assertEquals(1, opened.requestCode);
		ActivityController<MusicLibraryTabHostActivity> library =
				Robolectric.buildActivity(MusicLibraryTabHostActivity.class, opened.intent).setup();
		AppDriver.idle();

		ShadowTabHost tabs = shadowOf(library.get().getTabHost());
		List<String> labels = new ArrayList<String>();
		for (String tag : new String[] {"songs", "playlists", "albums", "artists"}) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(tabs.getSpecByTag(tag));
			assertNotNull(tab.getIndicatorIcon());
			// Each tab is recorded as label:activity short class name, in tab order.
			labels.add(tab.getIndicatorLabel() + ":" + tab.getContentAsIntent().getComponent().getShortClassName());
		}
		assertEquals(Arrays.asList("Songs:.musiclibrary.MusicLibraryAllSongsActivity",
				"Playlists:.musiclibrary.MusicLibraryPlaylistsActivity", "Albums:.musiclibrary.MusicLibraryAlbumsActivity",
				"Artists:.musiclibrary.MusicLibraryArtistsActivity"), labels);

		assertEquals(View.VISIBLE, library.get().findViewById(R.id.banner_ad_container).getVisibility());
		MMAdView banner = library.get().findViewById(MMSDK.getDefaultAdId());
		int requests = banner.getAdRequestCount();
		// Fifteen seconds of main-looper time brings exactly one more ad request while the library
		// is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(requests + 1, banner.getAdRequestCount());
		// After the pause, thirty more seconds bring no further request, so the banner refreshes
		// only while the screen is shown.
		library.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(requests + 1, banner.getAdRequestCount());
	}

	@Test
	public void songPickedFromAllSongsLoadsOnDeckOne() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		Activity songs = openTab(library, "songs");
		ListView list = listOf(songs);

		assertEquals(Arrays.asList("Amber Signal", "Basement Echo", "Copper Wire", "Tide Line"), column(list, R.id.song_title));
		assertEquals(Arrays.asList("Harbour Lights", "The Low Orbit", "The Low Orbit", "Harbour Lights"), column(list, R.id.song_artist));
		// Art loads in the background; the two Night Ferry songs reach 240 px wide, while the rows
		// without art stay 48 px, as in albumArtOff.
		await(Arrays.asList(240, 48, 48, 240), () -> artWidths(list));

		Bundle picked = pick(songs, 0);
		// Row 0, "Amber Signal", carries _id "2".
		assertEquals("2", picked.getString("_id"));
		assertTrue(picked.getString("album_art").endsWith("night_ferry.png"));
		returnFromLibrary(main, library, songs);
		assertEquals("Amber Signal", ((TextView) main.findViewById(R.id.song_1_title)).getText().toString());
	}

	@Test
	public void albumArtOffStartsNoArtLoading() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		// The setting is switched off after the load and before the list is opened, so it is read
		// when rows are built.
		AppSettings.setAlbumArtOn(main, false);
		ListView list = listOf(openTab(openLibrary(main, R.id.song_1_button_open_file), "songs"));

		for (int i = 0; i < list.getChildCount(); i++) {
			// A null locationTask in each row's holder means no art loading was started for that
			// row.
			assertNull(((SongArtHolder) list.getChildAt(i).getTag()).locationTask);
		}
		assertEquals(Arrays.asList(48, 48, 48, 48), artWidths(list));
	}

	@Test
	public void albumTrackPickedLoadsOnDeckTwo() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_2_button_open_file);
		Activity albums = openTab(library, "albums");
		// The album rows reuse the song_title and song_artist views for the album name and its
		// artist.
		assertEquals(Arrays.asList("Night Ferry", "Static Bloom"), column(listOf(albums), R.id.song_title));
		assertEquals(Arrays.asList("Harbour Lights", "The Low Orbit"), column(listOf(albums), R.id.song_artist));

		Activity tracks = open(albums, 0);
		assertEquals("Harbour Lights", ((TextView) tracks.findViewById(R.id.artist_name)).getText().toString());
		assertEquals("Night Ferry", ((TextView) tracks.findViewById(R.id.album_name)).getText().toString());
		assertEquals(240, ((BitmapDrawable) ((ImageView) tracks.findViewById(R.id.album_art)).getDrawable()).getBitmap().getWidth());
		assertEquals(Arrays.asList("Amber Signal", "Tide Line"), column(listOf(tracks), R.id.song_title));

		// Row 1 is "Tide Line", and its pick carries exactly the four keys.
		assertEquals(PICK_KEYS, pick(tracks, 1).keySet());
		// The result travels in two steps: from the track list to the albums tab, then from the
		// tab to the main screen as the library's result.
		AppDriver.returnResult(albums, tracks);
		returnFromLibrary(main, library, albums);
		assertEquals("Tide Line", ((TextView) main.findViewById(R.id.song_2_title)).getText().toString());
	}

	@Test
	public void artistTrackPickedReturnsTheSong() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		Activity artists = openTab(library, "artists");
		assertEquals(Arrays.asList("Harbour Lights", "The Low Orbit"), column(listOf(artists), R.id.artist_name));

		Activity tracks = open(artists, 0);
		assertEquals(Arrays.asList("Amber Signal", "Tide Line"), column(listOf(tracks), R.id.song_title));
		assertEquals(Arrays.asList("Night Ferry", "Night Ferry"), column(listOf(tracks), R.id.album_name));
		await(Arrays.asList(240, 240), () -> artWidths(listOf(tracks)));

		Bundle picked = pick(tracks, 1);
		assertEquals(PICK_KEYS, picked.keySet());
		// "Tide Line" has _id "1" and the artist "Harbour Lights".
		assertEquals("1 Tide Line Harbour Lights", picked.getString("_id") + " " + picked.getString("title")
				+ " " + picked.getString("artist"));
		assertTrue(picked.getString("album_art").endsWith("night_ferry.png"));
	}

	@Test
	public void playlistTracksShowInPlayOrder() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		Activity playlists = openTab(library, "playlists");
		assertEquals(Arrays.asList("Warm Up"), column(listOf(playlists), R.id.playlist_name));

		Activity tracks = open(playlists, 0);
		// This order differs from title order, so the playlist's own play order is kept.
		assertEquals(Arrays.asList("Copper Wire", "Tide Line", "Amber Signal"), column(listOf(tracks), R.id.song_title));
		await(Arrays.asList(48, 240, 240), () -> artWidths(listOf(tracks)));

		// Row 2 is "Amber Signal", whose _id is "2".
		Bundle picked = pick(tracks, 2);
		assertEquals(PICK_KEYS, picked.keySet());
		assertEquals("2", picked.getString("_id"));
		assertTrue(picked.getString("album_art").endsWith("night_ferry.png"));
	}

	@Test
	public void listsSayLoadingThenFillOnceTheLoadEnds() throws Exception {
		// A fresh provider holds one MP3 and one playlist; gate is a latch of count 1 that the
		// test releases later, and until then both lists show the loading text.
		SqlMediaProvider.register();
		SqlMediaProvider.scanner("internal");
		SqlMediaProvider.song("Late", "A", 1, "B", 1, "audio/mpeg");
		SqlMediaProvider.db.execSQL("INSERT INTO playlists (name) VALUES ('Mix')");
		SqlMediaProvider.gate = new CountDownLatch(1);
		try {
			// Reaches the main screen through StartupActivity and the screen it starts, pressing
			// continue, so the load runs against the provider set up above.
			MainScreenActivity main = startWithoutStandIn();
			TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
			Activity songs = openTab(library, "songs");
			Activity playlists = openTab(library, "playlists");
			assertEquals(main.getString(R.string.loading_media), emptyText(songs));
			assertEquals(main.getString(R.string.loading_media), emptyText(playlists));

			Object shownBefore = listOf(playlists).getAdapter();
			SqlMediaProvider.gate.countDown();
			await(Arrays.asList("Late"), () -> column(listOf(songs), R.id.song_title));
			// The playlists list must get a new adapter once the load ends; refreshing the old
			// adapter would not pass.
			await(true, () -> listOf(playlists).getAdapter() != shownBefore);
			await(Arrays.asList("Mix"), () -> column(listOf(playlists), R.id.playlist_name));
		} finally {
			// Counting down again in finally releases the latch even if an assertion failed early;
			// a second countDown at zero has no effect.
			SqlMediaProvider.gate.countDown();
		}
	}

	@Test
	public void listsSayScannerRunningThenFillWhenItEnds() throws Exception {
		SqlMediaProvider.register();
		// The external volume scanning with no MP3 stored makes the lists show the scanner-running
		// text.
		SqlMediaProvider.scanner("external");
		MainScreenActivity main = startWithoutStandIn();
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		Activity songs = openTab(library, "songs");
		Activity playlists = openTab(library, "playlists");
		assertEquals(main.getString(R.string.media_scanner_running), emptyText(songs));
		assertEquals(main.getString(R.string.media_scanner_running), emptyText(playlists));

		SqlMediaProvider.song("Found", "A", 1, "B", 1, "audio/mpeg");
		SqlMediaProvider.db.execSQL("INSERT INTO playlists (name) VALUES ('Scanned')");
		// With an MP3 present and the scanner value cleared, the open lists fill without being
		// reopened.
		SqlMediaProvider.scanner(null);
		await(Arrays.asList("Found"), () -> column(listOf(songs), R.id.song_title));
		await(Arrays.asList("Scanned"), () -> column(listOf(playlists), R.id.playlist_name));
	}

	@Test
	public void emptyLibrarySaysNothingFound() throws Exception {
		SqlMediaProvider.register();
		// The internal volume value with an empty store lets the load end with nothing, so the
		// lists show the nothing-found texts.
		SqlMediaProvider.scanner("internal");
		MainScreenActivity main = startWithoutStandIn();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);

		assertEquals(main.getString(R.string.no_songs_available), emptyText(openTab(library, "songs")));
		assertEquals(main.getString(R.string.no_playlists_available), emptyText(openTab(library, "playlists")));
	}

	@Test
	public void libraryReopensTheLastAlbumUntilBackOnItsTracks() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		Activity albums = openTab(library, "albums");
		// Album row 1 is "Static Bloom".
		Activity tracks = open(albums, 1);
		pick(tracks, 0);
		AppDriver.returnResult(albums, tracks);
		returnFromLibrary(main, library, albums);

		// Reopening lands on the albums tab, and that tab at once starts the track list of the
		// last album.
		TabActivity again = openLibrary(main, R.id.song_1_button_open_file);
		assertEquals("albums", again.getTabHost().getCurrentTabTag());
		Activity albumsAgain = openTab(again, "albums");
		Activity reopened = AppDriver.startNext(albumsAgain);
		assertEquals("Static Bloom", ((TextView) reopened.findViewById(R.id.album_name)).getText().toString());

		// Back from that track list clears the memory, so reopening the albums tab starts nothing.
		reopened.onBackPressed();
		AppDriver.returnResult(albumsAgain, reopened);
		assertNull(shadowOf(openTab(again, "albums")).getNextStartedActivityForResult());
	}

	@Test
	@Config(qualifiers = "w800dp-h150dp-land-mdpi")
	public void songsListKeepsItsPlaceAcrossPauseAndResume() throws Exception {
		MainScreenActivity main = AppDriver.startToMainScreen();
		AppDriver.waitForLibrary(main);
		TabActivity library = openLibrary(main, R.id.song_1_button_open_file);
		ActivityController<MusicLibraryAllSongsActivity> songs =
				Robolectric.buildActivity(MusicLibraryAllSongsActivity.class, tabIntent(library, "songs")).setup();
		songs.get().getListView().setSelection(1);
		AppDriver.idle();
		// The songs activity is fully destroyed, so a new one must restore the place from saved
		// state outside it.
		songs.pause().stop().destroy();

		ListView list = listOf(openTab(library, "songs"));
		assertEquals(1, list.getFirstVisiblePosition());
	}

	private static MainScreenActivity startWithoutStandIn() {
		Activity startup = AppDriver.launch(StartupActivity.class, null);
		return AppDriver.pressContinue(startup, AppDriver.startNext(startup));
	}

	/** Presses a deck's open button; the activity manager starts the library for its result. */
	private static TabActivity openLibrary(MainScreenActivity main, int button) {
		main.findViewById(button).performClick();
		// The library opened by a deck button is a TabActivity.
		return (TabActivity) AppDriver.startNext(main);
	}

	private static Intent tabIntent(TabActivity library, String tag) {
		TabHost.TabSpec spec = shadowOf(library.getTabHost()).getSpecByTag(tag);
		return shadowOf(spec).getContentAsIntent();
	}

	/** Starts a tab's activity from its tab's intent, as the tab host would. */
	private static Activity openTab(TabActivity library, String tag) throws Exception {
		Intent intent = tabIntent(library, tag);
		// The class named in the tab's intent is loaded by name, and asSubclass fails fast if it
		// is not an Activity.
		return AppDriver.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Clicks a row of a list that opens a track list, and returns the track list. */
	private static Activity open(Activity list, int row) {
		// The row click starts the track list, and startNext brings up that started screen.
		shadowOf(listOf(list)).performItemClick(row);
		return AppDriver.startNext(list);
	}

	private static Bundle pick(Activity list, int row) {
		shadowOf(listOf(list)).performItemClick(row);
		// A pick must finish the list activity; its result intent holds the picked song.
		assertTrue(list.isFinishing());
		return shadowOf(list).getResultIntent().getExtras();
	}

	/** A tab's result leaves the library as the library's own (the tab sets it on its parent). */
	private static void returnFromLibrary(MainScreenActivity main, Activity library, Activity tab) {
		// The library's own intent serves as the request, so the main screen's shadow matches it
		// to the request code used when the library was started.
		shadowOf(main).receiveResult(library.getIntent(), shadowOf(tab).getResultCode(), shadowOf(tab).getResultIntent());
		AppDriver.idle();
	}

	private static ListView listOf(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static String emptyText(Activity activity) {
		// The list's empty view is expected to be a TextView.
		return ((TextView) listOf(activity).getEmptyView()).getText().toString();
	}

	private static List<String> titles(List<?> tracks) {
		List<String> titles = new ArrayList<String>();
		for (Object track : tracks) {
			titles.add(((TrackEntry) track).title);
		}
		return titles;
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// Only attached children are read, that is the rows laid out on screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static List<Integer> artWidths(ListView list) {
		List<Integer> widths = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView art = list.getChildAt(i).findViewById(R.id.album_art);
			widths.add(((BitmapDrawable) art.getDrawable()).getBitmap().getWidth());
		}
		return widths;
	}

	/** Lets background work and what it posts run (up to 5 s) until the screen shows what is expected. */
	private static <T> void await(T expected, Supplier<T> shown) throws InterruptedException {
		// Up to 200 rounds, each one sleeping 25 ms of real time for background threads and then
		// running 500 ms of main-looper time; 200 × 25 ms gives about 5 s of real waiting.
		for (int i = 0; i < 200 && !expected.equals(shown.get()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// The final check gives a readable failure if the screen never showed what was expected.
		assertEquals(expected, shown.get());
	}
}
