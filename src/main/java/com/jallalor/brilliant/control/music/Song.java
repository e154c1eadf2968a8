/*
 * Plain holder for one audio row from the media store: path, title, artist, album, duration and
 * file name, each filled through its setter. The file name can be set but has no getter here, so
 * it cannot be read back through this class.
 */
package com.jallalor.brilliant.control.music;

/**
 * One audio file from the media store. duration is in milliseconds.
 */
public class Song {

    private String path;
    private String title;
    private String artist;
    private String album;
    /**
     * In milliseconds; a 200000 ms song lasts 3 min 20 s.
     */
    private long duration;
    private String songFileName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSongFileName(String songFileName) {
        this.songFileName = songFileName;
    }
}
