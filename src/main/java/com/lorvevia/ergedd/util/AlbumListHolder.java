package com.lorvevia.ergedd.util;

/**
 * Another name of {@link AlbumListCache}.
 */
public class AlbumListHolder {

    public static AlbumListCache getInstance() {
        return AlbumListCache.getInstance();
    }
}
