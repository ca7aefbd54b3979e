/*
 * Groups one template row's BannerData list with its kind and rank. All three fields have setters,
 * so rows can be built or reordered in code.
 */
package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * A template row of a home tab (type 2 banner, 3 tags, 4 stars) and its rank.
 */
public class TempleteData {

    private List<BannerData> templete_data;
    /**
     * A plain int; any ordering of rows by it is done by callers.
     */
    private int rank;
    private int other_template_type;

    public List<BannerData> getTemplete_data() {
        return templete_data;
    }

    public void setTemplete_data(List<BannerData> templete_data) {
        this.templete_data = templete_data;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getOther_template_type() {
        return other_template_type;
    }

    public void setOther_template_type(int other_template_type) {
        this.other_template_type = other_template_type;
    }
}
