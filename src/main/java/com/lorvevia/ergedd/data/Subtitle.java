package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * A subtitle file of a video: its name and address, the local copy once downloaded, and its
 * rank among the video's subtitles.
 */
public class Subtitle implements Serializable {

    private int id;
    private String name;
    private String url;
    private String localPath;
    private int rank;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
