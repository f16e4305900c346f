// Stand-in for Google Mobile Ads' AdRequest: an empty request made by AdRequest.Builder().build().
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    /** The request in the form the internals (ajl) take: the request itself. */
    public AdRequest a() {
        return this;
    }

    /**
     * Takes no keywords or test devices here, unlike the library's builder.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
