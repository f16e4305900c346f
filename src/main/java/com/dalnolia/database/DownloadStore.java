/*
 * Keeps songs saved on the device and user playlists in one SQLite file, through a single
 * SQLiteOpenHelper that getInstance hands out per database path. Three tables are used: songs for
 * kept songs, playlists for names, and playlist_songs, which copies each song's columns next to a
 * playlist_id rather than pointing into songs, so a playlist entry does not need the song to be
 * kept. Writers check for an existing server_id before inserting, so each song appears once in
 * songs and once per playlist. toValues and readSongs are the only mapping between Song and rows,
 * and every query closes its cursor before returning.
 */
package com.dalnolia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.model.Song;

import java.io.File;
import java.util.ArrayList;

/**
 * The songs kept on the device and the playlists, in the SQLite file that ApplicationMusic copies
 * from the assets into the files directory. The asset is empty, so onCreate makes the tables.
 */
public class DownloadStore extends SQLiteOpenHelper {
    /**
     * Shared by songs and playlist_songs, so toValues and readSongs serve both tables; a column
     * added here must also be handled in both of those methods.
     */
    private static final String SONG_COLUMNS = "server_id TEXT, title TEXT, singer_id TEXT, album_id TEXT, "
            + "thumbnail TEXT, duration TEXT, lyrics TEXT, music_file TEXT";

    private static DownloadStore instance;
    private final String path;

    /**
     * Version 1 with no cursor factory; SQLiteOpenHelper runs onCreate while the file still
     * reports version 0.
     */
    private DownloadStore(Context context, String path) {
        super(context, path, null, 1);
        this.path = path;
    }

    /**
     * One store per database file; a new files directory (a new application) gets a new one.
     */
    public static synchronized DownloadStore getInstance(Context context) {
        String path = new File(context.getFilesDir(), ApplicationMusic.databaseName).getAbsolutePath();
        // Comparing paths catches a changed files directory; the old helper is closed first so its
        // connection does not stay open beside the new one, and the application context keeps the
        // helper from holding on to an activity.
        if (instance == null || !instance.path.equals(path)) {
            if (instance != null) {
                instance.close();
            }
            instance = new DownloadStore(context.getApplicationContext(), path);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on a file that already has the tables without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS songs (id INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_COLUMNS + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS playlist_songs (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id INTEGER, " + SONG_COLUMNS + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isDownloaded(Song song) {
        // Matches on server_id only, so any row with the same server id counts, whatever its other
        // columns hold.
        return count("SELECT COUNT(*) FROM songs WHERE server_id = ?", song.getServerId()) > 0;
    }

    /**
     * Records a song whose audio file is now in ApplicationMusic.musicDirectory; a song already
     * recorded is left as it is.
     */
    public void addDownloadedSong(Song song) {
        // Checking first keeps a second download of the same song from adding a second row.
        if (!isDownloaded(song)) {
            getWritableDatabase().insert("songs", null, toValues(song));
        }
    }

    public ArrayList<Song> getDownloadedSongs() {
        // Ordered by the autoincrement id, which is the order songs were recorded.
        return readSongs(getReadableDatabase().rawQuery("SELECT * FROM songs ORDER BY id", null));
    }

    /**
     * Oldest first, each with the number of its songs.
     */
    public ArrayList<Playlist> getPlaylists() {
        ArrayList<Playlist> playlists = new ArrayList<>();
        // LEFT JOIN with COUNT(s.id) keeps playlists without songs: such a playlist joins one row
        // whose s.id is null, COUNT skips nulls, so it is listed with 0.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT p.id, p.name, COUNT(s.id) FROM playlists p "
                + "LEFT JOIN playlist_songs s ON s.playlist_id = p.id GROUP BY p.id, p.name ORDER BY p.id", null);
        while (cursor.moveToNext()) {
            playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2)));
        }
        cursor.close();
        return playlists;
    }

    public long createPlaylist(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // Returns the new row id from SQLiteDatabase.insert, which callers pass on as the
        // playlist_id for addSongToPlaylist.
        return getWritableDatabase().insert("playlists", null, values);
    }

    /**
     * A song already in the playlist is not added twice.
     */
    public void addSongToPlaylist(long playlistId, Song song) {
        // The duplicate check is per playlist, so one song can sit in several playlists but only
        // once in each.
        if (count("SELECT COUNT(*) FROM playlist_songs WHERE playlist_id = ? AND server_id = ?",
                String.valueOf(playlistId), song.getServerId()) == 0) {
            ContentValues values = toValues(song);
            values.put("playlist_id", playlistId);
            getWritableDatabase().insert("playlist_songs", null, values);
        }
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        return readSongs(getReadableDatabase().rawQuery(
                "SELECT * FROM playlist_songs WHERE playlist_id = ? ORDER BY id", new String[]{playlistId}));
    }

    public void removeSong(Song song, String playlistId) {
        // Removes every row of that server id in that playlist; the song stays in other playlists
        // and in songs.
        getWritableDatabase().delete("playlist_songs", "playlist_id = ? AND server_id = ?",
                new String[]{playlistId, song.getServerId()});
    }

    private long count(String sql, String... args) {
        // COUNT(*) always yields exactly one row, even with no match, so moveToFirst and
        // getLong(0) always find a value.
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();
        return count;
    }

    /**
     * Type and view count are not stored, so songs read back have neither, and playlist_id is left
     * for the caller to add.
     */
    private static ContentValues toValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("server_id", song.getServerId());
        values.put("title", song.getTitle());
        values.put("singer_id", song.getSingerId());
        values.put("album_id", song.getAlbumId());
        values.put("thumbnail", song.getThumbnail());
        values.put("duration", song.getDuration());
        values.put("lyrics", song.getLyrics());
        values.put("music_file", song.getMusicFile());
        return values;
    }

    /**
     * Columns are looked up by name because playlist_songs has an extra playlist_id column that
     * shifts positions; getColumnIndexOrThrow throws if one is missing. The cursor is closed here,
     * so callers hand over a fresh cursor and never use it afterwards.
     */
    private static ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song song = new Song();
            song.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("server_id")));
            song.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            song.setSingerId(cursor.getString(cursor.getColumnIndexOrThrow("singer_id")));
            song.setAlbumId(cursor.getString(cursor.getColumnIndexOrThrow("album_id")));
            song.setThumbnail(cursor.getString(cursor.getColumnIndexOrThrow("thumbnail")));
            song.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
            song.setLyrics(cursor.getString(cursor.getColumnIndexOrThrow("lyrics")));
            song.setMusicFile(cursor.getString(cursor.getColumnIndexOrThrow("music_file")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }
}
