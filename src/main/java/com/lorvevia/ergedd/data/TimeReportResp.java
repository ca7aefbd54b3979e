package com.lorvevia.ergedd.data;

/**
 * Study times after a play report, as shown texts.
 */
public class TimeReportResp {

    private String today_study_hours_text;
    private String study_hours_text;

    public String getToday_study_hours_text() {
        return today_study_hours_text;
    }

    public String getStudy_hours_text() {
        return study_hours_text;
    }
}
