/*
 * Checks the study-time counters in Preferences: today's total is capped at one day and starts
 * again when the stored day has passed, while the total keeps counting. It also checks that the
 * own-albums list starts out empty.
 */
package com.lorvevia.ergedd;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.text.format.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private Preferences prefs;

    @Before
    public void freshPreferences() {
        // Preferences stamps the day with the real clock and DateUtils reads Robolectric's: align them
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Clearing the singleton makes getInstance build a new Preferences for each test.
        Preferences.instance = null;
        prefs = Preferences.getInstance(AppContext.getContext());
    }

    @Test
    public void todaysStudyTimeIsCappedAtOneDayAndStartsAgainNextDay() {
        prefs.addTodayStudyDuration(86000);
        prefs.addTodayStudyDuration(1000);
        prefs.addTotalStudyDuration(87000);
        // 86000 + 1000 = 87000 seconds is over a day, so today's value stops at 86400.
        assertEquals(86400, prefs.getTodayStudyDuration());

        // the day the time was counted on is now yesterday
        prefs.setLongValue("CURRENT_STUDY_DURATION_DATE", System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
        prefs.addTodayStudyDuration(60);
        // A new day drops the capped value, so only the 60 just added counts, and the total is not
        // touched.
        assertEquals(60, prefs.getTodayStudyDuration());
        assertEquals(87000, prefs.getTotalStudyDuration());
    }

    @Test
    public void ownAlbumsAreAnEmptyListBeforeAnyIsSaved() {
        assertEquals(0, prefs.getOwnAlbums().size());
    }
}
