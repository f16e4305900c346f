// Stand-in for Google Mobile Ads' AdListener, with its onAdLoaded() callback. No ad is ever filled,
// so the stand-ins never call it.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded here; the library's class also has onAdFailedToLoad, onAdOpened and onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
