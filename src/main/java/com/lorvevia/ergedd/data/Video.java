package com.lorvevia.ergedd.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;

/**
 * One video of an album. The player stores it in the local "videos" table, with the path of its
 * cached file once downloaded. Duration is in seconds.
 */
@DatabaseTable(tableName = "videos")
public class Video implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String image;
    @DatabaseField
    private int album_id;
    @DatabaseField
    private float duration;
    @DatabaseField
    private String local_path;
    @DatabaseField
    private String sub_title_bg_url;
    private String share_url;
    private String cdn_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getCdn_url() {
        return cdn_url;
    }

    public int getAlbumId() {
        return album_id;
    }

    public void setAlbumId(int albumId) {
        this.album_id = albumId;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getLocalPath() {
        return local_path;
    }

    public void setLocalPath(String localPath) {
        this.local_path = localPath;
    }

    public String getSubTitleBgUrl() {
        return sub_title_bg_url;
    }

    public void setSubTitleBgUrl(String subTitleBgUrl) {
        this.sub_title_bg_url = subTitleBgUrl;
    }

    /**
     * A list entry without a server id stands for no video.
     */
    public boolean isFakeData() {
        return id <= 0;
    }

    /**
     * Cached when the downloaded file is still on disk.
     */
    public boolean isCached() {
        return !TextUtils.isEmpty(local_path) && new File(local_path).exists();
    }

    /**
     * The stored album this video belongs to, or null.
     */
    public Album getAlbum() {
        return LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(album_id);
    }

    /**
     * What sharing sends for this video: its page link for the given album, its name and image.
     */
    public Share getShare(String albumName, int albumId) {
        Share share = new Share();
        share.setTitle(name);
        share.setDescription(albumName);
        share.setImage(image);
        if (!TextUtils.isEmpty(share_url)) {
            share.setUrl(share_url + (share_url.contains("?") ? "&" : "?") + "album_id=" + albumId);
        }
        return share;
    }

    public void saveDb() {
        LocalDatabaseHelper.getHelper().getVideosDao().createOrUpdate(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Video)) return false;
        return id == ((Video) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
