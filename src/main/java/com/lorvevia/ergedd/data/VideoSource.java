package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * One playable version of a video (PlayInfo.srt_sources), by name and video address: one per
 * subtitle mode, named 双语, 英文 or 无字幕 for the subtitles it shows, as
 * VideoPlayerActivityV5.selectSubtitleUrl picks them. The subtitle files themselves are the Subtitle
 * entries (PlayInfo.srts).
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
