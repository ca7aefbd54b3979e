/*
 * Stand-in for the closed Minyea attribution SDK: its own storage (SharedPreferences
 * "minyea_attribution"): the OAID the app hands over, the day of the first start and the events
 * already reported.
 */
package com.minyea.attribution.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class SpUtil {

    private static SpUtil instance;

    private final SharedPreferences prefs;

    private SpUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("minyea_attribution", Context.MODE_PRIVATE);
    }

    public static synchronized SpUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SpUtil(context);
        }
        return instance;
    }

    public void setOaidMSA(String oaid) {
        prefs.edit().putString("oaid_msa", oaid).apply();
    }

    public long getFirstDay(long today) {
        long day = prefs.getLong("first_day", -1);
        if (day < 0) {
            day = today;
            prefs.edit().putLong("first_day", day).apply();
        }
        return day;
    }

    public boolean markTracked(String eventType) {
        if (prefs.getBoolean("tracked_" + eventType, false)) {
            return false;
        }
        prefs.edit().putBoolean("tracked_" + eventType, true).apply();
        return true;
    }
}
