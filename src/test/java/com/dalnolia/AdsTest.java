/*
 * Robolectric tests of which ad networks MainActivity sets up, chosen by
 * ApplicationMusic.isLicensed. Each test builds the activity and checks what is wired before the
 * main looper runs. It then idles the looper for four seconds so that delayed ad work runs, and
 * checks again. ajl.requestCount is compared before and after to show whether a request went
 * through ajl.
 */
package com.dalnolia;

import android.view.View;
import android.widget.LinearLayout;

import com.dalnolia.activities.MainActivity;
import com.dalnolia.khmerboxfree.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ajl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Unlicensed starts take the AdMob banner and interstitial, licensed ones the Facebook ones; the
 * ad stand-ins never fill, so no banner shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Registers the music service binder before any activity is built in these tests.
     */
    @Before
    public void bindMusicService() {
        Host.bindMusicService();
    }

    @After
    public void resetLicense() {
        // isLicensed is static, so it is reset after every test and the next test starts
        // unlicensed.
        ApplicationMusic.isLicensed = false;
    }

    @Test
    public void unlicensedStartLoadsTheAdMobBannerAndInterstitial() {
        // The counter is read before building, so the test compares a delta that earlier tests in
        // the same JVM cannot disturb.
        int requests = ajl.requestCount;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdView banner = main.findViewById(R.id.adViewBannerAll);
        assertNotNull(banner.getAdRequest());
        // No request through ajl right after setup; it appears only after 4 s of looper time, so
        // that load is posted with a delay.
        assertEquals(requests, ajl.requestCount);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(requests + 1, ajl.requestCount);
        assertEquals(View.GONE, banner.getVisibility());
        // MainActivity's interstitialAd field stays null on the unlicensed path even after the
        // delayed load.
        assertNull(main.interstitialAd);
    }

    @Test
    public void licensedStartLoadsTheFacebookBannerAndInterstitial() {
        ApplicationMusic.isLicensed = true;
        int requests = ajl.requestCount;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout container = main.findViewById(R.id.adViewBanner);
        // The Facebook banner view is added to the container in code, as its only child.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertNull(main.interstitialAd);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // The Facebook interstitial is created only once the delayed work has run.
        assertNotNull(main.interstitialAd);
        // The count is unchanged, so the licensed path makes no request through ajl.
        assertEquals(requests, ajl.requestCount);
        assertEquals(View.GONE, container.getVisibility());
        // The AdMob banner view is still in the layout but never received a request.
        assertNull(((AdView) main.findViewById(R.id.adViewBannerAll)).getAdRequest());
    }
}
