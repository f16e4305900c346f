// Stand-in for ExoPlayer 2's text renderer (com.google.android.exoplayer2.h.k), here only the
// holder of its output k.a, which receives the current cues.
package com.google.android.exoplayer2.h;

import java.util.List;

public final class k {
    private k() {
    }

    public interface a {
        void a(List<b_2> cues);
    }
}
