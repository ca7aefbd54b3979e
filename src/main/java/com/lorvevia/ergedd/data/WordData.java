/*
 * Holds one vocabulary-book word. like_id identifies it, so equals and hashCode compare only
 * like_id. Removing a WordData from a list therefore drops the entry with the same like_id even
 * when its other fields differ.
 */
package com.lorvevia.ergedd.data;

/**
 * A word in the vocabulary book, with the id of its like (used to remove it).
 */
public class WordData {

    private int like_id;
    private String word;
    private String phonetic;
    private String audio_url;
    private String translations;

    public int getLike_id() {
        return like_id;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WordData)) return false;
        WordData other = (WordData) o;
        return like_id == other.like_id;
    }

    @Override
    public int hashCode() {
        // Matches equals, so hashed collections treat words with the same like_id as one.
        return like_id;
    }
}
