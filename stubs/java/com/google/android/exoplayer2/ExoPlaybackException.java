// Stand-in for ExoPlayer 2's playback error (com.google.android.exoplayer2.ExoPlaybackException).
package com.google.android.exoplayer2;

/**
 * Carries no error type here, unlike ExoPlayer's, which records one.
 */
public class ExoPlaybackException extends Exception {
}
