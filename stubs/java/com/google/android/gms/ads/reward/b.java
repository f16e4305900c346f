// Stand-in for Google Mobile Ads' rewarded video listener (com.google.android.gms.ads.reward.b):
// an empty interface, only passed through by InterstitialAd.
package com.google.android.gms.ads.reward;

public interface b {
}
