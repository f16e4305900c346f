// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.e_2, here only the holder of its video
// listener e_2.a: a(width, height, unappliedRotationDegrees, pixelWidthHeightRatio) for a video
// size, a() when the first frame is rendered, b() when the video goes away.
package com.google.android.exoplayer2;

public final class e_2 {
    private e_2() {
    }

    public interface a {
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void a();

        void b();
    }
}
