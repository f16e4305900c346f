// Stand-in for Facebook Audience Network's AbstractAdListener: an AdListener with empty callbacks,
// plus the empty d(ad) that MainActivity's interstitial listener overrides.
package com.facebook.ads;

public abstract class AbstractAdListener implements AdListener {
    @Override
    public void onError(Ad ad, AdError adError) {
    }

    @Override
    public void a(Ad ad) {
    }

    @Override
    public void b(Ad ad) {
    }

    @Override
    public void e(Ad ad) {
    }

    public void d(Ad ad) {
    }
}
