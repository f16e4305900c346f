// Stand-in for ExoPlayer 2's text renderer (com.google.android.exoplayer2.text.TextRenderer), here
// only the holder of its output TextRenderer.Output, which receives the current cues.
package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Only a holder here, while ExoPlayer's TextRenderer is a renderer that decodes subtitles.
 */
public final class TextRenderer {
    private TextRenderer() {
    }

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
