package com.lorvevia.ergedd.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One play record of a video in an album: where it stopped (play_at) and how long it played
 * (play_time), in seconds, of total_time. Sent as JSON to the play log, or kept in the local
 * "video_report_infos" table while offline.
 */
@DatabaseTable(tableName = "video_report_infos")
public class VideoReportInfo {

    @DatabaseField(generatedId = true)
    private transient int id;
    @DatabaseField(columnName = "video_id")
    private int video_id;
    @DatabaseField(columnName = "album_id")
    private int album_id;
    @DatabaseField
    private int play_at;
    @DatabaseField
    private int play_time;
    @DatabaseField
    private float total_time;

    public void setVideo_id(int video_id) {
        this.video_id = video_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public long getPlay_at() {
        return play_at;
    }

    public void setPlay_at(int play_at) {
        this.play_at = play_at;
    }

    public void setPlay_time(int play_time) {
        this.play_time = play_time;
    }

    public void setTotal_time(float total_time) {
        this.total_time = total_time;
    }
}
