/*
 * MusicPlayer holds one listener at a time and calls these directly from its own callbacks;
 * setting another replaces it.
 */
package com.dalnolia.listener;

import com.dalnolia.model.Song;

/**
 * Receives the player's events. States passed to onPlayStateChanged: 2 paused, 3 playing,
 * 6 buffering, 7 stopped or failed.
 */
public interface MusicEventListener {
    void onSongChanged(Song song);

    void onStatusMessage(String message);

    void onPlayStateChanged(int state);
}
