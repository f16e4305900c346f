/*
 * Runs the drawer's screens over the seeded catalogue. Each test starts from a null MusicPlayer
 * instance, a zero player state, a bound music service and seeded data. It then opens MainActivity
 * and, once the drawer listener is attached, taps a drawer item and advances the looper clock by
 * fixed delays so the delayed screen change lands. The helpers read the fragment in the main
 * container, find child fragments of tabbed screens by type, and count RecyclerView rows after
 * idling. The request-screen test starts the catalogue server and polls with Host.waitFor, because
 * its sends complete outside the main looper.
 */
package com.dalnolia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalnolia.Host;
import com.dalnolia.activities.BaseActivity;
import com.dalnolia.activities.MainActivity;
import com.dalnolia.activities.RequestSongActivity;
import com.dalnolia.activities.SearchActivity;
import com.dalnolia.fragment.AlbumListFragment;
import com.dalnolia.fragment.SingersFragment;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.model.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import catalogue.CatalogueServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's screens over a saved catalogue: their rows, search and sort, a station tap, the
 * settings and search entries, and the song request screen's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The station's stream URL. It is registered with ShadowMediaPlayer and compared with the
     * playing song's music file.
     */
    private static final String STATION = "http://203.0.113.10/radio/radio_401.mp3";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // MusicPlayer.instance and BaseActivity.playerState are static, so they keep their values
        // between tests and are reset before each one.
        MusicPlayer.instance = null;
        BaseActivity.playerState = 0;
        Host.bindMusicService();
        Host.seedCatalogue();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within the given time and advances the fake clock, so
        // delays posted by the app elapse without real waiting.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The main screen, then a drawer tap on the item once its listener is attached. */
    private static MainActivity open(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 700 ms idle lets the posted work that attaches the drawer listener run before any
        // tap.
        idle(700);
        // Item 0 means no tap, so the home screen stays.
        if (item != 0) {
            NavigationView navigation = main.findViewById(R.id.nav_view);
            navigation.getMenu().performIdentifierAction(item, 0);
            // The screen change follows a tap by 350 ms, as the settings test relies on. The extra
            // 100 ms after this lets the fragment commit run.
            idle(350);
        }
        idle(100);
        return main;
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static RecyclerView list(View view, int id) {
        return view.findViewById(id);
    }

    private static int rows(Fragment fragment, int id) {
        // idle(0) runs only tasks already due, such as an adapter refresh posted by a filter,
        // before the rows are counted.
        idle(0);
        return list(fragment.getView(), id).getAdapter().getItemCount();
    }

    private static Fragment child(Fragment parent, Class<?> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails the test with the missing type's name instead of returning null.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void homeShowsItsSixListsAndItsSearchOpensTheSongSearch() {
        MainActivity main = open(0);
        HomeFragment home = (HomeFragment) shown(main);
        assertEquals("navigate_all_song", home.getArguments().getString("action"));
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        // new, all, most viewed, requested, flag 2, flag 3
        int[] expected = {1, 1, 4, 1, 1, 1};
        for (int i = 0; i < expected.length; i++) {
            // Each page is selected and the clock advanced before its rows are read.
            pager.setCurrentItem(i);
            idle(100);
            Fragment page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals("tab " + i, expected[i], rows(page, R.id.recyclerview_list));
        }

        // The toolbar search item must start SearchActivity. Only the recorded intent is checked;
        // the activity is not launched.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void albumsSingersAndProductionsShowAndNarrow() {
        MainActivity main = open(R.id.nav_newalbums);
        // The albums list sits in a child fragment of the shown screen, so it is found by type
        // among the children.
        AlbumListFragment albums = (AlbumListFragment) child(shown(main), AlbumListFragment.class);
        assertEquals(2, rows(albums, R.id.recyclerview_list));
        albums.onQueryTextChange("rainy");
        assertEquals(1, rows(albums, R.id.recyclerview_list));

        main = open(R.id.nav_newsinger);
        Fragment singerScreen = shown(main);
        assertTrue(singerScreen instanceof SingerFragment);
        // The singer screen has a SearchFragment child showing 1 row and a SingersFragment child
        // showing 2.
        assertEquals(1, rows(child(singerScreen, com.dalnolia.fragment.SearchFragment.class), R.id.recyclerview_list));
        SingersFragment singers = (SingersFragment) child(singerScreen, SingersFragment.class);
        assertEquals(2, rows(singers, R.id.recyclerview_list));
        singers.onQueryTextChange("keo");
        assertEquals(1, rows(singers, R.id.recyclerview_list));
        singers.onQueryTextChange(" ");
        assertEquals(2, rows(singers, R.id.recyclerview_list));

        main = open(R.id.nav_production);
        AllProductionFragment productions = (AllProductionFragment) shown(main);
        assertEquals(2, rows(productions, R.id.recyclerview_grid));
        // Z to A is chosen before searching. With "moon" cleared, Riverbell first shows that
        // clearing the search keeps that order.
        productions.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        productions.onQueryTextChange("moon");
        assertEquals(1, rows(productions, R.id.recyclerview_grid));
        productions.onQueryTextChange("");
        idle(100);
        // Clearing the search keeps the order last chosen.
        assertEquals("Riverbell", title(list(productions.getView(), R.id.recyclerview_grid), 0));
    }

    @Test
    public void radioSearchesSortsAndPlaysATappedStation() {
        // 600000 ms of media info for the station lets the shadow player prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STATION), new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = open(R.id.nav_radio);
        RadioFragment radio = (RadioFragment) shown(main);
        assertEquals(2, rows(radio, R.id.recyclerview_grid));
        radio.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_za));
        // The sort choice is saved: getSortOrder is true after Z to A and false after A to Z.
        assertTrue(PreferenceManager.getSortOrder(context));
        radio.onQueryTextChange("love");
        assertEquals(1, rows(radio, R.id.recyclerview_grid));
        radio.onQueryTextChange("");
        assertEquals(2, rows(radio, R.id.recyclerview_grid));
        RecyclerView grid = list(radio.getView(), R.id.recyclerview_grid);
        idle(100);
        // Clearing the search keeps the order last chosen.
        assertEquals("Khmer Radio", title(grid, 0));
        radio.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_az));
        assertEquals(false, PreferenceManager.getSortOrder(context));
        idle(100);
        assertEquals("Love FM", title(grid, 0));

        // A station tap plays it as a one-item list whose song has the station title, type "-1"
        // and the stream URL as its music file.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(100);
        Song playing = MusicPlayer.getInstance().getCurrentSong();
        assertEquals("Love FM", playing.getTitle());
        assertEquals("-1", playing.getType());
        assertEquals(STATION, playing.getMusicFile());
        assertEquals(1, MusicPlayer.getInstance().getSongList().size());
    }

    private static String title(RecyclerView grid, int position) {
        View cell = grid.findViewHolderForAdapterPosition(position).itemView;
        // line1 is the grid cell's title view, where the playlist rows use list_title.
        return ((android.widget.TextView) cell.findViewById(R.id.line1)).getText().toString();
    }

    @Test
    public void settingsTappedJustBeforeTheAppLeavesShowsOnReturnAndOpensTheSongRequestScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The same 700 ms wait as open(), so the drawer listener exists before the tap.
        idle(700);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        // The screen changes 350 ms after the tap, here after the state was saved.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // Advancing the clock while stopped lets the delayed change run after saveInstanceState.
        // The test then expects the settings screen to be shown after resume.
        idle(350);
        controller.start().resume();
        idle(100);
        assertTrue(shown(main) instanceof SettingFragment);
        // The settings screen's song-request row must start RequestSongActivity.
        main.findViewById(R.id.setting_song_request).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestSongActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void songRequestNeedsANameSendsSixTimesThenOnlyClears() throws Exception {
        final CatalogueServer server = Host.startServer();
        try {
            RequestSongActivity request = Robolectric.buildActivity(RequestSongActivity.class).setup().get();
            final EditText name = request.findViewById(R.id.song_name);
            EditText singer = request.findViewById(R.id.singer_name);
            EditText description = request.findViewById(R.id.description);
            View send = request.findViewById(R.id.button_sendrequest);
            // With an empty name, the send shows the getsongRequestmessage toast and nothing
            // reaches the server.
            send.performClick();
            assertEquals(request.getString(R.string.getsongRequestmessage), ShadowToast.getTextOfLatestToast());
            assertEquals(0, server.songRequests().size());

            // Seven sends with distinct fields. sent = min(i, 6) expects the server count to stop
            // at 6, so for i = 7 the wait ends when the count is still 6 and the name field is
            // empty.
            for (int i = 1; i <= 7; i++) {
                name.setText("Song " + i);
                singer.setText("Singer " + i);
                description.setText("note " + i);
                send.performClick();
                final int sent = Math.min(i, 6);
                Host.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        // The answer clears the fields; the next send waits for it.
                        return server.songRequests().size() == sent && name.getText().length() == 0;
                    }
                });
            }
            // A real sleep and then an idle give a late seventh request time to arrive before the
            // count is checked again.
            Thread.sleep(300);
            idle(100);
            assertEquals(6, server.songRequests().size());
            Map<String, String> first = server.songRequests().get(0);
            // Title and singer reach the server with an "android: " prefix, while the description
            // is sent as typed.
            assertEquals("android: Song 1", first.get("songtitle"));
            assertEquals("android: Singer 1", first.get("singername"));
            assertEquals("note 1", first.get("description"));
        } finally {
            server.stop();
        }
    }
}
