// Stand-in for Facebook Audience Network's AdListener: onError(ad, error), a(ad) the "loaded"
// callback, and b(ad) / e(ad), which the callers leave empty. No ad is ever filled, so the
// stand-ins never call any of them.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void a(Ad ad);

    void b(Ad ad);

    void e(Ad ad);
}
