// Stand-in for ExoPlayer 2's subtitle cue (com.google.android.exoplayer2.text.Cue): only passed
// along.
package com.google.android.exoplayer2.text;

/**
 * Holds no text here, unlike ExoPlayer's Cue.
 */
public class Cue {
}
