package com.lorvevia.ergedd.data;

/**
 * A heading row of the audio album list.
 */
public class AudioAlbumCategory {

    private String name;

    public String getName() {
        return name;
    }
}
