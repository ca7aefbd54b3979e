package com.lorvevia.ergedd.data;

/**
 * A key and its shown value (a purchased-albums category).
 */
public class DataKeyValue {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
