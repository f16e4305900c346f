/*
 * Drives the catalogue sync through MainActivity's network receiver against a CatalogueServer that
 * Host starts on a data directory. setUp clears the ApplicationMusic statics that decide whether a
 * token exists, whether this connection has synced and whether images load. Host.connect flips
 * connectivity to trigger the receiver. fetchToken must come first: the first connection only
 * fetches serverKey. changeData rewrites catalogue.json between syncs so the server's next answers
 * differ.
 */
package com.dalnolia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.Host;
import com.dalnolia.activities.MainActivity;
import com.dalnolia.manager.PreferenceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import catalogue.CatalogueServer;

/**
 * The catalogue sync as BaseActivity's network receiver runs it, against the catalogue server
 * stand-in on a temporary copy of stubs/catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The order must match the expected status lists, since statuses() reads the keys in this
     * order.
     */
    private static final String[] STATUS_KEYS = {"status_update_albums", "status_update_music",
            "status_update_production", "status_update_singer", "status_update_radio", "status_update_delete"};

    private CatalogueServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test; a fresh device has none of them.
        ApplicationMusic.serverKey = null;
        ApplicationMusic.syncedThisConnection = false;
        ApplicationMusic.loadImages = false;
        server = Host.startServer();
        context = RuntimeEnvironment.getApplication();
        Host.bindMusicService();
        // Building MainActivity registers the receiver that the connect calls reach.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // --- The whole sync from the network receiver

    @Test
    public void connectionsFetchTheTokenThenSyncTheCatalogueThenOnlyWhatIsNewer() throws Exception {
        fetchToken();

        Host.connect(true);
        // The version check (versionUnderReview "5", this is version 1) lets images load.
        Host.waitFor(() -> ApplicationMusic.loadImages
                && statuses().equals(Arrays.asList("1004", "1005", "4002", "3004", "5002", "")));
        // Gives the list sizes for isNew "0" to "3", then the requested list, as in songLists.
        assertEquals(Arrays.asList(2, 2, 2, 2, 3), songLists());
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        List<Integer> sizes = new ArrayList<>();
        db.queryAlbums(r -> { }, r -> sizes.add(r.size()));
        db.queryNewAlbums(r -> { }, r -> sizes.add(r.size()));
        db.queryAlbumsByProduction("47", r -> { }, r -> sizes.add(r.size()));
        db.querySingers(r -> { }, r -> sizes.add(r.size()));
        db.queryNewSingers(r -> { }, r -> sizes.add(r.size()));
        db.queryProductions(false, r -> { }, r -> sizes.add(r.size()));
        db.queryRadios(false, r -> { }, r -> sizes.add(r.size()));
        // Gives, in order: all albums, new albums, production 47's albums, singers, new singers,
        // productions and radios.
        assertEquals(Arrays.asList(4, 2, 2, 2, 2, 2, 2), sizes);

        // The next sync sends the kept statuses; a deletion added meanwhile removes its song.
        changeData("\"deletions\": []", "\"deletions\": [{\"stamp\": \"7001\", \"music_id\": \"302\", "
                + "\"albums_id\": \"\", \"production_id\": \"\", \"singer_id\": \"\", \"status_delete\": \"1\"}]");
        // Dropping the connection first is needed, because the receiver syncs only once per
        // connection.
        Host.connect(false);
        Host.connect(true);
        Host.waitFor(() -> "7001".equals(PreferenceManager.getUpdateStatus(context, "status_update_delete")));
        // Index 1 is the second sync request; fetchToken made none, so index 0 is the first full
        // sync.
        Map<String, String> sent = server.syncRequests().get(1);
        for (int i = 0; i < STATUS_KEYS.length; i++) {
            assertEquals(Arrays.asList("1004", "1005", "4002", "3004", "5002", "").get(i), sent.get(STATUS_KEYS[i]));
        }
        // Only the isNew "1" list shrinks, from 2 to 1, so song 302 sat in it.
        assertEquals(Arrays.asList(2, 1, 2, 2, 2), songLists());
    }

    // --- The rules it rests on

    @Test
    public void theReceiverSyncsOncePerConnection() throws Exception {
        fetchToken();
        Host.connect(true);
        Host.waitFor(() -> server.syncRequests().size() == 1);
        Host.connect(true);
        // Reconnecting without a drop sends no new request, even after 500 ms.
        idle(500);
        assertEquals(1, server.syncRequests().size());
        assertTrue(ApplicationMusic.syncedThisConnection);

        // Only a dropped connection clears the flag, which lets the next connection sync again.
        Host.connect(false);
        assertFalse(ApplicationMusic.syncedThisConnection);
        Host.connect(true);
        Host.waitFor(() -> server.syncRequests().size() == 2);
    }

    @Test
    public void checkVersionLoadsImagesUnlessThisVersionIsUnderReviewAndNotYetKept() throws Exception {
        fetchToken();
        ServerSync sync = ServerSync.create(context);
        // The manifest's versionCode is 1.
        changeData("\"versionUnderReview\": \"5\"", "\"versionUnderReview\": \"1\"");
        // Starting at true makes the drop to false visible when this version is under review.
        ApplicationMusic.loadImages = true;
        sync.checkVersion();
        Host.waitFor(() -> !ApplicationMusic.loadImages);
        // While under review and not yet kept, the stored version for "1" stays empty.
        assertEquals("", PreferenceManager.getVersion(context, "1"));

        changeData("\"versionUnderReview\": \"1\"", "\"versionUnderReview\": \"5\"");
        sync.checkVersion();
        Host.waitFor(() -> ApplicationMusic.loadImages);
        // Once the server no longer marks this version, it is kept as "1".
        assertEquals("1", PreferenceManager.getVersion(context, "1"));

        // A kept version loads images without asking the server.
        changeData("\"versionUnderReview\": \"5\"", "\"versionUnderReview\": \"1\"");
        ApplicationMusic.loadImages = false;
        sync.checkVersion();
        // Asserted with no wait, so a kept version sets loadImages at once, even though the server
        // marks it under review again.
        assertTrue(ApplicationMusic.loadImages);
    }

    /** The first connection only asks for the key; the test then drops the network. */
    private void fetchToken() throws Exception {
        Host.connect(true);
        Host.waitFor(() -> ApplicationMusic.serverKey != null);
        // No sync request goes out on the connection that fetches the key.
        assertTrue(server.syncRequests().isEmpty());
        Host.connect(false);
    }

    private List<String> statuses() {
        List<String> statuses = new ArrayList<>();
        for (String key : STATUS_KEYS) {
            statuses.add(PreferenceManager.getUpdateStatus(context, key));
        }
        return statuses;
    }

    /** Sizes of the song lists: isNew "0", "1", "2", "3", then the requested songs. */
    private List<Integer> songLists() {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        List<Integer> sizes = new ArrayList<>();
        db.queryMusic(r -> { }, r -> sizes.add(r.size()));
        db.queryNewMusic(r -> { }, r -> sizes.add(r.size()));
        db.queryMusicNewFlag2(r -> { }, r -> sizes.add(r.size()));
        db.queryMusicNewFlag3(r -> { }, r -> sizes.add(r.size()));
        db.queryRequestedMusic(r -> { }, r -> sizes.add(r.size()));
        return sizes;
    }

    private void changeData(String from, String to) throws Exception {
        Path file = new File(server.dataDir(), "catalogue.json").toPath();
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // Asserting that the old text is present makes a stale replacement fail here instead of
        // leaving the data unchanged.
        assertTrue(text.contains(from));
        Files.write(file, text.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    private static void idle(long millis) throws InterruptedException {
        // This loop waits on wall-clock time rather than the looper clock, so work outside the
        // main looper can progress while main-looper tasks run every 20 ms.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
