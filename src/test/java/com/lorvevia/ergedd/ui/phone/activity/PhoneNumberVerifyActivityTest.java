/*
 * Tests the phone-number verify screen under Robolectric against the in-process backend that
 * ProfileTestSupport.backend() resets before each test, so each test starts signed out. Each test
 * opens the screen with a status extra: 0 to sign in, and 1 to bind a number to an account that is
 * already signed in. It then types a number, asks for an SMS code, reads back the code the backend
 * recorded and submits it. The tests check the result through the screen's finishing state,
 * Utility.isLogin() and the current user's mobile.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.Utility;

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
public class PhoneNumberVerifyActivityTest {
    // a number of its own per test: the stand-in keeps its accounts for the whole run
    private final String MOBILE = String.format("139%08d", System.nanoTime() % 100000000L);
    private BackendServer backend;
    /**
     * Kept in a field so tearDown can close it. It stays null in a test that never calls open, and
     * close skips a null controller.
     */
    private ActivityController<PhoneNumberVerifyActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = ProfileTestSupport.backend();
    }

    @After
    public void tearDown() {
        ProfileTestSupport.close(controller);
    }

    /**
     * setup() takes the screen through create, start and resume, so its views are ready to use
     * when this returns.
     */
    private PhoneNumberVerifyActivity open(int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberVerifyActivity.class)
                .putExtra("status", status).putExtra("checkFreeVipCode", 23717111);
        controller = Robolectric.buildActivity(PhoneNumberVerifyActivity.class, intent).setup();
        return controller.get();
    }

    /** Types the number, asks for a code and types what the server sent (or the wrong one). */
    private void enterCode(PhoneNumberVerifyActivity activity, boolean right) {
        activity.etPhoneNumber.setText(MOBILE);
        activity.tvSendCode.performClick();
        // All three conditions must hold before the code is read: the backend has recorded a code,
        // the send button is disabled and the latest toast is the "sent" text. Reading the code
        // earlier could return null.
        waitFor(() -> backend.lastSmsCode(MOBILE) != null && !activity.tvSendCode.isEnabled()
                && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = backend.lastSmsCode(MOBILE);
        // The wrong code is "000000", or "111111" if the real code happens to be "000000", so it
        // never matches the real code.
        activity.etSmsCode.setText(right ? code : (code.equals("000000") ? "111111" : "000000"));
        // Without the agreement ticked, verify shows a dialog instead of submitting the code, as
        // verifyingAsksForTheAgreementFirst shows.
        activity.agreementToggle.setChecked(true);
        activity.findViewById(R.id.verify_button).performClick();
    }

    @Test
    public void signsInWithTheSmsCode() {
        PhoneNumberVerifyActivity activity = open(0);
        enterCode(activity, true);
        waitFor(activity::isFinishing);
        assertTrue(Utility.isLogin());
        assertEquals(MOBILE, User.getCurrent().mobile);
    }

    @Test
    public void aWrongCodeIsRefused() {
        PhoneNumberVerifyActivity activity = open(0);
        enterCode(activity, false);
        // Waits for the error toast, because the backend's answer arrives on the main looper.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Utility.isLogin());
        // After a refused code the screen stays open so the user can retry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void verifyingAsksForTheAgreementFirst() {
        PhoneNumberVerifyActivity activity = open(0);
        activity.findViewById(R.id.verify_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bindsTheNumberToTheSignedInAccount() {
        ProfileTestSupport.signIn();
        // The one-tap sign-in leaves the mobile empty, so the final assert proves that binding set
        // it.
        assertTrue(android.text.TextUtils.isEmpty(User.getCurrent().mobile));
        PhoneNumberVerifyActivity activity = open(1);
        // Status 1 switches the verify button's label to the bind text.
        assertEquals("绑定", ((android.widget.TextView) activity.findViewById(R.id.verify_button)).getText().toString());
        enterCode(activity, true);
        waitFor(activity::isFinishing);
        assertEquals(MOBILE, User.getCurrent().mobile);
    }
}
