/*
 * Drives the playlist, download and filter paths under Robolectric through the real activities,
 * fragments, adapters and DownloadStore. The helpers open the more-options dialog, click its rows,
 * lay out a RecyclerView so its view holders exist, and read the fragment in the main container
 * once the main looper has run. Each test binds the music service through Host before anything
 * else. Some tests build their data straight in the store and others through the dialogs. The
 * download test also starts the catalogue server and stops it in a finally block, so it is stopped
 * even when an assertion fails.
 */
package com.dalnolia.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.Host;
import com.dalnolia.activities.ListSongDetailsActivity;
import com.dalnolia.activities.MainActivity;
import com.dalnolia.adapter.PlaylistAdapter;
import com.dalnolia.adapter.SearchableSongAdapter;
import com.dalnolia.database.DownloadStore;
import com.dalnolia.database.Playlist;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.model.Song;
import com.dalnolia.ui.DownloadFragment;
import com.dalnolia.ui.PlaylistFragment;
import com.dalnolia.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import catalogue.CatalogueServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds a song with only the fields these tests read. The music file name comes from the id,
     * so song("302", ...) gets song_302.mp3, the name that the media-info registration and the
     * downloaded-file check below rely on.
     */
    private static Song song(String id, String title) {
        Song song = new Song();
        song.setServerId(id);
        song.setTitle(title);
        song.setSingerId("201");
        song.setAlbumId("101");
        song.setDuration("03:45");
        song.setMusicFile("song_" + id + ".mp3");
        return song;
    }

    /** The options dialog of BaseActivity.showMoreOptions. */
    private static ListView showOptions(MainActivity main, Song song) {
        main.showMoreOptions(main, song);
        // Idling the main looper runs anything the call posted, so the dialog read next is the one
        // it opened.
        ShadowLooper.idleMainLooper();
        // The cast holds only while the options dialog is list-style, since the shadow's getView
        // returns the dialog's own view.
        return (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
    }

    private static void pick(ListView list, int position) {
        // The adapter builds a fresh row view for the position because the dialog list may not be
        // laid out. The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition would return null.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String title(RecyclerView list, int position) {
        // A position with no bound holder gives null from row(), and this line then throws
        // NullPointerException.
        return ((TextView) row(list, position).itemView.findViewById(R.id.list_title)).getText().toString();
    }

    private static Fragment screen(MainActivity main) {
        // Fragment transactions commit asynchronously, so the looper is idled before the container
        // is read.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static MainActivity open(String action) {
        // setup() takes the activity through create, start and resume, so the screen chosen by the
        // intent's action is being placed when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup().get();
    }

    @Test
    public void aPlaylistMadeFromTheOptionsDialogShowsAndOpensWithItsSong() throws Exception {
        Host.bindMusicService();
        MainActivity main = Host.launch();
        Song song = song("302", "Moonlight River");

        ListView options = showOptions(main, song);
        // Of the four options, item 1 opens the add-to-playlist dialog, whose item 0 leads to the
        // name prompt. Item 3, Playlists, is used later to navigate.
        assertEquals(4, options.getAdapter().getCount());
        assertEquals("Playlists", options.getAdapter().getItem(3));
        pick(options, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Evening Mix");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // ShadowMediaPlayer needs media info for each data source it is given, so the song's URL
        // is registered with a 200000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10/media/assets/music/song_302.mp3"),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        // Playing before navigating lets the test check that the playlists screen leaves the
        // current song playing.
        MusicPlayer.getInstance().play(Arrays.asList(song), 0);
        pick(showOptions(main, song), 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("navigate_all_playlist", next.getAction());
        // With both flags, a MainActivity already on top receives the intent through onNewIntent
        // instead of a new instance being created.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        // The system hands the intent to the main screen already on top.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, next);
        Fragment fragment = screen(main);
        assertTrue(fragment instanceof PlaylistFragment);
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertEquals("302", MusicPlayer.getInstance().getCurrentSong().getServerId());
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview_grid);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Evening Mix", title(list, 0));

        // Building ListSongDetailsActivity from the recorded intent shows that its extras alone
        // are enough to list the playlist's one song.
        row(list, 0).itemView.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // tagfor is read as a long, so the ordinal must have been put as a long. An int extra
        // would give the default -1.
        assertEquals(AppUtils.RequestType.Playlist.ordinal(), details.getLongExtra("tagfor", -1));
        assertEquals("Evening Mix", details.getStringExtra("albumname"));
        ListSongDetailsActivity activity = Robolectric.buildActivity(ListSongDetailsActivity.class, details).setup().get();
        RecyclerView songs = activity.findViewById(R.id.recyclerview);
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Moonlight River", title(songs, 0));
    }

    @Test
    public void aSongIsRemovedFromItsPlaylistAfterConfirming() {
        Host.bindMusicService();
        // The data goes straight into the store instead of through the dialogs, and the details
        // activity then reads it.
        DownloadStore store = DownloadStore.getInstance(RuntimeEnvironment.getApplication());
        long id = store.createPlaylist("Evening Mix");
        Song song = song("302", "Moonlight River");
        store.addSongToPlaylist(id, song);
        store.addSongToPlaylist(id, song("304", "Rainy Season Road"));
        // The details screen is given id as a String and tagfor as a long, matching the extras the
        // playlist row click produced above.
        Intent intent = new Intent().putExtra("id", String.valueOf(id))
                .putExtra("tagfor", (long) AppUtils.RequestType.Playlist.ordinal())
                .putExtra("albumname", "Evening Mix");
        ListSongDetailsActivity activity = Robolectric.buildActivity(ListSongDetailsActivity.class, intent).setup().get();
        RecyclerView songs = activity.findViewById(R.id.recyclerview);
        assertEquals(2, songs.getAdapter().getItemCount());

        // Removal goes through the confirmation dialog's positive button. After it, both the
        // adapter and the stored song count drop from 2 to 1.
        activity.confirmDeleteSong(song);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, songs.getAdapter().getItemCount());
        assertEquals("Rainy Season Road", title(songs, 0));
        // get(0) is the only playlist, so its count shows that the store itself changed, not just
        // the adapter.
        assertEquals(1, store.getPlaylists().get(0).getSongCount());
    }

    @Test
    public void aKeptSongIsFetchedAndShownInTheDownloads() throws Exception {
        CatalogueServer server = Host.startServer();
        Host.bindMusicService();
        try {
            MainActivity main = Host.launch();
            final Song song = song("301", "Night Rain");
            // Option 0 keeps the song on the device. The download finishes asynchronously, so the
            // test polls with Host.waitFor until a toast appears instead of idling the looper
            // once.
            pick(showOptions(main, song), 0);
            Host.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.getLatestToast() != null;
                }
            });
            assertEquals("The song is kept on this device", ShadowToast.getTextOfLatestToast());
            // Comparing bytes with the served audio file shows that the whole body was written
            // into ApplicationMusic.musicDirectory under the same name.
            assertArrayEquals(Files.readAllBytes(new File("stubs/catalogue/audio/song_301.mp3").toPath()),
                    Files.readAllBytes(new File(ApplicationMusic.musicDirectory, "song_301.mp3").toPath()));

            // A fresh MainActivity opened with the download action must list the kept song, and a
            // click on its row makes it the current song.
            Fragment fragment = screen(open("navigate_all_download"));
            assertTrue(fragment instanceof DownloadFragment);
            RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview_grid);
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals("Night Rain", title(list, 0));
            row(list, 0).itemView.performClick();
            assertEquals("301", MusicPlayer.getInstance().getCurrentSong().getServerId());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theFiltersMatchCaseInsensitiveSubstringsAndEmptyTextShowsAll() {
        Host.bindMusicService();
        DownloadStore store = DownloadStore.getInstance(RuntimeEnvironment.getApplication());
        // Two playlists and two downloads give each filter one match and one miss.
        store.createPlaylist("Evening Mix");
        store.createPlaylist("Morning");
        store.addDownloadedSong(song("302", "Moonlight River"));
        store.addDownloadedSong(song("304", "Rainy Season Road"));

        PlaylistFragment playlists = (PlaylistFragment) screen(open("navigate_all_playlist"));
        RecyclerView list = (RecyclerView) playlists.getView().findViewById(R.id.recyclerview_grid);
        // MIX matches only Evening Mix, which shows that the match ignores case.
        playlists.onQueryTextChange("MIX");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Evening Mix", title(list, 0));
        // Through the fragment, empty text restores the full list of 2 rows, unlike the bare
        // adapters below.
        playlists.onQueryTextChange("");
        assertEquals(2, list.getAdapter().getItemCount());

        DownloadFragment downloads = (DownloadFragment) screen(open("navigate_all_download"));
        list = (RecyclerView) downloads.getView().findViewById(R.id.recyclerview_grid);
        downloads.onQueryTextChange("season");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Rainy Season Road", title(list, 0));
        // Both titles contain a space, so this gives 2 rows whether the space is matched as a
        // substring or treated as empty text.
        downloads.onQueryTextChange(" ");
        assertEquals(2, list.getAdapter().getItemCount());

        // The adapters themselves leave no rows for empty text.
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), null);
        playlistAdapter.replacePlaylists(new ArrayList<>(Arrays.asList(new Playlist(1, "Evening Mix", 0))));
        playlistAdapter.filterPlaylists("eVeN");
        assertEquals(1, playlistAdapter.getItemCount());
        playlistAdapter.filterPlaylists("");
        assertEquals(0, playlistAdapter.getItemCount());
        SearchableSongAdapter songAdapter = new SearchableSongAdapter(RuntimeEnvironment.getApplication(), null);
        songAdapter.replaceSongs(new ArrayList<>(Arrays.asList(song("302", "Moonlight River"))));
        // "LIGHT r" spans the word break in Moonlight River, so the match runs on the whole title,
        // not word by word.
        songAdapter.filterSongs("LIGHT r");
        assertEquals(1, songAdapter.getItemCount());
        songAdapter.filterSongs("");
        assertEquals(0, songAdapter.getItemCount());
    }
}
