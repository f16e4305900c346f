/*
 * Both callbacks get only a row position, so the receiver looks the song up itself.
 */
package com.dalnolia.listener;

/**
 * A song row's two callbacks: a tap on the row and a tap on its button.
 */
public interface OnSongClickListener {
    void onSongClick(int position);

    void onPlayClick(int position);
}
