package com.lorvevia.ergedd.data;

import java.io.Serializable;
import java.util.List;

/**
 * What the server says about playing one video: the address, duration (seconds), where the user
 * left off (seconds, or none), subtitles, the versions of the video per subtitle mode, word cards
 * and the subtitle overlay.
 */
public class PlayInfo implements Serializable {

    private String url;
    private float duration;
    private Float last_play_at;
    private boolean with_srt;
    private String srt_bg_url;
    private List<Subtitle> srts;
    private List<VideoSource> srt_sources;
    private List<WordCard> word_cards;
    private Overlay overlay;
    private int accompany_avatar_id;

    public String getUrl() {
        return url;
    }

    public float getDuration() {
        return duration;
    }

    public Float getLast_play_at() {
        return last_play_at;
    }

    public boolean getWith_srt() {
        return with_srt;
    }

    public String getSrt_bg_url() {
        return srt_bg_url;
    }

    public List<Subtitle> getSrts() {
        return srts;
    }

    public List<VideoSource> getSrt_sources() {
        return srt_sources;
    }

    public List<WordCard> getWord_cards() {
        return word_cards;
    }

    public Overlay getOverlay() {
        return overlay;
    }

    public int getAccompany_avatar_id() {
        return accompany_avatar_id;
    }
}
