// Stand-in for ExoPlayer 2's subtitle cue (com.google.android.exoplayer2.h.b_2): only passed along.
package com.google.android.exoplayer2.h;

public class b_2 {
}
