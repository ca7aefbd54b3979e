package com.lorvevia.ergedd.data;

/**
 * An album in the watch history: the video last watched and where (seconds).
 */
public class HistoryAlbum {

    private int album_id;
    private String album_name;
    private String album_image;
    private int last_video_id;
    private int last_video_at;

    public int getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getAlbum_image() {
        return album_image;
    }

    public int getLast_video_id() {
        return last_video_id;
    }

    public int getLast_video_at() {
        return last_video_at;
    }
}
