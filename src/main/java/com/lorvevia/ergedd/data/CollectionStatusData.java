package com.lorvevia.ergedd.data;

/**
 * Whether the asked sentence is liked.
 */
public class CollectionStatusData {

    private boolean liked;
    private int like_id;

    public int getLike_id() {
        return like_id;
    }

    public boolean isLiked() {
        return liked;
    }
}
