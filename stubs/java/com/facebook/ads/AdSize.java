// Stand-in for Facebook Audience Network's AdSize: BANNER_HEIGHT_50 is the banner size the callers
// pass.
package com.facebook.ads;

/**
 * Carries no width or height here, unlike the library's AdSize.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
