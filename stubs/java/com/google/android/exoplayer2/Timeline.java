// Stand-in for ExoPlayer 2's timeline (com.google.android.exoplayer2.Timeline): only passed to
// listeners.
package com.google.android.exoplayer2;

/**
 * Empty here, unlike ExoPlayer's Timeline, which describes windows and periods.
 */
public class Timeline {
}
