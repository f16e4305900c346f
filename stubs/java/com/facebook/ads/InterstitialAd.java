// Stand-in for Facebook Audience Network's InterstitialAd: a() loads, b() tells whether it is
// loaded, c() shows. No ad is ever filled, so b() is always false, c() does nothing and the
// listener is never called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void a() {
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
