package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * One game entry of the home game row: images for tablet and phone, name and link.
 */
public class GameDataBean implements Serializable {

    private String name;
    private String image;
    private String icon;
    private String link;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }
}
