package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * An entry of the top category row: its id, name and the scheme it opens.
 */
public class Category implements Serializable {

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
