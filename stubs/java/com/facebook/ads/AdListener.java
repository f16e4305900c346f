// Stand-in for Facebook Audience Network's AdListener: onError, onAdLoaded, onAdClicked and
// onLoggingImpression. No ad is ever filled, so the stand-ins never call any of them.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
