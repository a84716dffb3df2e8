/*
 * Stand-in for Android's MediaStore content provider (authority "media"), which Robolectric lacks.
 * It holds the tables and columns the app queries: audio media, albums with album_art, playlists
 * and their members, and the media scanner's volume (no row: the scanner is not running). An
 * in-memory SQLite database is filled from stubs/media/catalogue.tsv, read relative to the working
 * directory (the project root); _data and album_art hold absolute paths. Query only.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public final class MediaStoreProvider extends ContentProvider {

	private static final File MEDIA_DIR = new File("stubs/media");

	private static final int AUDIO = 1;
	private static final int ALBUMS = 2;
	private static final int PLAYLISTS = 3;
	private static final int MEMBERS = 4;
	private static final int SCANNER = 5;

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI("media", "external/audio/media", AUDIO);
		matcher.addURI("media", "external/audio/albums", ALBUMS);
		matcher.addURI("media", "external/audio/playlists", PLAYLISTS);
		matcher.addURI("media", "external/audio/playlists/#/members", MEMBERS);
		matcher.addURI("media", "none/media_scanner", SCANNER);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new Helper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table;
		switch (matcher.match(uri)) {
		case AUDIO:
			table = "audio";
			break;
		case ALBUMS:
			table = "albums";
			break;
		case PLAYLISTS:
			table = "playlists";
			break;
		case MEMBERS:
			// The playlist named in the URI, then the caller's own selection as given.
			table = "playlist_members";
			String where = "playlist_id=?";
			if (selection != null) {
				where += " AND (" + selection + ")";
			}
			int count = selectionArgs == null ? 0 : selectionArgs.length;
			String[] args = new String[count + 1];
			args[0] = uri.getPathSegments().get(3);
			for (int i = 0; i < count; i++) {
				args[i + 1] = selectionArgs[i];
			}
			selection = where;
			selectionArgs = args;
			break;
		case SCANNER:
			table = "media_scanner";
			break;
		default:
			return null;
		}
		return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null,
				null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert, delete and update all throw here, while the platform MediaStore provider accepts
		// writes such as adding playlists and their members.
		throw new UnsupportedOperationException("query only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("query only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("query only");
	}

	private static final class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, null, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, _data TEXT,"
					+ " artist TEXT, album TEXT, _display_name TEXT, album_id INTEGER,"
					+ " artist_id INTEGER, mime_type TEXT, track INTEGER)");
			db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist TEXT,"
					+ " album_art TEXT)");
			db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
			db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY,"
					+ " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
			db.execSQL("CREATE VIEW playlist_members AS SELECT map._id AS _id, map.playlist_id AS"
					+ " playlist_id, map.audio_id AS audio_id, map.play_order AS play_order,"
					+ " audio.title AS title, audio._data AS _data, audio.artist AS artist,"
					+ " audio.album AS album, audio._display_name AS _display_name,"
					+ " audio.album_id AS album_id, audio.artist_id AS artist_id,"
					+ " audio.mime_type AS mime_type, audio.track AS track"
					+ " FROM audio_playlists_map map JOIN audio ON audio._id = map.audio_id");
			// This table never gets a row here, so a scanner query always reports no scan running;
			// the platform provider gives the volume being scanned during a scan.
			db.execSQL("CREATE TABLE media_scanner (volume TEXT)");
			try {
				fill(db);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read the sample catalogue", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		/** One catalogue line per song; artists, albums and playlists get ids as first seen. */
		private static void fill(SQLiteDatabase db) throws IOException {
			Map<String, Long> artistIds = new HashMap<String, Long>();
			Map<String, Long> albumIds = new HashMap<String, Long>();
			Map<String, Long> playlistIds = new HashMap<String, Long>();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(new File(MEDIA_DIR, "catalogue.tsv")), "UTF-8"));
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\t");
					String file = f[0], title = f[1], artist = f[2], album = f[3], track = f[4];
					String art = f[5], playlist = f[6], playOrder = f[7];

					Long artistId = artistIds.get(artist);
					if (artistId == null) {
						artistId = Long.valueOf(artistIds.size() + 1);
						artistIds.put(artist, artistId);
					}
					Long albumId = albumIds.get(album);
					if (albumId == null) {
						ContentValues row = new ContentValues();
						row.put("album", album);
						row.put("artist", artist);
						row.put("album_art", "-".equals(art) ? null : path(art));
						albumId = Long.valueOf(db.insertOrThrow("albums", null, row));
						albumIds.put(album, albumId);
					}
					ContentValues song = new ContentValues();
					song.put("title", title);
					song.put("_data", path(file));
					song.put("artist", artist);
					song.put("album", album);
					song.put("_display_name", file);
					song.put("album_id", albumId);
					song.put("artist_id", artistId);
					// Every song gets audio/mpeg here whatever its file, where the platform
					// records each file's own type.
					song.put("mime_type", "audio/mpeg");
					song.put("track", Integer.valueOf(track));
					long audioId = db.insertOrThrow("audio", null, song);

					if (!"-".equals(playlist)) {
						Long playlistId = playlistIds.get(playlist);
						if (playlistId == null) {
							ContentValues row = new ContentValues();
							row.put("name", playlist);
							playlistId = Long.valueOf(db.insertOrThrow("playlists", null, row));
							playlistIds.put(playlist, playlistId);
						}
						ContentValues member = new ContentValues();
						member.put("playlist_id", playlistId);
						member.put("audio_id", Long.valueOf(audioId));
						member.put("play_order", Integer.valueOf(playOrder));
						db.insertOrThrow("audio_playlists_map", null, member);
					}
				}
			} finally {
				in.close();
			}
		}

		private static String path(String name) {
			return new File(MEDIA_DIR, name).getAbsolutePath();
		}
	}
}
