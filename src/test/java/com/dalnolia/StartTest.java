package com.dalnolia;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;

import com.dalnolia.activities.MainActivity;
import com.dalnolia.helper.MySlidingPanelLayout;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.ui.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherHandsOverToTheMainScreenWithDrawerAndPanel() throws Exception {
        Host.bindMusicService();
        MainActivity main = Host.launch();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        assertEquals(8, navigation.getMenu().size());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.sliding_layout) instanceof MySlidingPanelLayout);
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
}
