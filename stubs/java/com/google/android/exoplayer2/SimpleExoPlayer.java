// Stand-in for ExoPlayer 2's SimpleExoPlayer, with the members SimpleExoPlayerView calls: the
// playback state and play-when-ready, the video, event and text listeners (null clears one), and
// the video output.
package com.google.android.exoplayer2;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.text.TextRenderer;

/**
 * An interface here, while ExoPlayer 2's SimpleExoPlayer is a class that implements ExoPlayer and
 * builds its own renderers.
 */
public interface SimpleExoPlayer {

    /** The playback state. */
    int getPlaybackState();

    /** Whether playback proceeds when ready. */
    boolean getPlayWhenReady();

    /** Sets the video listener; null clears it. */
    void setVideoListener(VideoListener listener);

    /** Adds the event listener. */
    void addListener(ExoPlayer.EventListener listener);

    /** Removes the event listener if it is the given one. */
    void removeListener(ExoPlayer.EventListener listener);

    /** Sets the text output; null clears it. */
    void setTextOutput(TextRenderer.Output output);

    /** Renders video to the surface; null clears the video output. */
    void setVideoSurface(Surface surface);

    void setVideoSurfaceView(SurfaceView surfaceView);

    void setVideoTextureView(TextureView textureView);

    /**
     * Video events: the video size, the first rendered frame, and the video going away.
     */
    interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onVideoTracksDisabled();
    }
}
