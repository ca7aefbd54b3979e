package com.lorvevia.ergedd.data;

import java.util.List;

/**
 * A filter category of the album list: its query key and its options.
 */
public class CategoryData {

    private String key;
    private String name;
    private List<OptionData> options;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<OptionData> getOptions() {
        return options;
    }
}
