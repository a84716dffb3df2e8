/*
 * Serves the "media" authority from a static in-memory SQLite database that register() creates and
 * that tests fill through song() and scanner(). query uses the URI's last path segment as the
 * table name, reading the audio table when that segment is "media". While gate holds a latch,
 * audio queries block until it counts down, so a test can keep a load in flight. register() must
 * run first, since song, scanner and query all use db.
 */
package alsavan.apollo.musiclibrary;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

/**
 * A media provider for tests whose rows each test writes: audio, playlists and the scanner's
 * volume, queried with the app's own SQL. While gate is set, audio queries wait for it.
 */
public final class SqlMediaProvider extends ContentProvider {

	/**
	 * Static so the helpers and the provider instance Robolectric creates share one database; each
	 * register() call replaces it with an empty one.
	 */
	static SQLiteDatabase db;
	static volatile CountDownLatch gate;

	/** Registers an empty provider for authority "media". */
	static void register() {
		gate = null;
		// SQLiteDatabase.create(null) opens a memory-only database, so each registration starts
		// with no rows and _id values count again from 1.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT, artist TEXT,"
				+ " album TEXT, _display_name TEXT, album_id INTEGER, artist_id INTEGER, mime_type TEXT)");
		db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE media_scanner (volume TEXT)");
		Robolectric.setupContentProvider(SqlMediaProvider.class, "media");
	}

	static void song(String title, String artist, long artistId, String album, long albumId, String mime) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("artist", artist);
		row.put("artist_id", artistId);
		row.put("album", album);
		row.put("album_id", albumId);
		row.put("mime_type", mime);
		db.insert("audio", null, row);
	}

	static void scanner(String volume) {
		// Clearing first means a null volume leaves the table empty and any other value leaves
		// exactly one row.
		db.delete("media_scanner", null, null);
		if (volume != null) {
			ContentValues row = new ContentValues();
			row.put("volume", volume);
			db.insert("media_scanner", null, row);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String table = uri.getLastPathSegment();
		if (table.equals("media")) {
			table = "audio";
			// Read once into a local so a gate cleared between the null check and await cannot
			// cause a NullPointerException.
			CountDownLatch wait = gate;
			if (wait != null) {
				try {
					wait.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		return db.query(table, projection, selection, args, null, null, sort);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
