/*
 * Holds one row of DownloadStore.getPlaylists: id, name and song count, fixed at construction, so
 * the count does not follow later changes to the playlist.
 */
package com.dalnolia.database;

/**
 * A playlist row of DownloadStore, with the number of songs it holds.
 */
public class Playlist {
    private long id;
    private String name;
    private int songCount;

    public Playlist(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }
}
