// Stand-in for Facebook Audience Network's InterstitialAd: loadAd(), isAdLoaded() and show(). No ad
// is ever filled, so isAdLoaded() is always false, show() does nothing and the listener is never
// called.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // Always false here, while the library's InterstitialAd turns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
