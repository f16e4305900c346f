// Stand-in for Facebook Audience Network's AbstractAdListener: an AdListener with empty callbacks,
// plus the empty onInterstitialDismissed(ad) (InterstitialAdListener's in the library) that
// MainActivity's interstitial listener overrides.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
