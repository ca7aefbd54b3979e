package com.lorvevia.ergedd.data;

/**
 * An album the user owns.
 */
public class OwnAlbumBean {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
