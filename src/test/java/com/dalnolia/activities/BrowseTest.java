/*
 * Walks the browse screens the way a user does, using rows that are really laid out and never
 * adapter data alone. setUp clears the static player state, binds the service, seeds the catalogue
 * through Host, and registers 200,000 ms media info for songs 301 to 304 so they can be played.
 * The helpers work together: open builds MainActivity and optionally runs a drawer item; tap
 * clicks the visible row whose TextView shows the text; next checks which activity MainActivity
 * started and builds it with the same intent; playing reads the player's current song.
 */
package com.dalnolia.activities;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalnolia.Host;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.fragment.AlbumListFragment;
import com.dalnolia.fragment.SearchFragment;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.utility.AppUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing as a user does: home's first tab, an album's and a singer's songs, a production's
 * albums, the song search.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the static player instance and playerState keeps a player or state left by an
        // earlier test out of this one.
        MusicPlayer.instance = null;
        BaseActivity.playerState = 0;
        Host.bindMusicService();
        Host.seedCatalogue();
        // Ids 301 to 304 give four playable songs. In Robolectric's MediaInfo the 0 is the
        // preparation delay, so they prepare at once.
        for (int id = 301; id <= 304; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10/media/assets/music/song_" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(200000, 0));
        }
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static MainActivity open(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 700 ms advance lets main-looper work posted during set-up run before any view is
        // read.
        idle(700);
        // An item of 0 stays on the home screen. Any other id is run as a drawer tap, and the 450
        // ms advance lets the resulting screen switch settle.
        if (item != 0) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            idle(450);
        }
        return main;
    }

    private static Fragment child(Fragment parent, Class<?> type) {
        // Only the parent's child fragment manager is searched. A miss throws an AssertionError
        // that names the type, so a test fails instead of going on with null.
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    /** Taps the laid-out row or cell showing the text. */
    private static void tap(RecyclerView list, int textId, String text) {
        // Only laid-out children are scanned, so a row scrolled off screen ends in "no row" even
        // if the adapter holds it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (text.equals(((TextView) child.findViewById(textId)).getText().toString())) {
                child.performClick();
                // The 100 ms advance lets work posted by the click, such as starting playback or
                // another activity, run before the caller checks.
                idle(100);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static String title(RecyclerView list, int textId) {
        // Reads the first laid-out child, which is the top row after a filter.
        return ((TextView) list.getChildAt(0).findViewById(textId)).getText().toString();
    }

    private static String playing() {
        return MusicPlayer.getInstance().getCurrentSong().getTitle();
    }

    private static int rows(RecyclerView list) {
        // idle(0) runs main-looper tasks already due without moving the clock, so the count
        // includes any updates they post.
        idle(0);
        return list.getAdapter().getItemCount();
    }

    private static <T extends BaseActivity> T next(MainActivity main, Class<T> type) {
        // The intent comes from the shadow's record of started activities. Reusing it for the
        // build carries its extras, such as tagfor, into the new activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void homeTabsShowAnEmptyCountPlayATappedRowAndFollowDeletions() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A new song with no view count yet.
        DatabaseHelper.getInstance(app).saveMusic(new JSONArray("[{id:'305',music_title:'No Views',singer_id:'201',"
                + "metadata_id:'101',music_view:'',isNew:'1',is_request:'0',status:'1',post_date:'2024-01-01'}]"), "m2");
        // saveMusic records its batch id "m2" under status_update_music once stored. Waiting for
        // that makes sure the new row exists before the screen opens.
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "m2".equals(PreferenceManager.getUpdateStatus(app, "status_update_music"));
            }
        });
        MainActivity main = open(0);
        ViewPager pager = main.findViewById(R.id.pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        RecyclerView songs = list(tabs.getItem(0).getView(), R.id.recyclerview_list);
        // The row at index 1 shows an empty view count, matching the saved empty music_view; it is
        // not rendered as a number.
        assertEquals("", ((TextView) songs.getChildAt(1).findViewById(R.id.list_pageview)).getText().toString());
        tap(songs, R.id.list_title, "Moon River");
        assertEquals("Moon River", playing());

        // A sync that deletes the one requested song leaves no row on the requested tab.
        pager.setCurrentItem(3);
        idle(100);
        RecyclerView requested = list(tabs.getItem(3).getView(), R.id.recyclerview_list);
        assertEquals(1, requested.getChildCount());
        // status_delete '1' with music_id 302 removes that song. The open list drops its row
        // within 100 ms, with no reopening.
        DatabaseHelper.getInstance(app).deleteItems(new JSONArray(
                "[{music_id:'302',albums_id:'',production_id:'',singer_id:'',status_delete:'1'}]"), "d1");
        idle(100);
        assertEquals(0, requested.getChildCount());
    }

    @Test
    public void albumCellListsItsSongsWhichPlaySearchAndReload() {
        MainActivity main = open(R.id.nav_newalbums);
        Fragment albums = child(main.getSupportFragmentManager().findFragmentById(R.id.fragment), AlbumListFragment.class);
        tap(list(albums.getView(), R.id.recyclerview_list), R.id.line1, "Night Songs");
        ListSongDetailsActivity details = next(main, ListSongDetailsActivity.class);
        // The extra is read as a long with -1 as the default, so a missing extra fails against the
        // Albums ordinal.
        assertEquals(AppUtils.RequestType.Albums.ordinal(), details.getIntent().getLongExtra("tagfor", -1));
        RecyclerView songs = details.findViewById(R.id.recyclerview);
        assertEquals(4, rows(songs));

        tap(songs, R.id.list_title, "Sweet Rain");
        assertEquals("Sweet Rain", playing());
        // Tapping one row hands the whole four-song list to the player, not just the tapped song.
        assertEquals(4, MusicPlayer.getInstance().getSongList().size());

        // The floating button changes the current song away from the tapped one.
        details.findViewById(R.id.fab_button).performClick();
        idle(100);
        assertEquals("Moon River", playing());

        // The lowercase query "rain" keeps the one row whose title contains "Rain", so matching
        // ignores case. Tapping that filtered row plays it.
        details.onQueryTextChange("rain");
        assertEquals(1, rows(songs));
        assertEquals("Sweet Rain", title(songs, R.id.list_title));
        tap(songs, R.id.list_title, "Sweet Rain");
        assertEquals("Sweet Rain", playing());
        // A query of only a space brings back all four rows, just as an empty query would.
        details.onQueryTextChange(" ");
        assertEquals(4, rows(songs));
    }

    @Test
    public void singerCellListsTheSingersSongs() {
        MainActivity main = open(R.id.nav_newsinger);
        // Singers are listed by a SearchFragment inside the drawer's fragment, found the same way
        // as the album list.
        Fragment singers = child(main.getSupportFragmentManager().findFragmentById(R.id.fragment), SearchFragment.class);
        tap(list(singers.getView(), R.id.recyclerview_list), R.id.line1, "Sok Vanna");
        ListSongDetailsActivity details = next(main, ListSongDetailsActivity.class);
        // The same details activity serves albums and singers. The tagfor ordinal tells the two
        // uses apart.
        assertEquals(AppUtils.RequestType.Singer.ordinal(), details.getIntent().getLongExtra("tagfor", -1));
        RecyclerView songs = details.findViewById(R.id.recyclerview);
        assertEquals(4, rows(songs));
        tap(songs, R.id.list_title, "Moon River");
        assertEquals("Moon River", playing());
    }

    @Test
    public void productionCellListsItsAlbumsWhichSearchAndRestore() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A second album is saved under production 47 before the screen opens, so that
        // production's grid holds two albums.
        DatabaseHelper.getInstance(app).saveAlbums(new JSONArray(
                "[{id:'103',title_album:'Blue Harbor',production_id:'47',isNew:'0',status:'1',post_date:'2024-04-01'}]"), "a2");
        Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "a2".equals(PreferenceManager.getUpdateStatus(app, "status_update_albums"));
            }
        });
        MainActivity main = open(R.id.nav_production);
        // The production grid is read straight from the fragment container, with no child fragment
        // lookup.
        tap(list(main.findViewById(R.id.fragment), R.id.recyclerview_grid), R.id.line1, "Riverbell");
        ListAlbumsActivity albums = next(main, ListAlbumsActivity.class);
        RecyclerView grid = albums.findViewById(R.id.recyclerview_grid);
        assertEquals(2, rows(grid));

        // The production's album search ignores case and only looks within that production.
        albums.onQueryTextChange("rain");
        assertEquals(1, rows(grid));
        assertEquals("Rainy Day", title(grid, R.id.line1));
        // Night Songs matches but belongs to the other production.
        albums.onQueryTextChange("night");
        assertEquals(0, rows(grid));
        // An empty query restores both albums.
        albums.onQueryTextChange("");
        assertEquals(2, rows(grid));
    }

    @Test
    public void songSearchShowsMatchesOrItsEmptyViewAndPlaysAndOffersOptions() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View empty = search.findViewById(R.id.display_emptydata);
        RecyclerView results = search.findViewById(R.id.recyclerview_grid);
        // The empty view shows before any query is typed.
        assertEquals(View.VISIBLE, empty.getVisibility());

        search.onQueryTextChange("Flag");
        assertEquals(2, rows(results));
        assertEquals(View.GONE, empty.getVisibility());

        // A query that matches nothing shows the empty view again and leaves no rows.
        search.onQueryTextChange("Nothing like it");
        assertEquals(0, rows(results));
        assertEquals(View.VISIBLE, empty.getVisibility());

        search.onQueryTextChange("Rain");
        assertEquals(1, rows(results));
        assertEquals(View.GONE, empty.getVisibility());
        tap(results, R.id.list_title, "Sweet Rain");
        assertEquals("Sweet Rain", playing());

        // The first result's image button opens a dialog, checked through the latest shadow
        // dialog.
        results.getChildAt(0).findViewById(R.id.buttonImage).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
