/*
 * Holds a collected film series as Gson fills it. Identity rests on id alone, so list lookups
 * match across separate fetches.
 */
package com.lorvevia.ergedd.data;

/**
 * A collected film (series), with its videos count.
 */
public class FilmCollectionData {

    private int id;
    private String name;
    private String description;
    private String image;
    private int video_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getVideo_count() {
        return video_count;
    }

    /**
     * Compares ids only. Two copies of id 7 with different names are equal, so contains or remove
     * finds an item fetched on another page.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilmCollectionData)) return false;
        FilmCollectionData other = (FilmCollectionData) o;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        // Returns the id itself, which keeps hashing consistent with equals.
        return id;
    }
}
