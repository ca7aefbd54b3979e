package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * The dictionary answer for a word: phonetic, audio and translations, whether it is liked (and
 * the like's id), or a link to open instead.
 */
public class WordInterpretationData implements Serializable {

    private String word;
    private String phonetic;
    private String audio_url;
    private String translations;
    private boolean is_like;
    private int like_id;
    private boolean is_redirect;
    private String redirect_link;

    public String getWord() {
        return word;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public String getTranslations() {
        return translations;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public int getLike_id() {
        return like_id;
    }

    public void setLike_id(int like_id) {
        this.like_id = like_id;
    }

    public boolean isIs_redirect() {
        return is_redirect;
    }

    public String getRedirect_link() {
        return redirect_link;
    }
}
