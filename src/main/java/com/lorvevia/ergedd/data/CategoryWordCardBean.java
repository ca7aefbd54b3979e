package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * A category of collected word cards, with its cover and cards.
 */
public class CategoryWordCardBean {

    private String image;
    private List<MyWordCard> cards;

    public String getImage() {
        return image;
    }

    public List<MyWordCard> getCards() {
        return cards;
    }
}
