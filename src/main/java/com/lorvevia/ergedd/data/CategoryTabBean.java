/*
 * Holds one home tab as Gson builds it from the category tabs answer. Its snake_case field names
 * must match the JSON keys exactly, since Gson maps by field name. Any list the server leaves out
 * stays null rather than empty.
 */
package com.lorvevia.ergedd.data;

import java.io.Serializable;
import java.util.List;

/**
 * One home tab: its id and name, its top categories, the banner, tag and star rows with the rank
 * of each, and the study plan cards shown under it.
 */
public class CategoryTabBean implements Serializable {

    private int id;
    private String name;
    /**
     * Marks the tab to select first. There is no setter, so only the server sets it.
     */
    private boolean is_default;
    private List<BannerData> banners;
    private List<BannerData> tags;
    private List<BannerData> stars;
    /**
     * These three ranks place the banner, tag and star rows in order. They are plain ints, so a
     * missing rank reads as 0.
     */
    private int banner_rank;
    private int tag_rank;
    private int star_rank;
    private List<BannerData> study_plans;
    private List<Category> categories;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIs_default() {
        return is_default;
    }

    public List<BannerData> getBanners() {
        return banners;
    }

    /**
     * The only list with a setter, so client code can swap the banner row after parsing.
     */
    public void setBanners(List<BannerData> banners) {
        this.banners = banners;
    }

    public List<BannerData> getTags() {
        return tags;
    }

    public List<BannerData> getStars() {
        return stars;
    }

    public int getBanner_rank() {
        return banner_rank;
    }

    public int getTag_rank() {
        return tag_rank;
    }

    public int getStar_rank() {
        return star_rank;
    }

    public List<BannerData> getStudy_plans() {
        return study_plans;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
