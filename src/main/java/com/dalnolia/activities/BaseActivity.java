/*
 * Base activity for screens that host the sliding player panel. It starts and binds the music
 * service, wires the panel's buttons, seek slider and lyric view to the shared MusicPlayer, and
 * refreshes titles, artwork, lyrics and progress as playback changes. onCreate must run before
 * bindViews, because bindViews applies khmerTypeface and pushes the stored play mode into the
 * player. updateSongInfo fills the panel and then calls updatePlaybackUi, which reads the static
 * playerState to start or stop the progressUpdater loop; that loop and the slider listener share
 * lastProgressMillis, while bindViews and onClick share repeatMode. A nested receiver watches
 * connectivity and starts a server sync once per connection.
 */
package com.dalnolia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolia.ApplicationMusic;
import com.dalnolia.database.DatabaseHelper;
import com.dalnolia.database.ServerSync;
import com.dalnolia.helper.MySlidingPanelLayout;
import com.dalnolia.khmerboxfree.R;
import com.dalnolia.listener.MusicEventListener;
import com.dalnolia.manager.MusicPlayer;
import com.dalnolia.manager.MusicService;
import com.dalnolia.manager.PlaylistManager;
import com.dalnolia.manager.PreferenceManager;
import com.dalnolia.model.Album;
import com.dalnolia.model.Artist;
import com.dalnolia.model.Song;
import com.dalnolia.uicomponent.PlayPauseView;
import com.dalnolia.uicomponent.PlaylistBottomSheet;
import com.dalnolia.uicomponent.Slider;
import com.dalnolia.utility.AppUtils;
import com.dalnolia.utility.LyricView;
import com.dalnolia.utility.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * One onClick handles every panel button by view id. The MusicEventListener callbacks are empty
 * here, so subclasses may override them.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,MusicEventListener {
    /**
     * Set to the activity itself at the start of onCreate, so the receiver is registered and
     * unregistered with the same context and preferences are read through it.
     */
    private Context appContext;
    public Typeface khmerTypeface;
    public ImageView albumBackgroundImage;
    public MySlidingPanelLayout slidingLayout;
    public ImageView bottomSlideOneImage,bottomSlideTwoImage;
    /**
     * Static, so every activity instance shares it; updatePlaybackUi acts only on the values 2, 3,
     * 6 and 7 and ignores any other value.
     */
    public static int playerState;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    /**
     * One listener instance serves all three image views; the fade-once bookkeeping lives in the
     * static list of ImageFadeListener.
     */
    public ImageLoadingListener imageLoadListener = new ImageFadeListener();
    public TextView songNameText,artistNameText,slideSongNameText,slideArtistNameText;
    public TextView timeTotalText,timeProgressText;
    public ImageView backwardButton,barBackwardButton;
    public ImageView forwardButton,barForwardButton,playlistButton;
    public ImageView playModeButton,lyricsButton,moreButton;
    public RelativeLayout slidePanelTopViewOne,slidePanelTopViewTwo;
    public PlayPauseView playButton,barPlayButton;
    public Slider audioProgressSlider;
    public ProgressBar playProgressBar,songProgressBar;
    private LyricView lyricView;
    /**
     * True while the panel is open or being dragged open; the slide listener sets it on every
     * offset change and again on settled states.
     */
    public boolean panelExpanded=false;
    /**
     * The playback position in milliseconds from the previous progress tick or the last slider
     * seek. progressUpdater turns it into the bar fraction before overwriting it, and case 6 of
     * updatePlaybackUi resets it to 0.
     */
    private int lastProgressMillis = 0;
    /**
     * Ratio of position to duration, between 0 and 1 while the position does not exceed the
     * duration; multiplied by 100 it becomes the slider and bar value.
     */
    private float progressFraction = 0.0f;
    /**
     * Set from preferences in bindViews and advanced in onClick. It keeps its previous value, null
     * at first, when the stored play mode is neither 0 nor 1.
     */
    private RepeatMode repeatMode;
    private Intent musicServiceIntent;
    /**
     * Non-null only in the activity that bound the service, so onDestroy unbinds only where a bind
     * happened.
     */
    public ServiceConnection musicConnection;
    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        appContext=this;
        super.onCreate(savedInstanceState);
        // Loaded once per activity from the app assets and reused for the panel texts and the
        // option dialog rows.
        khmerTypeface = Typeface.createFromAsset(this.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        networkReceiver = new NetworkChangeReceiver();
        // Registered for the whole activity lifetime and paired with the unregister call in
        // onDestroy.
        networkReceiver.register(appContext);
        bindMusicService();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Each activity registers itself, so after resuming, the activity now in front is the one
        // most recently passed to setMusicEventListener.
        if (MusicPlayer.instance != null) {
            MusicPlayer.instance.setMusicEventListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkReceiver.unregister(appContext);
        // The activity that bound the service unbinds it; the started service keeps running.
        if (musicConnection != null)
            unbindService(musicConnection);
    }

    private void bindMusicService() {
        // Only an activity created while no player exists starts and binds the service; later
        // activities reuse MusicPlayer.instance and leave musicConnection null. startService comes
        // first so the service keeps running after this activity unbinds.
        if(MusicPlayer.instance == null){
            musicServiceIntent = new Intent(this, MusicService.class);
            startService(musicServiceIntent);
            createServiceConnection();
            bindService(musicServiceIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void createServiceConnection() {
        musicConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is cast to MusicService.MusicBinder, and its player is published in
                // the static MusicPlayer.instance for every activity, with this activity as its
                // listener.
                MusicPlayer.instance = ((MusicService.MusicBinder) service).getPlayer();
                MusicPlayer.instance.setMusicEventListener(BaseActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the static instance makes the next activity created start and bind the
                // service again.
                MusicPlayer.instance = null;
            }
        };
    }

    @Override
    public void onSongChanged(Song song) {
    }

    @Override
    public void onStatusMessage(String message) {
    }

    @Override
    public void onPlayStateChanged(int state) {
    }



    /**
     * Looks up the panel views by id, so it needs a content view that contains all of them. It
     * puts the controls into a neutral state, restores the stored play mode into the player, and
     * attaches every listener.
     */
    public void bindViews(){
        slidingLayout = findViewById(R.id.sliding_layout);
        albumBackgroundImage=findViewById(R.id.image_songAlbumbg_mid);
        bottomSlideOneImage =findViewById(R.id.img_bottom_slideone);
        bottomSlideTwoImage =findViewById(R.id.img_bottom_slidetwo);
        timeProgressText=findViewById(R.id.slidepanel_time_progress);
        timeTotalText=findViewById(R.id.slidepanel_time_total);
        playButton=findViewById(R.id.btn_play);
        barPlayButton=findViewById(R.id.bottombar_play);
        backwardButton=findViewById(R.id.btn_backward);
        forwardButton=findViewById(R.id.btn_forward);
        barBackwardButton=findViewById(R.id.btn_backward_bar);
        barForwardButton=findViewById(R.id.btn_forward_bar);
        playlistButton=findViewById(R.id.btn_playlist);
        playModeButton=findViewById(R.id.btn_playmode);
        lyricsButton=findViewById(R.id.bottombar_img_lyrics);
        moreButton=findViewById(R.id.bottombar_moreicon);
        playProgressBar=findViewById(R.id.PlayProgress);
        songProgressBar=findViewById(R.id.song_progress_normal);
        lyricView=findViewById(R.id.lyric_view);
        audioProgressSlider=findViewById(R.id.audio_progress_control);
        // The slider starts at 0 and both play buttons start disabled with zero times;
        // updatePlayPauseState enables them again once a playback state arrives.
        audioProgressSlider.setValue(0);
        audioProgressSlider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_white));

        barPlayButton.pause();
        barPlayButton.pause();
        playButton.pause();
        timeTotalText.setText("00:00");
        timeProgressText.setText("00:00");
        barPlayButton.setEnabled(false);
        playButton.setEnabled(false);

        songNameText=findViewById(R.id.txt_playesongname);
        artistNameText=findViewById(R.id.txt_songartistname);
        slideSongNameText=findViewById(R.id.txt_playesongname_slidetoptwo);
        slideArtistNameText=findViewById(R.id.txt_songartistname_slidetoptwo);

        timeTotalText.setTypeface(khmerTypeface);
        timeProgressText.setTypeface(khmerTypeface);
        songNameText.setTypeface(khmerTypeface);
        artistNameText.setTypeface(khmerTypeface);
        slideSongNameText.setTypeface(khmerTypeface);
        slideArtistNameText.setTypeface(khmerTypeface);

        slidePanelTopViewOne=findViewById(R.id.slidepanelchildtwo_topviewone);
        slidePanelTopViewTwo=findViewById(R.id.slidepanelchildtwo_topviewtwo);
        slidePanelTopViewOne.setVisibility(View.VISIBLE);
        // Exactly one of the two header views is visible: the first while collapsed, the second
        // while expanded. The slide listener keeps this pairing.
        slidePanelTopViewTwo.setVisibility(View.INVISIBLE);

        slidePanelTopViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        slidePanelTopViewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Stored play mode 0 means a repeat mode chosen by the stored repeat flag (1 repeats the
        // current song, anything else repeats nothing), and mode 1 means shuffle. Each branch sets
        // the player, the icon, the tint and repeatMode together.
        int mode = PreferenceManager.getPlayMode(appContext);
        int repeat=PreferenceManager.getRepeatMode(appContext);
        if(mode==0){
            if(repeat==1){
                playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_repeat_dark_select));
                MusicPlayer.getInstance().setRepeat(1);
                AppUtils.tintImage(appContext,playModeButton,true);
                repeatMode = RepeatMode.CURRENT;
            }else{
                playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_repeat_dark));
                MusicPlayer.getInstance().setRepeat(0);
                AppUtils.tintImage(appContext,playModeButton,false);
                repeatMode = RepeatMode.REPEAT_NONE;
            }
        }else if(mode==1){
            playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_shuffle_dark));
            MusicPlayer.getInstance().setShuffle(1);
            AppUtils.tintImage(appContext,playModeButton,true);
            repeatMode = RepeatMode.SHUFFLE;
        }



        audioProgressSlider.setOnValueChangedListener(new Slider.SliderValueListener() {
            @Override
            public void onValueChanged(final int value) {
                // The slider value is a percentage of the duration. For example, value 25 with a
                // duration of 240000 ms seeks to 60000 ms. Storing it in lastProgressMillis makes
                // the next tick draw the new spot instead of the position before the seek.
                int progress=(int) (((float) value / 100) * MusicPlayer.getInstance().getDuration());
                MusicPlayer.getInstance().seekTo(progress);
                lastProgressMillis=progress;
            }
        });

        lyricView.setLineSpace(15f);
        lyricView.setTextSize(16f);
        // The lyrics start neither seekable nor touchable; a click on the view enables both, and
        // after that onPlayerClicked seeks the player to the time of the chosen line.
        lyricView.setPlayable(false);
        lyricView.setTouchable(false);
        lyricView.setOnPlayerClickListener(new LyricView.OnPlayerClickListener() {
            @Override
            public void onPlayerClicked(final long progress, final String content) {
                MusicPlayer.getInstance().seekTo((int) progress);
            }
        });

        lyricView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lyricView.setPlayable(true);
                lyricView.setTouchable(true);
            }
        });

        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        playlistButton.setOnClickListener(this);
        playModeButton.setOnClickListener(this);
        lyricsButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        barBackwardButton.setOnClickListener(this);
        barForwardButton.setOnClickListener(this);

        // These are the same views as barPlayButton and playButton, found again by id; their
        // clicks reach onClick, which calls PlayPauseEvent.
        PlayPauseView barPlayPauseView=findViewById(R.id.bottombar_play);
        barPlayPauseView.setOnClickListener(this);
        PlayPauseView playPauseView=findViewById(R.id.btn_play);
        playPauseView.setOnClickListener(this);

        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(final View panel, final float slideOffset) {
                // Any offset above zero counts as expanded, so the expanded header appears as soon
                // as a drag begins; only an offset of exactly 0 brings back the collapsed header.
                if(slideOffset==0){
                    panelExpanded=false;
                    slidePanelTopViewOne.setVisibility(View.VISIBLE);
                    slidePanelTopViewTwo.setVisibility(View.INVISIBLE);
                }else{
                    panelExpanded=true;
                    slidePanelTopViewOne.setVisibility(View.INVISIBLE);
                    slidePanelTopViewTwo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(final View panel, final SlidingUpPanelLayout.PanelState previousState, final SlidingUpPanelLayout.PanelState newState) {
                // Only the settled EXPANDED and COLLAPSED states change the flag; other states
                // leave the value set by onPanelSlide.
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    panelExpanded=true;
                }else if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED){
                    panelExpanded=false;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The panel and bottom-bar versions of previous, next and play map to the same player
        // actions.
        switch(view.getId()) {
            case R.id.btn_backward:
                MusicPlayer.getInstance().playPrevious();
                break;
            case R.id.btn_forward:
                MusicPlayer.getInstance().playNext();
                break;
            case R.id.btn_play:
                PlayPauseEvent(view);
                break;
            case R.id.bottombar_play:
                PlayPauseEvent(view);
                break;
            case R.id.btn_backward_bar:
                MusicPlayer.getInstance().playPrevious();
                break;
            case R.id.btn_forward_bar:
                MusicPlayer.getInstance().playNext();
                break;
            case R.id.btn_playlist:
                PlaylistBottomSheet.newInstance().show(getSupportFragmentManager(), "Custom Bottom Sheet");
                break;
            case R.id.btn_playmode:
                // Each click moves REPEAT_NONE to CURRENT, CURRENT to SHUFFLE, and SHUFFLE back to
                // REPEAT_NONE. It sets the player's shuffle and repeat flags so that at most one
                // is on, then updates the icon and tint and shows a toast.
                if(repeatMode == RepeatMode.REPEAT_NONE) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_repeat_dark_select));
                    MusicPlayer.getInstance().setShuffle(0);
                    MusicPlayer.getInstance().setRepeat(1);
                    AppUtils.tintImage(appContext,playModeButton,true);
                    repeatMode = RepeatMode.CURRENT;
                    AppUtils.showKhmerToast(this, "\u179f\u17d2\u178f\u17b6\u1794\u17cb\u178f\u17c2\u1798\u17bd\u1799\u1794\u1791");
                } else if(repeatMode == RepeatMode.CURRENT) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_shuffle_dark));
                    MusicPlayer.getInstance().setShuffle(1);
                    MusicPlayer.getInstance().setRepeat(0);
                    AppUtils.tintImage(appContext,playModeButton,true);
                    repeatMode = RepeatMode.SHUFFLE;
                    AppUtils.showKhmerToast(this, "\u179f\u17d2\u178f\u17b6\u1794\u17cb\u1786\u17d2\u179b\u17b6\u179f\u17cb");
                } else if(repeatMode == RepeatMode.SHUFFLE) {
                    playModeButton.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_repeat_dark));
                    MusicPlayer.getInstance().setShuffle(0);
                    MusicPlayer.getInstance().setRepeat(0);
                    AppUtils.tintImage(appContext,playModeButton,false);
                    repeatMode = RepeatMode.REPEAT_NONE;
                    AppUtils.showKhmerToast(this, "\u179f\u17d2\u178f\u17b6\u1794\u17cb\u1791\u17b6\u17c6\u1784\u17a2\u179f\u17cb");
                }
                break;
            case R.id.bottombar_img_lyrics:
                // An INVISIBLE or GONE view is made visible.
                if (lyricView.getVisibility() == View.VISIBLE) {
                    lyricView.setVisibility(View.GONE);
                } else {
                    lyricView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bottombar_moreicon:
                // The options dialog opens only while the player's song list is non-empty, so
                // getCurrentSong is reached only when songs are queued.
                if(MusicPlayer.getInstance().getSongList().size()!=0){
                    showMoreOptions(BaseActivity.this, MusicPlayer.getInstance().getCurrentSong());
                }
                break;
        }
    }

    /**
     * Maps the shared playerState onto the panel. In state 2 the icons pause and the loop stops.
     * In state 3 the icons play and the loop starts after 10 ms. In state 6 the spinner shows and
     * everything resets to zero. In state 7 the icons play, the loop stops and the times clear.
     */
    public void updatePlaybackUi(){
        switch (playerState){
            case 2:
                playProgressBar.setVisibility(View.GONE);
                updatePlayPauseState(2);
                audioProgressSlider.removeCallbacks(progressUpdater);
                break;
            case 3:
                playProgressBar.setVisibility(View.GONE);
                updatePlayPauseState(3);
                audioProgressSlider.postDelayed(progressUpdater, 10);
                break;
            case 6:
                playProgressBar.setVisibility(View.VISIBLE);
                updatePlayPauseState(2);
                audioProgressSlider.removeCallbacks(progressUpdater);
                timeTotalText.setText("00:00");
                timeProgressText.setText("00:00");
                audioProgressSlider.setValue(0);
                songProgressBar.setProgress(0);
                lastProgressMillis=0;
                // These come after updatePlayPauseState(2), which enables both buttons, so in this
                // state they end up disabled.
                barPlayButton.setEnabled(false);
                playButton.setEnabled(false);
                break;
            case 7:
                playProgressBar.setVisibility(View.GONE);
                updatePlayPauseState(3);
                audioProgressSlider.removeCallbacks(progressUpdater);
                timeTotalText.setText("00:00");
                timeProgressText.setText("00:00");
                break;
        }
    }

    /**
     * Non-empty lyrics are loaded as UTF-8 and the lyrics button appears. Null or empty lyrics
     * hide both the button and the view, so a lyric view left open from an earlier song closes.
     */
    public void showLyrics(final String lyric) {
        if (!TextUtils.isEmpty(lyric)) {
            lyricView.loadLyric(lyric, "UTF-8");
            // A Drawable alpha of 200 out of 255 leaves the lyric background partly transparent.
            lyricView.getBackground().setAlpha(200);
            lyricsButton.setVisibility(View.VISIBLE);
        } else {
            lyricView.setDefaultHint("No lyrics yet");
            lyricView.setVisibility(View.GONE);
            lyricsButton.setVisibility(View.GONE);
        }
    }

    public void PlayPauseEvent(View view){
        // The icons are chosen from the state before the toggle: if the player is playing, both
        // views get pause(), and then togglePlayPause changes the player to match.
        if(MusicPlayer.getInstance().isPlaying()){
            barPlayButton.pause();
            playButton.pause();
        }else{
            barPlayButton.play();
            playButton.play();
        }
        MusicPlayer.getInstance().togglePlayPause();
    }

    /**
     * State 2 calls pause() and state 3 calls play() on both views, and any other value leaves the
     * icons alone. Every value enables both buttons, which undoes the disabled start set in
     * bindViews.
     */
    public void updatePlayPauseState(final int state) {
        switch (state) {
            case 2:
                barPlayButton.pause();
                playButton.pause();
                break;
            case 3:
                barPlayButton.play();
                playButton.play();
                break;
            default:
                break;
        }
        barPlayButton.setEnabled(true);
        playButton.setEnabled(true);
    }

    /**
     * Runs on the UI thread through the slider's postDelayed and reposts itself every 50 ms while
     * the player is playing. Once playback stops, it removes its pending copies and stays idle
     * until case 3 of updatePlaybackUi posts it again. Example: a previous position of 30000 ms
     * with a duration of 120000 ms gives a fraction of 0.25, so the slider and bar show 25.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            final int progress = MusicPlayer.getInstance().getCurrentPosition();
            final int duration = MusicPlayer.getInstance().getDuration();
            lyricView.setCurrentTimeMillis(progress);
            // the bars show the position read on the previous tick
            progressFraction = (float) lastProgressMillis/ duration;
            lastProgressMillis = progress;
            audioProgressSlider.setValue((int) (progressFraction * 100));
            songProgressBar.setProgress((int) (progressFraction * 100));
            // The time text uses the current position, while the bars use the previous one.
            timeProgressText.setText(AppUtils.formatDuration(progress));
            timeTotalText.setText(AppUtils.formatDuration(duration));
            if (MusicPlayer.getInstance().isPlaying()) {
                audioProgressSlider.postDelayed(progressUpdater, 50);
            } else {
                audioProgressSlider.removeCallbacks(this);
            }
        }
    };

    public void updateSongInfo(Song song) {
        // A null argument falls back to the player's current song.
        if(song == null){
            song = MusicPlayer.getInstance().getCurrentSong();
        }
        // Artwork loads only when the song has a thumbnail name and ApplicationMusic.loadImages is
        // set; otherwise the images keep what they showed before. The full image goes to the
        // background and the thumbnail goes to both header images.
        if(!TextUtils.isEmpty(song.getThumbnail())){
            if(ApplicationMusic.loadImages) {
                String url = "http://203.0.113.10/media/assets/images/music/" + song.getThumbnail();
                String thumbsUrl = "http://203.0.113.10/media/assets/images/music/thumbs/" + song.getThumbnail();
                // Songs of type "-1" take both images from another folder, with the same file name
                // for the full image and the thumbnail.
                if("-1".equals(song.getType())){
                    url = "http://203.0.113.10/media/assets/images/radio/" + song.getThumbnail();
                    thumbsUrl = "http://203.0.113.10/media/assets/images/radio/" + song.getThumbnail();
                }
                imageLoader.displayImage(url, albumBackgroundImage, imageOptions, imageLoadListener);
                imageLoader.displayImage(thumbsUrl, bottomSlideOneImage, imageOptions, imageLoadListener);
                imageLoader.displayImage(thumbsUrl, bottomSlideTwoImage, imageOptions, imageLoadListener);
            }
        }

        String albumName = "";
        String singerName = "";
        // Songs with a server id take their album and singer names from the local database, and
        // the singer name gets a " - " suffix. Other songs use the album id text as the album name
        // and no singer. For example, singer "A" and album "B" give "A - B", while an empty album
        // name gives an empty line even when the singer is known.
        if(!TextUtils.isEmpty(song.getServerId())){
            Album album = DatabaseHelper.getInstance(this).getAlbum(song.getAlbumId());
            Artist artist = DatabaseHelper.getInstance(this).getSinger(song.getSingerId());
            albumName=album.getName()==null?"":album.getName();
            singerName=artist.getName()==null?"":artist.getName()+" - ";
        }else{
            albumName = song.getAlbumId();
        }
        String songName = TextUtils.isEmpty(song.getTitle())?"Khmer Song":song.getTitle();
        String albumInfo = TextUtils.isEmpty(albumName)?"":singerName+albumName;
        songNameText.setText(songName);
        artistNameText.setText(albumInfo);
        slideSongNameText.setText(songName);
        slideArtistNameText.setText(albumInfo);
        // The icons follow the player's actual state, not the last button pressed.
        if(MusicPlayer.getInstance().isPlaying()){
            barPlayButton.play();
            playButton.play();
        }else{
            barPlayButton.pause();
            playButton.pause();
        }
        showLyrics(song.getLyrics());
        // Called last so that the progress loop and the enabled state of the buttons follow the
        // current playerState for the new song.
        updatePlaybackUi();
    }

    /**
     * Shows a dialog with four rows. The order of the adapter.add calls must match the position
     * cases in the click listener, because a row's index chooses its action.
     */
    public void showMoreOptions(final Activity activity, final Song song) {
        final ListView listView = (ListView) activity.getLayoutInflater().inflate(R.layout.addplaylist_layout, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);
        final AlertDialog dialog = builder.create();
        // Each row is restyled with the Khmer typeface at size 17 on top of the standard one-line
        // layout.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView textView=v.findViewById(android.R.id.text1);
                textView.setTextSize(17);
                textView.setTypeface(khmerTypeface);
                return v;
            }
        };
        adapter.add(activity.getString(R.string.local_song));
        adapter.add(activity.getString(R.string.add_playlist));
        adapter.add(activity.getString(R.string.add_equalizer));
        // The return value is discarded; the call only runs before the static label is read.
        PlaylistManager.getInstance(activity);
        adapter.add(PlaylistManager.PLAYLIST_LABEL);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                switch (position) {
                    case 0:
                        PlaylistManager.getInstance(activity).addToLocalSongs(activity, song);
                        break;
                    case 1:
                        PlaylistManager.getInstance(activity).addToPlaylist(activity, song);
                        break;
                    case 2:
                        // Opens equalizer panel
                        try {
                            startActivityForResult(createEqualizerIntent(), 666);
                        } catch (ActivityNotFoundException e) {
                            // Thrown when no installed app handles the audio effect panel action;
                            // the user gets a toast instead of a crash.
                            Toast.makeText(appContext,"Equalizer not found",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        PlaylistManager.getInstance(activity).handleExtraOption(activity);
                        break;
                }
                // The dialog closes after any row, including an equalizer launch that failed.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the player's audio session id, so the system equalizer panel acts on this app's
     * playback; it needs a live MusicPlayer instance.
     */
    public static Intent createEqualizerIntent() {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getInstance().getAudioSessionId());
        return effects;
    }

    /**
     * Fades an image in over 500 ms only the first time its URL finishes loading in this process;
     * later loads of the same URL show without animation. A null bitmap does nothing.
     */
    public static class ImageFadeListener extends SimpleImageLoadingListener {
        /**
         * Static and synchronized, so every listener instance shares one record of animated URLs,
         * and loads that complete on different threads can add to it safely.
         */
        static final List<String> animatedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String loadingUrl, View view, Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !animatedUrls.contains(loadingUrl);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    animatedUrls.add(loadingUrl);
                }
            }
        }
    }

    /**
     * The order of the constants matches the cycle that onClick steps through.
     */
    public enum RepeatMode {
        REPEAT_NONE, CURRENT, SHUFFLE
    }

    /**
     * An inner receiver that is registered at runtime for CONNECTIVITY_ACTION. register and
     * unregister swallow every exception, so unregistering a receiver that is not registered does
     * not crash the activity.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        public void register(Context context) {
            try {
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(this, intentFilter);
            } catch (Exception e) {
            }
        }

        public void unregister(Context context) {
            try {
                context.unregisterReceiver(this);
            } catch (Exception e) {
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that carries a network, while the latch is clear, starts a sync. A
            // broadcast with no network clears the latch. A broadcast with a network while the
            // latch is already set does nothing.
            int network= NetworkUtils.getNetworkType(context);
            // syncedThisConnection is a once-per-connection latch. The first broadcast with a
            // network sets it, and later broadcasts skip the sync until a broadcast with no
            // network clears it.
            if(!(network== NetworkUtils.NETWORK_NONE) && !ApplicationMusic.syncedThisConnection) {
                try{
                    // The latch is set before the sync calls, so a sync that throws still counts
                    // for this connection, and the Throwable is swallowed.
                    ApplicationMusic.syncedThisConnection =true;
                    // With a server key, the receiver checks the version and then runs a full
                    // sync, each on a freshly created ServerSync. Without a key, it requests an
                    // access token instead.
                    if(ApplicationMusic.serverKey!=null){
                        ServerSync.create(context).checkVersion();
                        ServerSync.create(context).syncAll();
                    }else{
                        AppUtils.requestAccessToken(context);
                    }
                }catch (Throwable e){
                }
            } else if(network== NetworkUtils.NETWORK_NONE){
                ApplicationMusic.syncedThisConnection =false;
            }
        }
    }
}
