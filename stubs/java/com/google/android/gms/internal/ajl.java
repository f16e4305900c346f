// Stand-in for the Google Mobile Ads interstitial internals com.google.android.gms.internal.ajl,
// which InterstitialAd forwards to. No ad is ever filled: a() (loaded) is always false, b() (show)
// does nothing and no listener is ever called. It only counts the requests.
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class ajl {
    /** How many interstitial requests were made in this process (read by the tests). */
    public static int requestCount;

    public ajl(Context context) {
    }

    public void a(AdListener adListener) {
    }

    public void a(agt listener) {
    }

    public void a(AdRequest adRequest) {
        requestCount++;
    }

    public void a(RewardedVideoAdListener listener) {
    }

    public void a(String adUnitId) {
    }

    public void a(boolean immersiveMode) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }

    public void b(boolean v) {
    }
}
