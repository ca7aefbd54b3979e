/*
 * Holds one collected word card as read from the server. Equality and hash use only id, so two
 * cards with the same id count as one in sets and list lookups even when their text or timing
 * differ.
 */
package com.lorvevia.ergedd.data;

/**
 * A word card the user has collected, with the video and second it shows at.
 */
public class MyWordCard {

    private int id;
    private String text;
    private String image;
    private int album_id;
    private int video_id;
    private int start_at;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public int getVideo_id() {
        return video_id;
    }

    public int getStart_at() {
        return start_at;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyWordCard)) return false;
        MyWordCard other = (MyWordCard) o;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        // Returning id keeps hashCode consistent with equals.
        return id;
    }
}
