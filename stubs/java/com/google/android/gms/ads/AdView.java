// Stand-in for Google Mobile Ads' banner view (com.google.android.gms.ads.AdView): an empty
// FrameLayout that takes a request and a listener. No ad is ever filled, so the listener is never
// called and the view keeps its layout visibility.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest adRequest;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only keeps the request, while the library's AdView fetches a banner and calls its listener.
     */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void setAdListener(AdListener adListener) {
    }

    /** The request given to loadAd, or null before it was called (read by the tests). */
    public AdRequest getAdRequest() {
        return adRequest;
    }
}
