// Stand-in for Google Mobile Ads' AdListener: b() is the "ad loaded" callback. No ad is ever
// filled, so the stand-ins never call it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void b() {
    }
}
