package com.lorvevia.ergedd.data;

/**
 * Whether the asked sentence is liked.
 */
public class CollectionStatusData {

    private boolean liked;

    public boolean isLiked() {
        return liked;
    }
}
