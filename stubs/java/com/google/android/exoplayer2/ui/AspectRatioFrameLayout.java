// Stand-in for ExoPlayer 2's AspectRatioFrameLayout: a FrameLayout that, once given an aspect
// ratio (width / height), shrinks its measured size to it. Resize mode 0 fits inside the given
// size, 1 keeps the width, 2 keeps the height; any other mode keeps the given size.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;
    private int resizeMode;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Here any mismatch resizes the view, while ExoPlayer's version keeps the measured size
        // when the ratio is within 1% of the view's own.
        boolean keepWidth;
        if (resizeMode == 0) {
            keepWidth = aspectRatio > (float) width / height;
        } else if (resizeMode == 1) {
            keepWidth = true;
        } else if (resizeMode == 2) {
            keepWidth = false;
        } else {
            return;
        }
        if (keepWidth) {
            height = (int) (width / aspectRatio);
        } else {
            width = (int) (height * aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
