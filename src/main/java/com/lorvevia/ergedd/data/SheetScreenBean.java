package com.lorvevia.ergedd.data;

/**
 * A category entry of a level sheet: the category's id, name and image.
 */
public class SheetScreenBean {

    private int id;
    private String name;
    private String image;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
