package com.google.android.exoplayer2.ui;

import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.h.k;
import com.google.android.exoplayer2.p;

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
    private static final class FakePlayer implements p {
        p.b events;
        e_2.a video;
        k.a text;
        Object output;

        public int a() { return 3; }
        public boolean b() { return true; }
        public void a(p.b listener) { events = listener; }
        public void a(e_2.a listener) { video = listener; }
        public void b(e_2.a listener) { if (video == listener) video = null; }
        public void a(k.a textOutput) { text = textOutput; }
        public void a(Surface surface) { output = surface; }
        public void a(SurfaceView view) { output = view; }
        public void a(TextureView view) { output = view; }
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
        controller = (PlaybackControlView) view.findViewById(R.id.control);
        player = new FakePlayer();
        view.setPlayer(player);
    }

    @Test
    public void attachesToThePlayerAndDetaches() {
        assertSame(player, view.getPlayer());
        assertNotNull(player.events);
        assertSame(player.events, player.video);
        assertSame(player.events, player.text);
        assertSame(view.getVideoSurfaceView(), player.output);
        assertTrue(player.output instanceof SurfaceView);
        View shutter = view.findViewById(R.id.shutter);
        player.video.a();
        assertEquals(View.GONE, shutter.getVisibility());

        view.setPlayer(null);
        assertNull(player.events);
        assertNull(player.video);
        assertNull(player.text);
        assertNull(player.output);
        assertEquals(View.VISIBLE, shutter.getVisibility());
        assertFalse(controller.c());
    }

    @Test
    public void aTouchShowsTheControllerAndASecondHidesIt() {
        assertFalse(controller.c());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        assertTrue(view.onTouchEvent(down));
        assertTrue(controller.c());
        assertEquals(3000, controller.getShowTimeoutMs());
        assertTrue(view.onTouchEvent(down));
        assertFalse(controller.c());
    }

    @Test
    public void aVideoSizeSetsTheFrameAspectRatio() {
        player.video.a(1280, 720, 0, 1f);
        view.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        View frame = view.findViewById(R.id.video_frame);
        assertEquals(1600, frame.getMeasuredWidth());
        assertEquals(900, frame.getMeasuredHeight());
    }
}
