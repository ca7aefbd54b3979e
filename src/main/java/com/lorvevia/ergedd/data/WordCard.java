package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * A word card shown during a video from start_at_ms (in seconds, as the player reads it), with
 * its text, translation, image and audio; finish_show marks a card to show at the end.
 */
public class WordCard implements Serializable {

    private int word_id;
    private String text;
    private String translate_text;
    private String image;
    private String audio_url;
    private float start_at_ms;
    private boolean finish_show;

    public int getWord_id() {
        return word_id;
    }

    public String getText() {
        return text;
    }

    public String getTranslate_text() {
        return translate_text;
    }

    public String getImage() {
        return image;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public float getStart_at_ms() {
        return start_at_ms;
    }

    public boolean getFinish_show() {
        return finish_show;
    }
}
