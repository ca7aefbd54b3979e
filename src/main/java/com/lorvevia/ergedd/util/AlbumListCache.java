package com.lorvevia.ergedd.util;

import com.lorvevia.ergedd.data.Album;

import java.util.List;

/**
 * The recommended album list of the study plan, kept for the player's album list.
 */
public class AlbumListCache {
    private static final AlbumListCache instance = new AlbumListCache();

    public List<Album> albums;

    public static AlbumListCache getInstance() {
        return instance;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }
}
