package com.lorvevia.ergedd.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * An album of videos (type 1) or audios (type 2). The server sends it in lists and pages; the
 * player stores the albums watched in the local "albums" table, newest update_at first.
 */
@DatabaseTable(tableName = "albums")
public class Album implements Serializable {

    public static final Companion Companion = new Companion();

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private int type;
    @DatabaseField
    private String image;
    @DatabaseField
    private String image_hor;
    @DatabaseField
    private String image_ver;
    @DatabaseField
    private String description;
    @DatabaseField
    private String speed_text;
    @DatabaseField
    private String link;
    @DatabaseField
    private int resource_count;
    @DatabaseField
    private long update_at;
    private String progress_text;
    private int free_view_count;
    private boolean is_expire;
    private boolean lastPlay;
    // the album's videos, sent with the album itself
    private List<Video> videos;
    /** Only in the album detail (v1/albums/{id}) of an audio album. */
    private List<Audio> audios;

    public int getId() {
        return id;
    }

    public List<Audio> getAudios() {
        return audios;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public String getImage_hor() {
        return image_hor;
    }

    public String getImage_ver() {
        return image_ver;
    }

    public String getDescription() {
        return description;
    }

    public String getSpeed_text() {
        return speed_text;
    }

    public String getLink() {
        return link;
    }

    public int getResource_count() {
        return resource_count;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public String getProgress_text() {
        return progress_text;
    }

    public int getFree_view_count() {
        return free_view_count;
    }

    public boolean is_expire() {
        return is_expire;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public boolean isLastPlay() {
        return lastPlay;
    }

    public void setLastPlay(boolean lastPlay) {
        this.lastPlay = lastPlay;
    }

    /**
     * Stores the album in the local table, stamped with the time, so the history lists it first.
     */
    public void saveDb() {
        update_at = System.currentTimeMillis();
        LocalDatabaseHelper.getHelper().getAlbumsDao().createOrUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;
        return id == ((Album) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final class Companion {

        private static final Album NULL_ALBUM = new Album();

        static {
            NULL_ALBUM.name = "";
        }

        private Companion() {
        }

        /**
         * The album of no album: id 0, no name.
         */
        public Album getNullAlbum() {
            return NULL_ALBUM;
        }
    }
}
