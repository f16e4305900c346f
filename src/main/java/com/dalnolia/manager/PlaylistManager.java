/*
 * Carries out the song actions offered from the options dialogs. addToLocalSongs downloads a
 * song's file on a plain thread, records it in DownloadStore and posts the outcome back with
 * runOnUiThread; addToPlaylist and createPlaylist show AlertDialogs whose clicks write to
 * DownloadStore; handleExtraOption sends MainActivity an intent to show the playlists. No state is
 * kept besides the singleton and the label refreshed by getInstance.
 */
package com.dalnolia.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.activities.BaseActivity;
import com.dalnolia.activities.MainActivity;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.database.Playlist;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Song;
import com.dalnolia.utility.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The song actions of the options dialogs: keep a song on the device, add it to a playlist, open
 * the playlists screen.
 */
public class PlaylistManager {
    /**
     * The options dialog's fourth entry, set by getInstance.
     */
    public static String PLAYLIST_LABEL;
    private static PlaylistManager instance;

    public static PlaylistManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        // Read again on every call, so the label follows the resources of the context passed most
        // recently.
        PLAYLIST_LABEL = context.getString(R.string.view_playlist);
        return instance;
    }

    /**
     * Fetches the song's audio file on a background thread into ApplicationMusic.musicDirectory,
     * records it in DownloadStore and tells the result in a toast on the main thread.
     */
    public void addToLocalSongs(final Activity activity, final Song song) {
        // The store and the messages use the application context; the activity is used only to get
        // back onto its UI thread.
        final Context appContext = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean kept;
                try {
                    File directory = new File(ApplicationMusic.musicDirectory);
                    // mkdirs creates the folder when missing and returns false when it already
                    // exists, which is ignored.
                    directory.mkdirs();
                    // Same base as MusicPlayer's server source, and the file is saved under the
                    // same music file name, so getSource finds it locally afterwards.
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            "http://203.0.113.10/media/assets/music/" + song.getMusicFile()).openConnection();
                    InputStream input = connection.getInputStream();
                    OutputStream output = new FileOutputStream(new File(directory, song.getMusicFile()));
                    byte[] buffer = new byte[8192];
                    int length;
                    // read returns -1 at end of stream, ending the loop; each write copies only
                    // the bytes just read.
                    while ((length = input.read(buffer)) > 0) {
                        output.write(buffer, 0, length);
                    }
                    output.close();
                    input.close();
                    // Recorded only after the whole file is written; any exception on the way
                    // skips this and reports failure.
                    DownloadStore.getInstance(appContext).addDownloadedSong(song);
                    kept = true;
                } catch (Exception e) {
                    kept = false;
                }
                // The message is chosen on the worker thread and shown on the UI thread, where
                // Android requires UI work to happen.
                final String message = appContext.getString(kept ? R.string.song_kept : R.string.song_not_kept);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showKhmerToast(appContext, message);
                    }
                });
            }
        }).start();
    }

    /**
     * A dialog listing the playlists after a first entry that makes a new one.
     */
    public void addToPlaylist(final Activity activity, final Song song) {
        final ArrayList<Playlist> playlists = DownloadStore.getInstance(activity).getPlaylists();
        // One slot more than the playlists, since entry 0 makes a new playlist: with 2 playlists,
        // names has 3 entries.
        String[] names = new String[playlists.size() + 1];
        names[0] = activity.getString(R.string.playlist_new);
        for (int i = 0; i < playlists.size(); i++) {
            names[i + 1] = playlists.get(i).getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.add_playlist)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry which maps to playlist which - 1: tapping entry 2 adds the song to
                        // playlists.get(1), from the list read when the dialog was built.
                        if (which == 0) {
                            createPlaylist(activity, song);
                        } else {
                            DownloadStore.getInstance(activity).addSongToPlaylist(playlists.get(which - 1).getId(), song);
                            AppUtils.showKhmerToast(activity, activity.getString(R.string.playlist_song_added));
                        }
                    }
                })
                .show();
    }

    private void createPlaylist(final Activity activity, final Song song) {
        final EditText nameInput = new EditText(activity);
        nameInput.setHint(R.string.playlist_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.playlist_new)
                .setView(nameInput)
                .setPositiveButton(R.string.playlist_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blank or whitespace-only names are ignored, and the dialog closes
                        // without creating anything.
                        String name = nameInput.getText().toString().trim();
                        if (!TextUtils.isEmpty(name)) {
                            DownloadStore store = DownloadStore.getInstance(activity);
                            // The new row id from createPlaylist is used straight away as the
                            // playlist that receives the song.
                            store.addSongToPlaylist(store.createPlaylist(name), song);
                            AppUtils.showKhmerToast(activity, activity.getString(R.string.playlist_song_added));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The activity must be a BaseActivity, or the cast throws ClassCastException.
     */
    public void showMoreOptions(Activity activity, Song song) {
        ((BaseActivity) activity).showMoreOptions(activity, song);
    }

    /**
     * Opens the playlists screen.
     */
    public void handleExtraOption(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.setAction("navigate_all_playlist");
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and hands it this
        // intent through onNewIntent instead of stacking a new one; the action names the screen to
        // show.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
