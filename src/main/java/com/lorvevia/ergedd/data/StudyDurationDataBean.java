package com.lorvevia.ergedd.data;

/**
 * Study time of one day of the week, in seconds; is_today marks the current day.
 */
public class StudyDurationDataBean {

    private boolean is_today;
    private long value;

    public boolean isIs_today() {
        return is_today;
    }

    public long getValue() {
        return value;
    }
}
