// Stand-in for ExoPlayer 2's SubtitleView: a View that keeps the cues it is given.
// setUserDefaultStyle() and setUserDefaultTextSize() do nothing; the cues are not drawn.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

public final class SubtitleView extends View {
    private List<Cue> cues;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, while ExoPlayer's version applies the caption text size from the
     * accessibility settings.
     */
    public void setUserDefaultTextSize() {
    }

    public void setUserDefaultStyle() {
    }

    public void onCues(List<Cue> cues) {
        this.cues = cues;
    }
}
