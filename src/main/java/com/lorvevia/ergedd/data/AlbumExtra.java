package com.lorvevia.ergedd.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local extra of an album, keyed by the album id: the video last played in it.
 */
@DatabaseTable(tableName = "album_extras")
public class AlbumExtra {

    @DatabaseField(id = true, columnName = "id")
    private int id;
    @DatabaseField
    private int last_video_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLast_video_id() {
        return last_video_id;
    }

    public void setLast_video_id(int last_video_id) {
        this.last_video_id = last_video_id;
    }
}
