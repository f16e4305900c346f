// Stand-in for ExoPlayer 2's PlaybackControlView: an empty FrameLayout that keeps its player and
// increments, shows with show() (hiding again after the show timeout when it is > 0), hides with
// hide() and tells isVisible() whether it is visible. A PlaybackControlView.VisibilityListener
// hears each visibility change.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PlaybackControlView extends FrameLayout {

    /** Hears the visibility changes of the controller. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private SimpleExoPlayer player;
    /**
     * Only stored here, while ExoPlayer's rewind and fast-forward buttons seek by these amounts,
     * which default to 5000 and 15000 ms there.
     */
    private int rewindMs;
    private int fastForwardMs;
    /**
     * Starts at 0, so show() never hides the controller by itself until this is set, while
     * ExoPlayer's view defaults to 5000 ms.
     */
    private int showTimeoutMs;
    private VisibilityListener visibilityListener;

    public PlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setRewindIncrementMs(int rewindMs) {
        this.rewindMs = rewindMs;
    }

    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.fastForwardMs = fastForwardMs;
    }

    public int getShowTimeoutMs() {
        return showTimeoutMs;
    }

    public void setShowTimeoutMs(int showTimeoutMs) {
        this.showTimeoutMs = showTimeoutMs;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** Shows the controller; with a timeout > 0 it hides again after that many ms. */
    public void show() {
        setControllerVisibility(VISIBLE);
        removeCallbacks(hideAction);
        if (showTimeoutMs > 0) {
            postDelayed(hideAction, showTimeoutMs);
        }
    }

    /** Hides the controller. */
    public void hide() {
        removeCallbacks(hideAction);
        setControllerVisibility(GONE);
    }

    /** Whether the controller is visible. */
    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void setControllerVisibility(int visibility) {
        if (getVisibility() != visibility) {
            setVisibility(visibility);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }
}
