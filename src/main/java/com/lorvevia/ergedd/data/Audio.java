package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * One audio of an audio album (type 2), with the address of its lyric file.
 */
public class Audio implements Serializable {

    private int id;
    private String name;
    private String image;
    private String url;
    private String lrc_file_url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getLrc_file_url() {
        return lrc_file_url;
    }
}
