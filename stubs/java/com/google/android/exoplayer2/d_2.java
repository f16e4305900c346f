// Stand-in for ExoPlayer 2's playback error (com.google.android.exoplayer2.d_2).
package com.google.android.exoplayer2;

public class d_2 extends Exception {
}
