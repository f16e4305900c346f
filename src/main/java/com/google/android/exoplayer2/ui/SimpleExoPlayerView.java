package com.google.android.exoplayer2.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;

/**
 * A view for {@link SimpleExoPlayer} media playbacks. It displays video and subtitles during
 * playback, and displays playback controls using a {@link PlaybackControlView}.
 * <p>
 * The view reads the attributes {@code use_controller}, {@code use_texture_view},
 * {@code resize_mode}, {@code rewind_increment}, {@code fastforward_increment} and
 * {@code show_timeout}.
 */
@TargetApi(16)
public final class SimpleExoPlayerView extends FrameLayout {

  /**
   * Receives every player callback used here; one instance is registered as all three listener
   * types and is detached as a whole when the player changes.
   */
  private final ComponentListener componentListener;
  private final AspectRatioFrameLayout contentFrame;
  private final View shutterView;
  private final View surfaceView;
  private final SubtitleView subtitleView;
  private final PlaybackControlView controller;

  private SimpleExoPlayer player;
  private boolean useController;
  private int controllerShowTimeoutMs;

  public SimpleExoPlayerView(Context context) {
    this(context, null);
  }

  public SimpleExoPlayerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @SuppressWarnings("ResourceType")
  public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Defaults when there are no attributes or an attribute is absent: controller on, 5000 ms show
    // timeout, SurfaceView, resize mode 0, 5000 ms rewind and 15000 ms fast forward.
    useController = true;
    int controllerShowTimeoutMs = 5000;

    boolean useTextureView = false;
    int resizeMode = 0;
    int rewindMs = 5000;
    int fastForwardMs = 15000;
    if (attrs != null) {
      TypedArray attributes = context.getTheme()
          .obtainStyledAttributes(attrs, R.styleable.SimpleExoPlayerView, 0, 0);
      try {
        useController = attributes.getBoolean(R.styleable.SimpleExoPlayerView_use_controller, useController);
        useTextureView =
            attributes.getBoolean(R.styleable.SimpleExoPlayerView_use_texture_view, false);
        resizeMode = attributes.getInt(R.styleable.SimpleExoPlayerView_resize_mode, resizeMode);
        rewindMs = attributes.getInt(R.styleable.SimpleExoPlayerView_rewind_increment, rewindMs);
        fastForwardMs = attributes.getInt(R.styleable.SimpleExoPlayerView_fastforward_increment,
            fastForwardMs);
        controllerShowTimeoutMs = attributes.getInt(R.styleable.SimpleExoPlayerView_show_timeout,
            controllerShowTimeoutMs);
      } finally {
        // Recycled in finally, so the typed array is released even when reading an attribute
        // throws.
        attributes.recycle();
      }
    }
    // Must run before every findViewById below, because the inflated layout supplies the frame,
    // shutter, subtitle and control views.
    LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
    componentListener = new ComponentListener();

    // Content frame.
    contentFrame = findViewById(R.id.video_frame);
    contentFrame.setResizeMode(resizeMode);

    // Shutter view.
    shutterView = findViewById(R.id.shutter);

    // Subtitles view.
    subtitleView = findViewById(R.id.subtitles);
    subtitleView.setUserDefaultStyle();
    subtitleView.setUserDefaultTextSize();

    // Playback control view.
    controller = findViewById(R.id.control);
    controller.hide();

    controller.setRewindIncrementMs(rewindMs);
    controller.setFastForwardIncrementMs(fastForwardMs);
    // The local variable of the same name shadows the field, so this assignment is what stores the
    // parsed timeout.
    this.controllerShowTimeoutMs = controllerShowTimeoutMs;

    View view = useTextureView ? new TextureView(context) : new SurfaceView(context);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      surfaceView = view;
      // Index 0 puts the video view first in the frame's child order, so it is drawn beneath the
      // children the layout already placed there.
      contentFrame.addView(surfaceView, 0);
  }

  /**
   * Returns the player currently set on this view, or null if no player is set.
   */
  public SimpleExoPlayer getPlayer() {
    return player;
  }

  /**
   * Set the {@link SimpleExoPlayer} to use. The listeners and the video surface of this view are
   * attached to the player, and the ones attached to a previous player are removed.
   *
   * @param player The {@link SimpleExoPlayer} to use.
   */
  public void setPlayer(SimpleExoPlayer player) {
    // Setting the same player again does nothing, so listeners are never registered twice.
    if (this.player == player) {
      return;
    }
    // Listeners and the video output are detached from the old player before switching, so that
    // player stops updating this view.
    if (this.player != null) {
      this.player.setTextOutput(null);
      this.player.setVideoListener(null);
      this.player.removeListener(componentListener);
      this.player.setVideoSurface(null);
    }
    this.player = player;
    // When controls are off, the controller gets no player here. setUseController attaches the
    // current one if controls are turned on later.
    if (useController) {
      controller.setPlayer(player);
    }
    if (player != null) {
      if (surfaceView instanceof TextureView) {
        player.setVideoTextureView((TextureView) surfaceView);
      } else if (surfaceView instanceof SurfaceView) {
        player.setVideoSurfaceView((SurfaceView) surfaceView);
      }
      player.setVideoListener(componentListener);
      player.addListener(componentListener);
      player.setTextOutput(componentListener);
      // Not forced: the controller appears only when it must stay up, or when it was already up
      // with no timeout.
      maybeShowController(false);
    } else {
      // With no player, the shutter covers the video area again.
      shutterView.setVisibility(VISIBLE);
      controller.hide();
    }
  }

  /**
   * Sets the resize mode of the content frame.
   *
   * @param resizeMode The resize mode.
   */
  public void setResizeMode(int resizeMode) {
    contentFrame.setResizeMode(resizeMode);
  }

  /**
   * Returns whether the playback controls are enabled.
   */
  public boolean getUseController() {
    return useController;
  }

  /**
   * Set whether playback controls are enabled. If set to {@code false} the playback controls are
   * never visible and are disconnected from the player.
   *
   * @param useController Whether playback controls should be enabled.
   */
  public void setUseController(boolean useController) {
    if (this.useController == useController) {
      return;
    }
    this.useController = useController;
    if (useController) {
      controller.setPlayer(player);
    } else {
      controller.hide();
      controller.setPlayer(null);
    }
  }

  /**
   * Returns the playback controller's timeout in milliseconds.
   */
  public int getControllerShowTimeoutMs() {
    return controllerShowTimeoutMs;
  }

  /**
   * Sets the playback controller's timeout, used while playback is in progress.
   *
   * @param controllerShowTimeoutMs The timeout in milliseconds.
   */
  public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
    // This does not reach the controller immediately. It is applied the next time
    // maybeShowController runs.
    this.controllerShowTimeoutMs = controllerShowTimeoutMs;
  }

  /**
   * Set the {@link PlaybackControlView.VisibilityListener} to listen for changes in the visibility
   * of the attached {@link PlaybackControlView}.
   *
   * @param listener The listener to be notified about visibility changes.
   */
  public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    controller.setVisibilityListener(listener);
  }

  /**
   * Sets the {@link PlaybackControlView#setRewindIncrementMs(int)}.
   *
   * @param rewindMs The rewind increment in milliseconds.
   */
  public void setRewindIncrementMs(int rewindMs) {
    controller.setRewindIncrementMs(rewindMs);
  }

  /**
   * Sets the {@link PlaybackControlView#setFastForwardIncrementMs(int)}.
   *
   * @param fastForwardMs The fast forward increment in milliseconds.
   */
  public void setFastForwardIncrementMs(int fastForwardMs) {
    controller.setFastForwardIncrementMs(fastForwardMs);
  }

  /**
   * Returns the {@link View} onto which video is rendered. This is either a {@link SurfaceView}
   * (default) or a {@link TextureView} if the {@code use_texture_view} view attribute has been set
   * to true.
   *
   * @return Either a {@link SurfaceView} or a {@link TextureView}.
   */
  public View getVideoSurfaceView() {
    return surfaceView;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN is consumed. Other events, or any event with controls off or no player,
    // return false so they can reach other handlers.
    if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
      return false;
    }
    if (controller.isVisible()) {
        controller.hide();
    } else {
        maybeShowController(true);
    }
    return true;
  }

  @Override
  public boolean onTrackballEvent(MotionEvent ev) {
    if (!useController || player == null) {
      return false;
    }
    maybeShowController(true);
    return true;
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // With controls enabled, every key event goes to the controller instead of to the default
    // dispatch of this view.
    return useController ? controller.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
  }

  /**
   * Recomputes the controller's timeout from the player state, then shows it if forced or if it
   * must stay up. It does nothing without controls or a player.
   */
  private void maybeShowController(boolean isForced) {
    if (!useController || player == null) {
      return;
    }
    int playbackState = player.getPlaybackState();
    // When idle or ended, or when not playing, the controller stays visible.
    boolean showIndefinitely = playbackState == ExoPlayer.STATE_IDLE
        || playbackState == ExoPlayer.STATE_ENDED || !player.getPlayWhenReady();
    // Read before setShowTimeoutMs overwrites the timeout. A controller showing with no timeout is
    // shown again so the new timeout is applied to it.
    boolean wasShowingIndefinitely = controller.isVisible()
        && controller.getShowTimeoutMs() <= 0;
    // 0 means no timeout. Otherwise controllerShowTimeoutMs is used, 5000 by default.
    controller.setShowTimeoutMs(showIndefinitely ? 0 : controllerShowTimeoutMs);
    if (isForced || showIndefinitely || wasShowingIndefinitely) {
      controller.show();
    }
  }

  private final class ComponentListener implements ExoPlayer.EventListener, TextRenderer.Output,
      SimpleExoPlayer.VideoListener {

    @Override
    public void onCues(List<Cue> cues) {
      subtitleView.onCues(cues);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
        float pixelWidthHeightRatio) {
      // A zero height falls back to 1 to avoid dividing by zero. Example: 1280 x 720 at pixel
      // ratio 1.0 gives 1.78, and 720 x 480 at ratio 1.185 gives about 1.78.
      float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
      contentFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public void onRenderedFirstFrame() {
      shutterView.setVisibility(GONE);
    }

    @Override
    public void onVideoTracksDisabled() {
      shutterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
      // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
      // Any change in play-when-ready or playback state re-evaluates the controller's visibility
      // and timeout.
      maybeShowController(false);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
      // Do nothing.
    }

    @Override
    public void onPositionDiscontinuity() {
      // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
      // Do nothing.
    }

  }

}
