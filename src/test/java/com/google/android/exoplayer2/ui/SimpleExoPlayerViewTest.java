/*
 * Checks SimpleExoPlayerView's wiring to a player using a hand-written fake that records what the
 * view registers on it: listeners, text output and video surface. Before each test the view is
 * built from an attribute set with a 3000 ms show timeout and resize mode 0, the controller is
 * found by id, and the fake is attached, so every test starts with a player set.
 */
package com.google.android.exoplayer2.ui;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.text.TextRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SimpleExoPlayerViewTest {

    /** A player that is ready and playing, and keeps what the view registers on it. */
    private static final class FakePlayer implements SimpleExoPlayer {
        /**
         * Each field holds the last object the view registered, or null once it was unregistered.
         * output is whichever surface kind was set last.
         */
        ExoPlayer.EventListener events;
        SimpleExoPlayer.VideoListener video;
        TextRenderer.Output text;
        Object output;

        /**
         * State 3 with playWhenReady true reports the player as ready and playing.
         */
        public int getPlaybackState() { return 3; }
        public boolean getPlayWhenReady() { return true; }
        public void setVideoListener(SimpleExoPlayer.VideoListener listener) { video = listener; }
        public void addListener(ExoPlayer.EventListener listener) { events = listener; }
        /**
         * The field is cleared only when the same listener is removed, so the detach check fails
         * if the view removes a different object.
         */
        public void removeListener(ExoPlayer.EventListener listener) {
            if (events == listener) events = null;
        }
        public void setTextOutput(TextRenderer.Output textOutput) { text = textOutput; }
        public void setVideoSurface(Surface surface) { output = surface; }
        public void setVideoSurfaceView(SurfaceView view) { output = view; }
        public void setVideoTextureView(TextureView view) { output = view; }
    }

    private SimpleExoPlayerView view;
    private PlaybackControlView controller;
    private FakePlayer player;

    @Before
    public void inflate() {
        view = new SimpleExoPlayerView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.show_timeout, "3000")
                .addAttribute(R.attr.resize_mode, "0")
                .build());
        controller = view.findViewById(R.id.control);
        player = new FakePlayer();
        view.setPlayer(player);
    }

    @Test
    public void attachesToThePlayerAndDetaches() {
        assertSame(player, view.getPlayer());
        assertNotNull(player.events);
        // One object serves the view as its event, video and text listener.
        assertSame(player.events, player.video);
        assertSame(player.events, player.text);
        assertSame(view.getVideoSurfaceView(), player.output);
        assertTrue(player.output instanceof SurfaceView);
        View shutter = view.findViewById(R.id.shutter);
        // The first rendered frame hides the shutter, and detaching shows it again.
        player.video.onRenderedFirstFrame();
        assertEquals(View.GONE, shutter.getVisibility());

        // Setting null detaches the player: every registration is cleared and the controller is
        // hidden.
        view.setPlayer(null);
        assertNull(player.events);
        assertNull(player.video);
        assertNull(player.text);
        assertNull(player.output);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertFalse(controller.isVisible());
    }

    @Test
    public void aTouchShowsTheControllerAndASecondHidesIt() {
        assertFalse(controller.isVisible());
        // The same down event is reused, and each touch toggles the controller.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(view.onTouchEvent(down));
        assertTrue(controller.isVisible());
        assertEquals(3000, controller.getShowTimeoutMs());
        assertTrue(view.onTouchEvent(down));
        assertFalse(controller.isVisible());
    }

    @Test
    public void aVideoSizeSetsTheFrameAspectRatio() {
        // 1280x720 with a pixel ratio of 1 gives an aspect of 16:9. Measured exactly at 1600x1600,
        // the frame keeps a width of 1600 and gets a height of 1600 * 720 / 1280 = 900.
        player.video.onVideoSizeChanged(1280, 720, 0, 1f);
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        View frame = view.findViewById(R.id.video_frame);
        assertEquals(1600, frame.getMeasuredWidth());
        assertEquals(900, frame.getMeasuredHeight());
    }
}
