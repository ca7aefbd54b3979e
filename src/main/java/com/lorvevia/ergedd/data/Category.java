package com.lorvevia.ergedd.data;

/**
 * An entry of the top category row: its id, name and the scheme it opens.
 */
public class Category {

    private int id;
    private String name;
    private String scheme;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScheme() {
        return scheme;
    }
}
