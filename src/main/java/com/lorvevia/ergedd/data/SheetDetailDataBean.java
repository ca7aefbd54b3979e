package com.lorvevia.ergedd.data;

/**
 * One figure of a level's study detail: name, value and unit.
 */
public class SheetDetailDataBean {

    private String name;
    private String value;
    private String unit;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
