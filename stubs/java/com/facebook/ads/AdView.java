// Stand-in for Facebook Audience Network's banner view: an empty FrameLayout made with a placement
// id and a size, with loadAd() and destroy(); no ad is ever filled, so the listener is never called
// and the container holding the view keeps its layout visibility.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Requests nothing here, while the library's AdView fetches a banner and calls its listener.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
