package com.lorvevia.ergedd.data;

/**
 * A word card the user has collected.
 */
public class MyWordCard {

    private int id;
    private String text;
    private String image;

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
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
        return id;
    }
}
