/*
 * Both positions index the adapter's rows; onPlaylistClick also hands over that list so the
 * receiver need not ask the adapter.
 */
package com.dalnolia.listener;

import com.dalnolia.database.Playlist;

import java.util.ArrayList;

/**
 * A playlist row's two callbacks: a tap on the row (with the rows shown) and a tap on its button.
 */
public interface OnPlaylistClickListener {
    void onPlaylistClick(int position, ArrayList<Playlist> playlists);

    void onPlayClick(int position);
}
