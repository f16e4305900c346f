/*
 * Adds nothing to the support library decoration; the constructor passes context and orientation
 * straight through.
 */
package com.dalnolia.utility;

import android.content.Context;

/**
 * The support library's divider between list rows, under the app's own name.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
