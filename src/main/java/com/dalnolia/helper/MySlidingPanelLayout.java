/*
 * Adds nothing to SlidingUpPanelLayout: the three constructors pass straight to the library's,
 * covering creation from code, from XML attributes and with a default style.
 */
package com.dalnolia.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The sliding player panel's layout, as named in the activity layouts.
 */
public class MySlidingPanelLayout extends SlidingUpPanelLayout {

    public MySlidingPanelLayout(Context context) {
        super(context);
    }

    public MySlidingPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySlidingPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
