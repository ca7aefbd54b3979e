package com.lorvevia.ergedd.data;

/**
 * One option of a filter category; selectedIndex is the option chosen in its row.
 */
public class OptionData {

    private String name;
    private String value;
    private int selectedIndex;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
