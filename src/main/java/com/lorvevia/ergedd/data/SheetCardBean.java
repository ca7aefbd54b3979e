package com.lorvevia.ergedd.data;

/**
 * A word card of a level sheet.
 */
public class SheetCardBean {

    private String text;
    private String image;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }
}
