package com.lorvevia.ergedd.data;

/**
 * A sentence in the dialogue book, with the album it came from and the id of its like.
 */
public class SentenceData {

    private int like_id;
    private String sentence;
    private String album_name;

    public int getLike_id() {
        return like_id;
    }

    public String getSentence() {
        return sentence;
    }

    public String getAlbum_name() {
        return album_name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SentenceData)) return false;
        SentenceData other = (SentenceData) o;
        return like_id == other.like_id;
    }

    @Override
    public int hashCode() {
        return like_id;
    }
}
