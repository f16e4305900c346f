package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.common.internal.af;
import com.google.android.gms.internal.agt;
import com.google.android.gms.internal.ajl;

/**
 * Forwards every call to an ajl built from the given context.
 */
public final class InterstitialAd {
    private final ajl a;

    public InterstitialAd(Context context) {
        this.a = new ajl(context);
        af.a(context, "Context cannot be null");
    }

    public final void setAdListener(AdListener adListener) {
        this.a.a(adListener);
        // A listener that is also an agt is registered in both roles, and null clears both. A
        // listener that is not an agt leaves any earlier agt registration in place.
        if (adListener instanceof agt) {
            this.a.a((agt) adListener);
        } else if (adListener == null) {
            this.a.a((agt) null);
        }
    }

    public final void loadAd(AdRequest adRequest) {
        this.a.a(adRequest.a());
    }

    public final void a(com.google.android.gms.ads.reward.b rewardedVideoAdListener) {
        this.a.a(rewardedVideoAdListener);
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    public final void a(boolean immersiveModeEnabled) {
        this.a.a(immersiveModeEnabled);
    }

    public final boolean a() {
        return this.a.a();
    }

    public final void b() {
        this.a.b();
    }

    public final void b(boolean v) {
        this.a.b(v);
    }
}
