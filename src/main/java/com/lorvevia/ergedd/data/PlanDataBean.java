package com.lorvevia.ergedd.data;

/**
 * A grade or level of the study plan set-up, by code, with its title and descriptions.
 */
public class PlanDataBean {

    private String code;
    private String title;
    private String desc;
    private String lexile_description;
    private String ncs_description;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getLexile_description() {
        return lexile_description;
    }

    public String getNcs_description() {
        return ncs_description;
    }
}
