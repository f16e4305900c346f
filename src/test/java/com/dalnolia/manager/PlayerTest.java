/*
 * Tests the player panel on MainActivity and MusicPlayer's play rules. setUp resets the static
 * player state and makes three songs that share one LRC, and registers DURATION-long media info
 * for each so the shadow media player can play them. idle moves the main-looper clock, so idling
 * DURATION + 10 ms runs a song to its end. The player helper sets repeat and shuffle and records
 * play-state callbacks in states; the LRC test uses LyricView alone.
 */
package com.dalnolia.manager;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnolia.Host;
import com.dalnolia.activities.BaseActivity;
import com.dalnolia.activities.MainActivity;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.MusicEventListener;
import com.dalnolia.model.Song;
import com.dalnolia.uicomponent.PlayPauseView;
import com.dalnolia.utility.LyricView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The player panel on the main screen and the player's rules: song end under each play mode,
 * seeking from the slider and the lyrics, LRC parsing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Also the length given to every song, so 40% of it is the 80,000 ms that the slider test
     * expects.
     */
    private static final int DURATION = 200000;
    /**
     * The [ti:] tag has no time; the three timed lines start at 1,000, 5,500 and 9,000 ms.
     */
    private static final String LRC = "[ti:Song]\n[00:01.00]one\n[00:05.50]two\n[00:09.00]three";
    private List<Song> songs = new ArrayList<Song>();
    /**
     * Filled only by the listener that player() installs.
     */
    private List<Integer> states = new ArrayList<Integer>();

    @Before
    public void setUp() {
        MusicPlayer.instance = null;
        BaseActivity.playerState = 0;
        Host.bindMusicService();
        for (int i = 0; i < 3; i++) {
            Song song = new Song();
            song.setTitle("Song " + i);
            song.setMusicFile("song" + i + ".mp3");
            song.setLyrics(LRC);
            // A device finds the audio at the URL; here the media info stands for it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10/media/assets/music/song" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
            songs.add(song);
        }
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txt_playesongname)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap; idle(0) then runs the
        // handlers it posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    @Test
    public void panelShowsTheSongAndItsButtonsChangeIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicPlayer.getInstance().play(songs, 0);
        idle(100);
        assertTrue(MusicPlayer.getInstance().isPlaying());
        assertEquals("Song 0", title(main));
        LyricView lyrics = main.findViewById(R.id.lyric_view);
        // 6,000 ms falls between 5,500 and 9,000, so the current line is "two".
        lyrics.setCurrentTimeMillis(6000);
        assertEquals("two", lyrics.getCurrentLine());

        main.findViewById(R.id.btn_forward).performClick();
        idle(100);
        assertEquals("Song 1", title(main));
        // From Song 1, the first press goes to Song 0 and the second to Song 2.
        main.findViewById(R.id.btn_backward).performClick();
        main.findViewById(R.id.btn_backward).performClick();
        idle(100);
        // Previous from the first song wraps to the last one, as next wraps from the last.
        assertEquals("Song 2", title(main));
        main.findViewById(R.id.btn_forward).performClick();
        idle(100);
        assertEquals("Song 0", title(main));
    }

    @Test
    public void playModeCyclesAndIsKeptAcrossARestart() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View mode = controller.get().findViewById(R.id.btn_playmode);
        // The button cycles through three modes: no repeat, then repeat (repeat 1), then shuffle
        // (play mode 1), then back to no repeat.
        mode.performClick();
        assertEquals(1, PreferenceManager.getRepeatMode(RuntimeEnvironment.getApplication()));
        assertEquals(0, PreferenceManager.getPlayMode(RuntimeEnvironment.getApplication()));
        mode.performClick();
        assertEquals(0, PreferenceManager.getRepeatMode(RuntimeEnvironment.getApplication()));
        assertEquals(1, PreferenceManager.getPlayMode(RuntimeEnvironment.getApplication()));
        // Destroying the activity clears the static player, so the next screen makes a new player
        // that must take its mode from preferences.
        controller.pause().stop().destroy();
        assertNull(MusicPlayer.instance);

        // The new screen starts in shuffle, so its next press goes back to no repeat.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_playmode).performClick();
        assertEquals(0, PreferenceManager.getRepeatMode(main));
        assertEquals(0, PreferenceManager.getPlayMode(main));
        main.findViewById(R.id.btn_playmode).performClick();
        assertEquals(1, PreferenceManager.getRepeatMode(main));
    }

    private MusicPlayer player(int repeat, int shuffle) {
        MusicPlayer player = MusicPlayer.getInstance();
        player.setRepeat(repeat);
        player.setShuffle(shuffle);
        player.setMusicEventListener(new MusicEventListener() {
            public void onSongChanged(Song song) {
            }

            public void onStatusMessage(String message) {
            }

            public void onPlayStateChanged(int state) {
                states.add(state);
            }
        });
        return player;
    }

    @Test
    public void songEndFollowsThePlayMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicPlayer player = MusicPlayer.getInstance();
        // Defaults are used here. Song 1's end moves to Song 2, and the end of the last song
        // pauses instead of wrapping.
        player.play(songs, 1);
        idle(DURATION + 10);
        assertEquals("Song 2", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());
        idle(DURATION + 10);
        // The last song's end pauses the player, and both play buttons show "play".
        assertEquals("Song 2", player.getCurrentSong().getTitle());
        assertFalse(player.isPlaying());
        assertFalse(((PlayPauseView) main.findViewById(R.id.btn_play)).isPlaying());
        assertFalse(((PlayPauseView) main.findViewById(R.id.bottombar_play)).isPlaying());

        // With repeat 1, Song 0 starts again at its end instead of advancing.
        player = player(1, 0);
        player.play(songs, 0);
        idle(DURATION + 10);
        assertEquals("Song 0", player.getCurrentSong().getTitle());
        assertTrue(player.isPlaying());

        // Over five shuffled rounds, a song's end never picks Song 1 again, and playback goes on.
        player = player(0, 1);
        for (int i = 0; i < 5; i++) {
            player.play(songs, 1);
            idle(DURATION + 10);
            assertNotEquals("Song 1", player.getCurrentSong().getTitle());
            assertTrue(player.isPlaying());
        }
        assertEquals(6, (int) states.get(0));
        assertEquals(3, (int) states.get(1));
    }

    @Test
    public void sliderAndLyricTapsSeek() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicPlayer.getInstance().play(songs, 0);
        idle(100);
        // Pausing keeps the position from moving while the seeks are checked.
        MusicPlayer.getInstance().togglePlayPause();
        assertFalse(MusicPlayer.getInstance().isPlaying());

        View slider = main.findViewById(R.id.audio_progress_control);
        assertTrue(slider.getWidth() > 0);
        // A tap at 40.5% of the width seeks to 80,000 ms, which is 40% of DURATION.
        tap(slider, slider.getWidth() * 0.405f, slider.getHeight() / 2f);
        assertEquals(80000, MusicPlayer.getInstance().getCurrentPosition());

        LyricView lyrics = main.findViewById(R.id.lyric_view);
        lyrics.setCurrentTimeMillis(1000);
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // One lyric line is 16sp of text plus 15dp of spacing, converted with the screen's
        // metrics.
        float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics)
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, metrics);
        // At 1,000 ms the line "one" sits at the vertical center, so one line lower lands on
        // "two".
        float nextLine = lyrics.getHeight() / 2f + lineHeight;
        // The first tap only makes the lyrics playable and touchable.
        tap(lyrics, lyrics.getWidth() / 2f, nextLine);
        // The position is still the slider's 80,000 ms.
        assertEquals(80000, MusicPlayer.getInstance().getCurrentPosition());
        tap(lyrics, lyrics.getWidth() / 2f, nextLine);
        // The second tap seeks to the start of "two".
        assertEquals(5500, MusicPlayer.getInstance().getCurrentPosition());
        // Two lines below center is "three", at 9,000 ms.
        tap(lyrics, lyrics.getWidth() / 2f, nextLine + lineHeight);
        assertEquals(9000, MusicPlayer.getInstance().getCurrentPosition());
    }

    @Test
    public void lrcLinesAreSortedAndPickedByTime() {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        // Tag lines are skipped, a line with two timestamps makes two entries, text is trimmed,
        // and entries are sorted by time.
        view.loadLyric("[ar:Someone]\n[00:10.00][01:00.50]chorus\n[00:05.20]first\n  [00:20.00] second ", "UTF-8");
        view.setCurrentTimeMillis(0);
        // Before the first timestamp at 5,200 ms there is no current line, so the result is null.
        assertNull(view.getCurrentLine());
        view.setCurrentTimeMillis(5200);
        // A line becomes current exactly at its own timestamp.
        assertEquals("first", view.getCurrentLine());
        view.setCurrentTimeMillis(10000);
        assertEquals("chorus", view.getCurrentLine());
        // [01:00.50] is 60,500 ms, so at 60,499 the line from 20,000 ms is still current; the next
        // step shows that the boundary belongs to the later line.
        view.setCurrentTimeMillis(60499);
        assertEquals("second", view.getCurrentLine());
        view.setCurrentTimeMillis(60500);
        assertEquals("chorus", view.getCurrentLine());
    }
}
