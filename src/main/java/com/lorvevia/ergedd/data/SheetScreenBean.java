package com.lorvevia.ergedd.data;

/**
 * A category entry of a level sheet.
 */
public class SheetScreenBean {

    private String name;
    private String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
