/*
 * Public interstitial ad class that holds one delegate, built in the constructor, and passes each
 * setter and action straight through to it. Its only logic of its own is the listener dispatch in
 * setAdListener. isLoaded and show also go directly to the delegate, with no checks of their own.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.internal.af;
import com.google.android.gms.internal.agt;
import com.google.android.gms.internal.ajl;

/**
 * Forwards every call to an ajl built from the given context.
 */
public final class InterstitialAd {
    private final ajl delegate;

    public InterstitialAd(Context context) {
        this.delegate = new ajl(context);
        af.a(context, "Context cannot be null");
    }

    public final void setAdListener(AdListener adListener) {
        this.delegate.a(adListener);
        // A listener that is also an agt is registered in both roles, and null clears both. A
        // listener that is not an agt leaves any earlier agt registration in place.
        if (adListener instanceof agt) {
            this.delegate.a((agt) adListener);
        } else if (adListener == null) {
            this.delegate.a((agt) null);
        }
    }

    public final void loadAd(AdRequest adRequest) {
        this.delegate.a(adRequest.a());
    }

    public final void setRewardedVideoAdListener(RewardedVideoAdListener rewardedVideoAdListener) {
        this.delegate.a(rewardedVideoAdListener);
    }

    public final void setAdUnitId(String adUnitId) {
        this.delegate.a(adUnitId);
    }

    public final void setImmersiveMode(boolean immersiveModeEnabled) {
        this.delegate.a(immersiveModeEnabled);
    }

    public final boolean isLoaded() {
        return this.delegate.a();
    }

    public final void show() {
        this.delegate.b();
    }

    public final void b(boolean v) {
        this.delegate.b(v);
    }
}
