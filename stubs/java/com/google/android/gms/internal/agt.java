// Stand-in for the Google Mobile Ads internal listener role com.google.android.gms.internal.agt:
// an empty interface, only passed through by InterstitialAd.
package com.google.android.gms.internal;

public interface agt {
}
