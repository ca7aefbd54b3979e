package com.lorvevia.ergedd.data;

/**
 * A choice of the baby-age picker: key and shown name.
 */
public class BabyInfoBean {

    private String key;
    private String name;

    public BabyInfoBean() {
    }

    public BabyInfoBean(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
