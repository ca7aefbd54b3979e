/*
 * Drives the one-tap login screen under Robolectric. Each test opens ELoginActivity with status 0
 * and a checkFreeVipCode extra, waits for the masked phone number to appear, then clicks and
 * checks the sign-in state, the dialogs shown, the activity started next and the code reported
 * back. Only the first test registers the test instance on the default EventBus, so that
 * onEventMainThread can capture the ResultCodeEvent code into resultCode. tearDown closes the
 * controller and unregisters the instance if it was registered, so no test is left subscribed.
 * ProfileTestSupport's backend setup runs before every test.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.event.ResultCodeEvent;
import com.lorvevia.ergedd.util.Utility;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ELoginActivityTest {
    private ActivityController<ELoginActivity> controller;
    /**
     * Stays 0 unless this instance was registered and a ResultCodeEvent arrived. JUnit makes a new
     * instance for each test, so the value never carries over between tests.
     */
    private int resultCode;

    @Before
    public void setUp() throws Exception {
        ProfileTestSupport.backend();
    }

    @After
    public void tearDown() {
        ProfileTestSupport.close(controller);
        // The guard is needed because only one test registers. The tests that never subscribed
        // leave the bus untouched.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus finds this method by its name and calls it on the main thread. It keeps the code of
     * the last event posted.
     */
    public void onEventMainThread(ResultCodeEvent event) {
        resultCode = event.getCode();
    }

    /**
     * With a nonzero code the screen signs in, reports that code and finishes. With 0 it shows the
     * free VIP dialog instead, as the tests below check.
     */
    private ELoginActivity open(int freeVipCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ELoginActivity.class)
                .putExtra("status", 0).putExtra("checkFreeVipCode", freeVipCode);
        controller = Robolectric.buildActivity(ELoginActivity.class, intent).setup();
        ELoginActivity activity = controller.get();
        // the pre-login fills in the masked number
        waitFor(() -> activity.tvPhoneNumber.getText().length() > 0);
        return activity;
    }

    @Test
    public void oneTapAsksForTheAgreementThenSignsInAndReportsTheCode() {
        EventBus.getDefault().register(this);
        // The code passed in here is the one expected back in resultCode after sign-in.
        ELoginActivity activity = open(23717111);
        assertEquals("本机号码一键登录", activity.loginBtn.getText().toString());

        // The agreement toggle is still unchecked, so the click asks for consent in a dialog and
        // does not sign in yet; being signed out at this point proves it.
        activity.loginLayout.performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        assertFalse(Utility.isLogin());

        // Agreeing continues the sign-in. The screen then finishes on its own, and the user is
        // signed in with the code reported.
        privacy.findViewById(R.id.privacy_agree).performClick();
        waitFor(activity::isFinishing);
        assertTrue(Utility.isLogin());
        assertEquals(23717111, resultCode);
    }

    @Test
    public void withoutACodeTheFreeVipDialogShowsAndClosingItClosesTheScreen() {
        ELoginActivity activity = open(0);
        // Checking the toggle first skips the consent dialog, so the click signs in directly. With
        // code 0, the dialog that appears is the free VIP one.
        activity.agreementToggle.setChecked(true);
        activity.loginLayout.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Utility.isLogin());
        // The screen stays open while the dialog shows. Only confirming the dialog closes the
        // screen.
        assertFalse(activity.isFinishing());

        ShadowDialog.getLatestDialog().findViewById(R.id.free_vip_confirm).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void aFailedSignInFallsBackToTheSmsScreen() {
        ELoginActivity activity = open(0);
        // The address is changed after open, once the masked number is already shown, so only the
        // sign-in request goes to an address with no server and fails.
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        activity.agreementToggle.setChecked(true);
        activity.loginLayout.performClick();
        waitFor(activity::isFinishing);

        // The failure finishes this screen, starts the SMS screen with the same status 0, shows a
        // toast and leaves the user signed out.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("status", -1));
        assertFalse(Utility.isLogin());
        assertTrue(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void theAgreementLinksOpenTheirPages() throws Exception {
        ELoginActivity activity = open(0);
        Spanned text = (Spanned) activity.tvAgreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // user agreement, privacy policy and the carrier's terms
        assertEquals(3, links.length);

        // links[0] and links[1] are matched to the user agreement and privacy URLs in that order;
        // the third link is counted but not clicked.
        links[0].onClick(activity.tvAgreement);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppGlobals.userAgreementUrl, page.getDataString());
        links[1].onClick(activity.tvAgreement);
        page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppGlobals.privacyAgreementUrl, page.getDataString());
        // both pages are the backend's (AppGlobals took its address before this run's server started)
        assertEquals("用户协议", ProfileTestSupport.pageTitle(AppConfig.baseUrl + Uri.parse(AppGlobals.userAgreementUrl).getPath().substring(1)));
        // The second check takes its path from the intent the link really started rather than from
        // AppGlobals. Each path has its leading slash dropped and is appended to the current base
        // URL.
        assertEquals("隐私政策", ProfileTestSupport.pageTitle(AppConfig.baseUrl + Uri.parse(page.getDataString()).getPath().substring(1)));
    }

    @Test
    public void theOtherModeButtonOpensTheSmsScreenAndStays() {
        ELoginActivity activity = open(0);
        // This button starts the SMS screen without finishing, unlike a failed sign-in, which
        // finishes.
        activity.otherLoginMode.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberVerifyActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
