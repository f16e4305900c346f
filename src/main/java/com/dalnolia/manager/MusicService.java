/*
 * Holds the player it gave out so onDestroy can release it; onBind returns the same binder to
 * every client.
 */
package com.dalnolia.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the player alive while activities come and go. Activities bind to it and take the
 * shared MusicPlayer from its binder.
 */
public class MusicService extends Service {
    private final MusicBinder binder = new MusicBinder();
    private MusicPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // The activity clears MusicPlayer.instance when it stops this service, so the player
        // handed out here is released rather than left playing.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    public class MusicBinder extends Binder {
        public MusicPlayer getPlayer() {
            // getInstance makes a new player if none exists, so the service keeps whatever a
            // client last obtained; if no client asked, onDestroy releases nothing.
            player = MusicPlayer.getInstance();
            return player;
        }
    }
}
