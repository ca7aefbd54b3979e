package com.lorvevia.ergedd.data;

import java.io.Serializable;

/**
 * One card of a home template row (banner, category tag or star sheet): its title and image,
 * and the link or sheet id it opens. type "banner" marks a banner card.
 */
public class BannerData implements Serializable {

    private int id;
    private String type;
    private String title;
    private String image;
    private String link;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
