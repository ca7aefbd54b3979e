package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * One subtitle source of a video (a language), by name and file address.
 */
public class VideoSource implements Serializable {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
