package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * The band of the video picture that burnt-in subtitles cover; its height sizes the cover bar.
 */
public class Overlay implements Serializable {

    private int height;

    public int getHeight() {
        return height;
    }
}
