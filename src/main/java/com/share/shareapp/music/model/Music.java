/*
 * Holds one track's fields behind plain getters and setters. Because it is Serializable and has
 * only strings, numbers and an enum, a whole track can be put into an Intent or a Bundle.
 */
package com.share.shareapp.music.model;

import java.io.Serializable;

/**
 * One playable track: a song on the device (LOCAL) or an online song resolved to its link
 * (ONLINE). The service plays path; for local songs it is the file path.
 */
public class Music implements Serializable {
    public enum Type {
        LOCAL, ONLINE
    }

    /**
     * Defaults to LOCAL, so only online tracks need setType.
     */
    private Type type = Type.LOCAL;
    private long id;
    private String title;
    private String artist;
    private String album;
    private long albumId;
    private String coverPath;
    private String path;
    private long duration;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
