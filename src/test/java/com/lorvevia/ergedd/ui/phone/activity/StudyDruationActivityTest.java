/*
 * Signs in on the ProfileTestSupport backend and reports play time through the account API. It
 * then opens the study-duration screen, waits for the week list to fill its 7 rows and checks the
 * week and today texts.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;


import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StudyDruationActivityTest {

    @Test
    public void showsThisWeeksStudyTime() throws Exception {
        ProfileTestSupport.backend();
        ProfileTestSupport.signIn();
        // execute() is synchronous, so the report reaches the backend before the screen asks for
        // the totals. The reported "125" is what shows as 3 minutes in both texts.
        ApiFactory.create(AccountApiService.class).reportPlayTime("video", "125", null, null).execute();
        ActivityController<StudyDruationActivity> controller = Robolectric.buildActivity(StudyDruationActivity.class).setup();
        StudyDruationActivity activity = controller.get();
        // The totals arrive asynchronously, and the 7 week rows mark that they have been applied.
        waitFor(() -> activity.weekAdapter.getItemCount() == 7);
        assertEquals("本周学习3分钟", activity.weekText.getText().toString());
        assertEquals("今天已学习3分钟", activity.todayText.getText().toString());
        ProfileTestSupport.close(controller);
    }
}
