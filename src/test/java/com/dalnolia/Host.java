/*
 * Test helpers that let the app run under Robolectric as it would on a device. startServer serves
 * a temporary copy of the catalogue data on a local port and routes HTTP through it as a proxy,
 * and bindMusicService wires the real service binder. connect toggles connectivity, launch follows
 * the launcher's hand-off to MainActivity, and seedCatalogue fills the database directly. waitFor
 * drives the main looper while work on other threads completes. StartApp calls startServer and
 * bindMusicService before launch, which sets the device id and proxy before the app starts.
 */
package com.dalnolia;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.dalnolia.activities.MainActivity;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.manager.MusicService;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import catalogue.CatalogueServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part a device plays for the app here: the catalogue server stand-in reached through the
 * proxy settings, the music service bound for real, and connectivity changes.
 */
public final class Host {

    /**
     * Starts the server on a copy of stubs/catalogue, so the committed data is never changed.
     */
    public static CatalogueServer startServer() throws Exception {
        // Each call makes a new temporary directory, and nothing here deletes it.
        Path copy = Files.createTempDirectory("catalogue");
        try (Stream<Path> files = Files.walk(new File("stubs/catalogue").toPath())) {
            // Files.walk visits a directory before its entries, so each directory exists before
            // the files in it are copied.
            for (Path path : (Iterable<Path>) files::iterator) {
                // Maps each source path to the same relative place under the copy; the root itself
                // maps to the copy directory, which already exists.
                Path target = copy.resolve(new File("stubs/catalogue").toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // A device has an ANDROID_ID, which ApplicationMusic reads at start; Robolectric has none.
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Also set directly on ApplicationMusic, so the ud-id that requestAccessToken sends
        // matches the settings value.
        ApplicationMusic.deviceId = "0123456789abcdef";
        CatalogueServer server = new CatalogueServer(copy.toFile());
        // Port 0 lets the server pick a free port, and the returned port is the one used below.
        int port = server.start(0);
        // HTTP connections made through java.net honour these system properties, so the app's
        // requests reach the local server. The properties stay set for the rest of the JVM.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    /**
     * Hands bindService the service's own binder, as a device does.
     */
    public static void bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService runs the service's onCreate, so the binder handed out belongs to a created
        // service.
        MusicService service = Robolectric.setupService(MusicService.class);
        // Registered against MusicService's component name, so a bindService for that component is
        // answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(new Intent()));
    }

    /**
     * Sets the network up or down and sends the broadcast a device sends.
     */
    public static void connect(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi info when up; no active network when down, which
        // NetworkUtils.getNetworkType reports as NETWORK_NONE.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Idling the looper after the broadcast delivers it to registered receivers before connect
        // returns.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The launcher activity from the manifest, then the screen it hands over to.
     */
    public static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is read from the manifest, so the test starts from whatever
        // activity the app declares.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        // 600 ms of looper time lets the launcher's delayed start of the next screen fire.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The intent the launcher started is replayed into MainActivity, so any extras it carries
        // reach the main screen.
        Intent next = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * A small catalogue saved through DatabaseHelper, as a sync would leave it.
     */
    public static void seedCatalogue() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        // org.json accepts single-quoted strings and unquoted keys, which keeps these literals
        // short.
        db.saveSingers(new JSONArray("[{id:'201',singer_name:'Sok Vanna',isNew:'1',status:'1'},"
                + "{id:'202',singer_name:'Keo Malis',isNew:'0',status:'1'},{id:'203',singer_name:'Ny Chanthou',isNew:'0',status:'1'}]"), "s1");
        db.saveRadios(new JSONArray("[{id:'401',name:'Love FM',url:'http://203.0.113.10/radio/radio_401.mp3',status:'1'},"
                + "{id:'402',name:'Khmer Radio',url:'http://203.0.113.10/radio/radio_402.mp3',status:'1'}]"), "r1");
        db.saveProductions(new JSONArray("[{id:'46',production_name:'Moonleaf',status:'1'},{id:'47',production_name:'Riverbell',status:'1'}]"), "p1");
        db.saveAlbums(new JSONArray("[{id:'101',title_album:'Night Songs',production_id:'46',isNew:'1',status:'1',post_date:'2024-01-10'},"
                + "{id:'102',title_album:'Rainy Day',production_id:'47',isNew:'0',status:'1',post_date:'2024-03-02'}]"), "a1");
        // Songs 301 to 304 carry isNew 1, 0, 2 and 3, and only 302 has is_request 1; all of them
        // point at singer 201 and album 101.
        db.saveMusic(new JSONArray("[" + song(301, "Moon River", "1", "0") + "," + song(302, "Sweet Rain", "0", "1") + ","
                + song(303, "Flag Two", "2", "0") + "," + song(304, "Flag Three", "3", "0") + "]"), "m1");
        // The saves complete asynchronously. The update-status preferences for music, albums and
        // productions turning non-empty marks them done; singers and radios are not waited on.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PreferenceManager.getUpdateStatus(app, "status_update_music").isEmpty()
                        && !PreferenceManager.getUpdateStatus(app, "status_update_albums").isEmpty()
                        && !PreferenceManager.getUpdateStatus(app, "status_update_production").isEmpty();
            }
        });
    }

    private static String song(int id, String title, String isNew, String request) {
        // music_view is the id itself, and the file name is song_ followed by the id and .mp3.
        return "{id:'" + id + "',music_title:'" + title + "',singer_id:'201',metadata_id:'101',music_view:'" + id
                + "',music_file:'song_" + id + ".mp3',isNew:'" + isNew + "',is_request:'" + request
                + "',status:'1',post_date:'2024-01-" + (id - 290) + "'}";
    }

    /**
     * Runs the main looper until the condition holds, for work on other threads (Volley, Realm).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20 s wall-clock limit, after which an AssertionError fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idles first so that main-thread callbacks posted by background work run, then sleeps
            // 20 ms so that work can progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
