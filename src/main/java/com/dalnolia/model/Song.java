/*
 * A Realm model whose getters and setters rename the JSON fields: id is the server id
 * DownloadStore keys on, metadata_id the album id, music_view the view count. DownloadStore
 * rebuilds Songs through the setters, and MusicPlayer reads the type and music file to choose a
 * source.
 */
package com.dalnolia.model;

import io.realm.RealmObject;

/**
 * A catalogue song, or a radio station when type is "-1". Field names are the JSON keys of the catalogue.
 */
public class Song extends RealmObject {

    private String id;
    private String music_title;
    private String singer_id;
    private String metadata_id;
    private String thumbnail;
    private String duration;
    private String music_view;
    private String lyrics;
    /**
     * A file name for catalogue songs, joined to musicDirectory or the server base, and a full
     * stream address for radio.
     */
    private String music_file;
    /**
     * Compared with "-1" by MusicPlayer.getSource: a match plays music_file directly; null or
     * anything else looks for a local file, then the server.
     */
    private String type;
    private String isNew;
    private String is_request;
    private String status;
    private String post_date;

    /**
     * Realm needs this public no-argument constructor; MusicPlayer.getCurrentSong also uses it for
     * an empty song with every field null.
     */
    public Song() {
    }

    public String getServerId() {
        return id;
    }

    public String getTitle() {
        return music_title;
    }

    public String getSingerId() {
        return singer_id;
    }

    public String getAlbumId() {
        return metadata_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getDuration() {
        return duration;
    }

    public String getViewCount() {
        return music_view;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getMusicFile() {
        return music_file;
    }

    public String getType() {
        return type;
    }

    public void setServerId(String id) {
        this.id = id;
    }

    public void setTitle(String music_title) {
        this.music_title = music_title;
    }

    public void setSingerId(String singer_id) {
        this.singer_id = singer_id;
    }

    public void setAlbumId(String metadata_id) {
        this.metadata_id = metadata_id;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setViewCount(String music_view) {
        this.music_view = music_view;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public void setMusicFile(String music_file) {
        this.music_file = music_file;
    }

    public void setType(String type) {
        this.type = type;
    }
}
