/*
 * Exercises DatabaseHelper on the Realm store. Each save method takes a JSONArray and a batch id,
 * and records that id under a status_update_* preference once the batch is stored. Each query
 * passes a live RealmResults to its second callback; the first callback is the one that fires on
 * later changes, as the queryNewMusic test counts. Results collect in found in call order, and
 * assertIds flattens their ids into one string for comparison.
 */
package com.dalnolia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Production;
import com.dalnolia.model.Radio;
import com.dalnolia.model.Song;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Album 3 has status '0'. The queries' expected ids leave it out, so inactive albums are never
     * listed or searched.
     */
    private static final String ALBUMS = "[{id:'1',title_album:'Love Songs',production_id:'47',isNew:'1',status:'1',post_date:'2017-01-02'},"
            + "{id:'2',title_album:'Rainy Night',production_id:'47',isNew:'0',status:'1',post_date:'2017-03-01'},"
            + "{id:'3',title_album:'love hidden',production_id:'5',isNew:'1',status:'0',post_date:'2017-02-01'}]";
    /**
     * Songs 10 to 12 differ in singer, metadata, view count and isNew, and only song 11 is
     * requested, so each query below picks a different subset.
     */
    private static final String SONGS = "[{id:'10',music_title:'Sweet Love',singer_id:'7',metadata_id:'1',music_view:'9',isNew:'1',status:'1',post_date:'2017-01-01'},"
            + "{id:'11',music_title:'sweet rain',singer_id:'7',metadata_id:'2',music_view:'120',isNew:'0',is_request:'1',status:'1',post_date:'2017-02-01'},"
            + "{id:'12',music_title:'Sweet Dream',singer_id:'8',metadata_id:'1',music_view:'30',isNew:'0',status:'1',post_date:'2017-03-01'}]";

    private Context context;
    private DatabaseHelper db;
    /**
     * The expected strings rely on each result being delivered in call order before the next query
     * is made.
     */
    private final List<RealmResults<?>> found = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = DatabaseHelper.getInstance(context);
    }

    @Test
    public void savedBatchIsQueriedSearchedAndSorted() throws Exception {
        db.saveSingers(new JSONArray("[{id:'7',singer_name:'Sokun Nisa',isNew:'0',status:'1'},{id:'8',singer_name:'Preap Sovath',isNew:'1',status:'1'}]"), "g1");
        db.saveRadios(new JSONArray("[{id:'2',name:'Love FM',status:'1'},{id:'10',name:'fm 105',status:'1'},{id:'9',name:'Khmer',status:'0'}]"), "r1");
        db.saveProductions(new JSONArray("[{id:'47',production_name:'Town',status:'1'},{id:'5',production_name:'Sunday',status:'1'}]"), "p1");
        saveAlbumsAndSongs();
        assertEquals("g1", PreferenceManager.getUpdateStatus(context, "status_update_singer"));
        assertEquals("r1", PreferenceManager.getUpdateStatus(context, "status_update_radio"));

        db.queryAlbums(t -> { }, r -> found.add(r));
        db.queryNewAlbums(t -> { }, r -> found.add(r));
        // "LOVE" with 1 finds only album 1: the match ignores case and the second argument agrees
        // with isNew. "night" with 0 finds album 2.
        db.searchAlbums("LOVE", 1, t -> { }, r -> found.add(r));
        db.searchAlbums("night", 0, t -> { }, r -> found.add(r));
        db.queryAlbumsByProduction("47", t -> { }, r -> found.add(r));
        // queryAlbums gives 2,1, the newest post_date first, without inactive album 3;
        // queryNewAlbums keeps only isNew 1.
        assertIds("2,1|1|1|2|2,1");
        db.queryMostViewedMusic(t -> { }, r -> found.add(r));
        db.queryMusic(t -> { }, r -> found.add(r));
        db.queryRequestedMusic(t -> { }, r -> found.add(r));
        db.queryMusicByMetadata("1", t -> { }, r -> found.add(r));
        db.queryMusicBySinger("7", t -> { }, r -> found.add(r));
        db.searchMusicByTitle("Sweet", t -> { }, r -> found.add(r));
        db.searchMusicByTitle("sweet", t -> { }, r -> found.add(r));
        // Most viewed sorts numerically: views of 120, 30 and 9 give 11,12,10, where a string sort
        // would give 10,12,11. Title search is case-sensitive: "Sweet" finds 10,12 and "sweet"
        // finds only 11.
        assertIds("11,12,10|12,11|11|10,12|10,11|10,12|11");
        db.querySingers(t -> { }, r -> found.add(r));
        // The first argument agrees with isNew again, and the name match ignores case.
        db.searchSingers("1", "sovath", t -> { }, r -> found.add(r));
        db.queryRadios(true, t -> { }, r -> found.add(r));
        // "FM" matches both "Love FM" and "fm 105", and inactive radio 9 never appears.
        db.searchRadios("FM", t -> { }, r -> found.add(r));
        db.queryProductions(false, t -> { }, r -> found.add(r));
        db.searchProductions("town", t -> { }, r -> found.add(r));
        assertIds("7|8|10,2|2,10|5,47|47");

        assertEquals("Love Songs", db.getAlbum("1").getName());
        // An unknown id gives an Album whose name is null, not a null Album, so callers can read
        // its fields without a null check.
        assertNull(db.getAlbum("99").getName());
        assertEquals("Sokun Nisa", db.getSinger("7").getName());
    }

    @Test
    public void deleteItemsSavesStatusOnlyWhenEveryEntryParses() throws Exception {
        saveAlbumsAndSongs();
        db.deleteItems(new JSONArray("[{music_id:'10',albums_id:'',production_id:'',singer_id:'',status_delete:'1'},"
                + "{music_id:'',albums_id:'2',production_id:'',singer_id:'',status_delete:'2'}]"), "d1");
        assertEquals("d1", PreferenceManager.getUpdateStatus(context, "status_update_delete"));
        // The second entry has no albums_id, production_id or singer_id, so the batch status stays
        // "d1".
        db.deleteItems(new JSONArray("[{music_id:'11',albums_id:'',production_id:'',singer_id:'',status_delete:'1'},"
                + "{music_id:'12',status_delete:'1'}]"), "d2");
        assertEquals("d1", PreferenceManager.getUpdateStatus(context, "status_update_delete"));

        db.queryMostViewedMusic(t -> { }, r -> found.add(r));
        db.queryAlbums(t -> { }, r -> found.add(r));
        // Song 11 is gone even though batch d2 saved no status, so entries before a bad one still
        // apply; only song 12 and album 1 remain.
        assertIds("12|1");
        assertNull(db.getAlbum("2").getName());
    }

    @Test
    public void listOpenedBeforeASyncFillsWhenItLands() throws Exception {
        final int[] changes = {0};
        // Opened on an empty store, this list starts with no rows.
        db.queryNewMusic(t -> changes[0]++, r -> found.add(r));
        assertEquals(0, found.get(0).size());

        saveAlbumsAndSongs();
        // It fills with song 10, the only isNew 1 song, once the sync lands; the change callback
        // firing proves the update reached the open list.
        assertTrue(changes[0] > 0);
        assertIds("10");
    }

    private void saveAlbumsAndSongs() throws Exception {
        db.saveAlbums(new JSONArray(ALBUMS), "a1");
        db.saveMusic(new JSONArray(SONGS), "m1");
        // Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each
        // time so the save's completion can run.
        for (int i = 0; i < 250 && !"m1".equals(PreferenceManager.getUpdateStatus(context, "status_update_music")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("a1", PreferenceManager.getUpdateStatus(context, "status_update_albums"));
        assertEquals("m1", PreferenceManager.getUpdateStatus(context, "status_update_music"));
    }

    /** Checks the ids of the results found so far, lists separated by '|', then forgets them. */
    private void assertIds(String expected) {
        StringBuilder ids = new StringBuilder();
        for (RealmResults<?> results : found) {
            ids.append(ids.length() > 0 ? "|" : "");
            for (int i = 0; i < results.size(); i++) {
                Object item = results.get(i);
                // Songs are identified by server id. Any type not listed is cast to Production, so
                // a new result type would throw ClassCastException here.
                ids.append(i > 0 ? "," : "").append(item instanceof Song ? ((Song) item).getServerId()
                        : item instanceof Album ? ((Album) item).getId() : item instanceof Artist ? ((Artist) item).getId()
                        : item instanceof Radio ? ((Radio) item).getId() : ((Production) item).getId());
            }
        }
        // Clearing before the assertion means the next check starts empty even if this one fails.
        found.clear();
        assertEquals(expected, ids.toString());
    }
}
