/*
 * Checks the launch path from the launcher intent through EntryActivity and SplashActivity to
 * MainActivity. The agreement flag is cleared before each test, so the first-run dialog appears
 * unless a test sets the flag itself. The launch helper starts EntryActivity, asserts that its
 * next started intent targets SplashActivity, and builds the splash from that same intent, so any
 * data Uri is carried along. Each test then reads the started intents and the dialog Robolectric
 * recorded to see where the app went.
 */
package com.lorvevia.ergedd.ui.phone.splash.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.ui.phone.activity.EntryActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: EntryActivity -> SplashActivity (the agreement on the first run) -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void notYetAgreed() {
        // Cleared before every test, so each begins as a first run.
        Preferences.getInstance(app).setBooleanValue(SplashActivity.KEY_USER_AGREEMENT, false);
    }

    private ActivityController<SplashActivity> launch(Uri data) {
        // The same intent a home screen sends, with an optional data Uri that should reach
        // MainActivity unchanged.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, EntryActivity.class).setData(data);
        Robolectric.buildActivity(EntryActivity.class, launcher).setup();
        // getNextStartedActivity takes the recorded intent off the queue, so the later reads in a
        // test see only what the splash started.
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
    }

    @Test
    public void firstRunAgreesThenOpensMainWithTheLaunchUri() {
        Uri link = Uri.parse("hlerge://router.example/home/wordCard");
        ActivityController<SplashActivity> splash = launch(link);
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        // Agreeing stores the flag, starts MainActivity with the launch Uri, and finishes the
        // splash.
        agreement.findViewById(R.id.privacy_agree).performClick();

        assertTrue(Preferences.getInstance(app).isFlagSet(SplashActivity.KEY_USER_AGREEMENT));
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(link, toMain.getData());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void laterRunGoesStraightToMain() {
        Preferences.getInstance(app).setBooleanValue(SplashActivity.KEY_USER_AGREEMENT, true);
        launch(null);
        // With the flag already set, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingLeavesTheApp() {
        ActivityController<SplashActivity> splash = launch(null);
        // the agreement names its two pages as links that open them
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_content);
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first link covers the user agreement and the second the privacy policy; each opens
        // its page through an intent whose data is the matching URL from AppGlobals.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals(AppGlobals.userAgreementUrl, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(content);
        assertEquals(AppGlobals.privacyAgreementUrl, shadowOf(app).getNextStartedActivity().getDataString());

        // Refusing leaves the flag unset, starts nothing, and finishes the splash.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_cancel).performClick();

        assertFalse(Preferences.getInstance(app).isFlagSet(SplashActivity.KEY_USER_AGREEMENT));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.get().isFinishing());
    }
}
