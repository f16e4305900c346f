// Stand-in for Google Mobile Ads' RewardedVideoAdListener: an empty interface, only passed through
// by InterstitialAd.
package com.google.android.gms.ads.reward;

/**
 * Empty here, while the library's interface declares onRewarded and other callbacks.
 */
public interface RewardedVideoAdListener {
}
