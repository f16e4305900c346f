// Stand-in for ExoPlayer 2's ExoPlayer, here only the holder of the idle and ended playback
// states and of its event listener ExoPlayer.EventListener: the loading flag, play-when-ready and
// playback state, the timeline, errors and position discontinuities.
package com.google.android.exoplayer2;

/**
 * A final class with only two states here, while in ExoPlayer 2 it is an interface that also
 * defines STATE_BUFFERING and STATE_READY.
 */
public final class ExoPlayer {
    /** The player has nothing to play. */
    public static final int STATE_IDLE = 1;

    /** The player has finished playing the media. */
    public static final int STATE_ENDED = 4;

    private ExoPlayer() {
    }

    public interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }
}
