/*
 * DownloadFragment plays the passed list from the row on onSongClick, and only that row's song on
 * onPlayClick.
 */
package com.dalnolia.listener;

import com.dalnolia.model.Song;

import java.util.ArrayList;

/**
 * A song row's two callbacks: a tap on the row (with the rows shown) and a tap on its button.
 */
public interface OnSongItemListener {
    void onSongClick(int position, ArrayList<Song> songs);

    void onPlayClick(int position);
}
