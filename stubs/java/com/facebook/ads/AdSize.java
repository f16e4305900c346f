// Stand-in for Facebook Audience Network's AdSize: c is the banner size the callers pass.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize c = new AdSize();

    private AdSize() {
    }
}
