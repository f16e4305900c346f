// Stand-in for ExoPlayer 2's player interface (com.google.android.exoplayer2.p), with the members
// SimpleExoPlayerView calls: the playback state and play-when-ready, the event, video and text
// listeners (null clears one), and the video output.
package com.google.android.exoplayer2;

import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.h.k;

public interface p {

    /** The playback state. */
    int a();

    /** Whether playback proceeds when ready. */
    boolean b();

    /** Sets the event listener; null clears it. */
    void a(b listener);

    /** Sets the video listener. */
    void a(e_2.a listener);

    /** Removes the video listener if it is the given one. */
    void b(e_2.a listener);

    /** Sets the text output; null clears it. */
    void a(k.a output);

    /** Renders video to the surface; null clears the video output. */
    void a(Surface surface);

    void a(SurfaceView surfaceView);

    void a(TextureView textureView);

    /** Player events. */
    interface b {
        void c(boolean isLoading);

        void a(boolean playWhenReady, int playbackState);

        void a(d_2 error);

        void f();

        void a(q timeline, Object manifest);
    }
}
