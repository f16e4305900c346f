/*
 * Launches the main screen through Host and checks its build: an eight-entry navigation drawer, a
 * HomeFragment in the fragment container and a MySlidingPanelLayout panel. The first test shows
 * that Home opens the drawer. The second shows the back-press order. An expanded panel collapses
 * first. After that, one press shows the close-app toast, and only a second press in time finishes
 * the activity. The frames helper draws the window repeatedly so the panel animation can progress
 * between checks.
 */
package com.dalnolia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;

import com.dalnolia.activities.MainActivity;
import com.dalnolia.helper.MySlidingPanelLayout;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.ui.HomeFragment;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHandsOverToTheMainScreenWithDrawerAndPanel() throws Exception {
        Host.bindMusicService();
        MainActivity main = Host.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.nav_view);
        assertEquals(8, navigation.getMenu().size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.sliding_layout) instanceof MySlidingPanelLayout);
        // A one-element array lets the anonymous listener write a result the test can read. The |=
        // keeps it true once any settling state has been seen.
        final boolean[] opening = {false};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                opening[0] |= newState == DrawerLayout.STATE_SETTLING;
            }
        });
        // Home on a top screen opens the drawer.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(opening[0]);
    }

    @Test
    public void backCollapsesThePanelFirstThenLeavesOnlyOnASecondPressInTime() throws Exception {
        Host.bindMusicService();
        MainActivity main = Host.launch();
        // Clicking the panel's top view starts the expansion, but panelExpanded only holds after
        // frames have been drawn.
        main.slidePanelTopViewOne.performClick();
        frames(main);
        assertTrue(main.panelExpanded);
        main.onBackPressed();
        frames(main);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, main.slidingLayout.getPanelState());
        // No toast yet, so the first back press did nothing but collapse the panel.
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        assertEquals(main.getString(R.string.closeApp), ShadowToast.getTextOfLatestToast());
        // After 1600 ms of main-looper time the next press again counts as a first press: it does
        // not finish, and only the press right after it does.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The panel slides as frames are drawn. */
    private static void frames(MainActivity main) {
        // Drawing needs a target; an off-screen 320x480 ARGB bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms move the looper clock about 960 ms, with a full draw before each
        // step.
        for (int i = 0; i < 60; i++) {
            main.getWindow().getDecorView().draw(canvas);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }
}
