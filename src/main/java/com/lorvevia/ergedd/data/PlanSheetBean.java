package com.lorvevia.ergedd.data;

/**
 * A sheet (level) of the study path, with its albums count.
 */
public class PlanSheetBean {

    private int id;
    private String name;
    private String description;
    private String image;
    private int resource_count;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getResource_count() {
        return resource_count;
    }
}
