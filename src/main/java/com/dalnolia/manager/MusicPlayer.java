/*
 * Plays a queue of songs with a single MediaPlayer that is reset and reused for every song.
 * playCurrent loads the song at currentIndex and prepares it asynchronously; onPrepared then
 * starts it, and onCompletion picks the next index from the repeat and shuffle flags, which are
 * read from and written back to PreferenceManager. The prepared flag guards every call that
 * MediaPlayer allows only after preparation, and onError resets the player. All changes are
 * reported to the one listener, which may be null.
 */
package com.dalnolia.manager;

import android.content.Context;
import android.media.MediaPlayer;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.listener.MusicEventListener;
import com.dalnolia.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The app's single player. It plays a queue of songs with android.media.MediaPlayer and reports
 * to one MusicEventListener: states 2 paused, 3 playing, 6 buffering, 7 stopped or failed.
 */
public class MusicPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    /**
     * Public and set lazily by getInstance; once it is cleared, the next getInstance builds a
     * fresh player with a new MediaPlayer.
     */
    public static MusicPlayer instance;

    /**
     * Base of the server copies; getSource appends the song's music file name.
     */
    private static final String MUSIC_URL = "http://203.0.113.10/media/assets/music/";

    private Context context;
    private MediaPlayer mediaPlayer;
    private MusicEventListener listener;
    /**
     * A private copy of the queue handed to play, never the caller's list.
     */
    private List<Song> songList = new ArrayList<Song>();
    /**
     * -1 until play succeeds; playCurrent always reads this index.
     */
    private int currentIndex = -1;
    /** True once the current source is prepared, so position, duration and start are valid. */
    private boolean prepared = false;
    /**
     * Both hold 0 or 1; the constructor maps any other stored value to 0.
     */
    private int repeat;
    private int shuffle;
    private Random random = new Random();

    public MusicPlayer(Context context) {
        this.context = context;
        repeat = PreferenceManager.getRepeatMode(context) == 1 ? 1 : 0;
        shuffle = PreferenceManager.getPlayMode(context) == 1 ? 1 : 0;
        // The listeners are set once here and survive reset, so every song reaches onPrepared,
        // onCompletion and onError.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer(ApplicationMusic.context);
        }
        return instance;
    }

    public void setMusicEventListener(MusicEventListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the queue with a copy of songs and starts the song at index.
     */
    public void play(List<Song> songs, int index) {
        // Out-of-range input leaves the current queue and song untouched.
        if (songs == null || index < 0 || index >= songs.size()) {
            return;
        }
        // Copying keeps later changes to the caller's list, such as a filtered adapter list, out
        // of the queue.
        songList = new ArrayList<Song>(songs);
        currentIndex = index;
        playCurrent();
    }

    /** Next song; after the last one it wraps to the first. */
    public void playNext() {
        if (songList.isEmpty()) {
            return;
        }
        // Wraps with modulo: with 3 songs, index 2 goes to 0.
        currentIndex = (currentIndex + 1) % songList.size();
        playCurrent();
    }

    /** Previous song; before the first one it wraps to the last, like playNext. */
    public void playPrevious() {
        if (songList.isEmpty()) {
            return;
        }
        // Adding the size before the modulo keeps it non-negative: with 3 songs, index 0 gives (0
        // - 1 + 3) % 3 = 2.
        currentIndex = (currentIndex - 1 + songList.size()) % songList.size();
        playCurrent();
    }

    public void togglePlayPause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            notifyState(2);
        } else if (prepared) {
            mediaPlayer.start();
            notifyState(3);
        } else if (currentIndex >= 0) {
            // Nothing prepared (a failed or stopped source): load the current song again.
            playCurrent();
        }
    }

    public boolean isPlaying() {
        // Checking prepared first keeps isPlaying from touching a MediaPlayer that is idle or
        // still preparing.
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int ms) {
        if (prepared) {
            mediaPlayer.seekTo(ms);
        }
    }

    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    public List<Song> getSongList() {
        return songList;
    }

    public Song getCurrentSong() {
        if (currentIndex < 0 || currentIndex >= songList.size()) {
            // An empty Song instead of null, so callers can read its getters, which return null,
            // without a null check.
            return new Song();
        }
        return songList.get(currentIndex);
    }

    /** 1 plays the current song again when it ends, 0 goes on. Kept in the preferences. */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
        PreferenceManager.saveRepeatMode(context, repeat);
    }

    /** 1 picks a random song when one ends, 0 plays in order. Kept as the play mode. */
    public void setShuffle(int shuffle) {
        this.shuffle = shuffle;
        PreferenceManager.savePlayMode(context, shuffle);
    }

    /** Frees the MediaPlayer; called when the service goes away. */
    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    private void playCurrent() {
        Song song = songList.get(currentIndex);
        // prepared is cleared before reset so guarded calls stop using the old source at once;
        // reset returns the player to the idle state setDataSource requires.
        prepared = false;
        mediaPlayer.reset();
        // The listener hears of the new song before loading, so it updates even if the source then
        // fails.
        if (listener != null) {
            listener.onSongChanged(song);
        }
        try {
            mediaPlayer.setDataSource(getSource(song));
            // prepareAsync returns at once and state 6 is sent; onPrepared later starts playback,
            // or onError reports failure.
            mediaPlayer.prepareAsync();
            notifyState(6);
        } catch (Exception e) {
            // Reset again so the next playCurrent starts from an idle player.
            mediaPlayer.reset();
            notifyState(7);
            notifyMessage("Cannot play this song");
        }
    }

    /**
     * A radio station plays its stream URL, a kept song its local file, anything else the
     * server's copy.
     */
    private String getSource(Song song) {
        if ("-1".equals(song.getType())) {
            return song.getMusicFile();
        }
        // A kept song is found by its music file name, the same name
        // PlaylistManager.addToLocalSongs writes into musicDirectory; songs read from
        // DownloadStore have no type, so they always come here.
        File file = new File(ApplicationMusic.musicDirectory, song.getMusicFile());
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return MUSIC_URL + song.getMusicFile();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mediaPlayer.start();
        notifyState(3);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat reloads the same song through playCurrent rather than seeking, and takes
        // precedence over shuffle.
        if (repeat == 1) {
            playCurrent();
        } else if (shuffle == 1) {
            if (songList.size() > 1) {
                // nextInt(size - 1) gives one of size - 1 indexes, and those at or past the
                // current one move up by one. With 4 songs and current 1: 0 stays 0, 1 becomes 2,
                // 2 becomes 3. With a single song the index stays and it plays again.
                int next = random.nextInt(songList.size() - 1);
                // Skips over the current index so another song is picked.
                currentIndex = next >= currentIndex ? next + 1 : next;
            }
            playCurrent();
        } else if (currentIndex < songList.size() - 1) {
            currentIndex++;
            playCurrent();
        } else {
            notifyState(2);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        mediaPlayer.reset();
        notifyState(7);
        notifyMessage("Cannot play this song");
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onPlayStateChanged(state);
        }
    }

    private void notifyMessage(String message) {
        if (listener != null) {
            listener.onStatusMessage(message);
        }
    }
}
