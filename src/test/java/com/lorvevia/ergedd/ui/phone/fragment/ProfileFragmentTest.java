/*
 * Robolectric tests of ProfileFragment and the screens reached from it: settings, feedback, the
 * VIP page and the login that binds a phone number. setUp starts the backend through
 * ProfileTestSupport before each test. Most tests host the fragment in a bare AppCompatActivity
 * through open, which stores the controller in host so tearDown can close it. Started screens are
 * read in order through the host's shadow, and server answers are polled with waitFor. Tests that
 * need MainActivity or the settings screen build those controllers themselves and close them
 * before they return.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import static com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;
import com.brironix.ergedd.api.service.LearningApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.FeedbackActivity;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * A fixed size and density give every run the same layout, and ProfileTestSupport.tap depends on
 * where views lie on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfileFragmentTest {
    /**
     * Some of the screens checked are not imported here, so all expected class names are built as
     * strings from this package prefix.
     */
    private static final String SCREENS = "com.lorvevia.ergedd.ui.phone.activity.";
    /**
     * Set by open; a test that closes it by hand sets it to null, so tearDown is handed null
     * instead of the closed controller.
     */
    private ActivityController<AppCompatActivity> host;
    private ProfileFragment profile;

    @Before
    public void setUp() throws Exception {
        ProfileTestSupport.backend();
    }

    @After
    public void tearDown() {
        ProfileTestSupport.close(host);
    }

    /** The profile tab as MainActivity shows it: added, then told it is shown. */
    private View open() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        profile = ProfileFragment.newInstance("");
        // commitNow adds the fragment synchronously, so onShow and requireView below run on a
        // fragment whose view already exists.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        profile.onShow();
        return profile.requireView();
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or is not a TextView, which fails the test at the lookup
        // rather than at a later assertion.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String nextScreen() {
        // Returns null once no started screen is left, so asserting null proves that no extra
        // screen was started.
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aGuestSeesTheSignInPromptAndAnEmptyWeek() {
        View root = open();
        assertEquals("点击登录", text(root, R.id.user_name));
        assertEquals("登录后记录每天的学习时长", text(root, R.id.study_duration_text));
        // The week strip always has seven days, even for a guest with no study data.
        assertEquals(7, ((RecyclerView) root.findViewById(R.id.rcy_study_duration)).getAdapter().getItemCount());
        assertEquals("0", text(root, R.id.vocabulary_count));
        // The my-study block is hidden for guests and is checked as shown again after sign-in
        // elsewhere in this class.
        assertEquals(View.GONE, root.findViewById(R.id.my_study_layout).getVisibility());
    }

    @Test
    public void aSignedInUserSeesTheirNameStudyTimeAndCounts() throws Exception {
        ProfileTestSupport.signIn();
        // 61 seconds today: shown as 2 minutes
        ApiFactory.create(AccountApiService.class).reportPlayTime("video", "61", null, null).execute();
        // one video played (its two word cards) and one word liked
        LearningApiService learning = ApiFactory.create(LearningApiService.class);
        // Reported before open, so the profile's first requests already count this video and word.
        learning.reportVideoPlayLog("[{\"video_id\":101,\"album_id\":1,\"play_at\":12}]").execute();
        learning.likeWord("1", "101", 2, "rain").execute();
        View root = open();
        // Both texts come from server answers after open, so the test polls until they are set
        // before reading the counts that load with them.
        waitFor(() -> text(root, R.id.study_duration_text).equals("今天已学习2分钟") && text(root, R.id.vocabulary_count).equals("1"));
        assertEquals("1", text(root, R.id.profile_video_count));
        // The single video reported yields two word cards.
        assertEquals("2", text(root, R.id.profile_word_card));
        assertEquals("0", text(root, R.id.dialogue_count));
        // The name shown is the nickname of the signed-in User, not a fixed string.
        assertEquals(User.getCurrent().nickname, text(root, R.id.user_name));
        assertEquals("未开通会员", text(root, R.id.user_vip_info));
        assertEquals("0", text(root, R.id.profile_time));
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_study_layout).getVisibility());
    }

    @Test
    public void eachEntryOpensItsScreen() {
        ProfileTestSupport.signIn();
        View root = open();
        root.findViewById(R.id.study_duration_layout).performClick();
        assertEquals(SCREENS + "StudyDruationActivity", nextScreen());
        // a day of the week strip opens it too
        RecyclerView week = root.findViewById(R.id.rcy_study_duration);
        // The strip is polled until all seven day views are attached, since getChildAt(0) needs a
        // laid-out child.
        waitFor(() -> week.getChildCount() == 7);
        week.getChildAt(0).performClick();
        // Every click below is followed by nextScreen, so each one must start exactly one screen.
        assertEquals(SCREENS + "StudyDruationActivity", nextScreen());
        root.findViewById(R.id.rv_vocabulary).performClick();
        assertEquals(SCREENS + "VocabularyActivity", nextScreen());
        root.findViewById(R.id.rv_dialogue).performClick();
        assertEquals(SCREENS + "DialogueBookActivity", nextScreen());
        // the tap lands on the banner's word, 兑换码
        ProfileTestSupport.tap(root.findViewById(R.id.iv_charge_center));
        assertEquals(SCREENS + "ExchangeCodeActivity", nextScreen());
        root.findViewById(R.id.ll_setting).performClick();
        assertEquals(SCREENS + "SettingActivity", nextScreen());
    }

    @Test
    public void aGuestsChargeCenterTapSignsInFirstThenOpensTheExchange() {
        View root = open();
        root.findViewById(R.id.iv_charge_center).performClick();
        // The login screen is started after a wait, so the test polls peekNextStartedActivity,
        // which does not remove the intent, before taking it.
        waitFor(() -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Intent login = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(SCREENS + "ELoginActivity", login.getComponent().getClassName());
        // The login intent carries this fixed checkFreeVipCode value, read with 0 as the default.
        assertEquals(23717111, login.getIntExtra("checkFreeVipCode", 0));

        ProfileTestSupport.signIn();
        // Signing in alone starts the exchange screen, with no second tap. The null check that
        // follows proves it starts only once.
        assertEquals(SCREENS + "ExchangeCodeActivity", nextScreen());
        assertEquals(null, nextScreen());
    }

    /**
     * The settings the app asks for as it starts turn the listen test on; the profile reads them as
     * it is made, so the entry shows from the next start.
     */
    @Test
    public void theListenTestShowsWhenTheConfigTurnsItOn() throws Exception {
        View root = open();
        // On a fresh start, before any start-up settings are saved, the listen-test entry is
        // hidden.
        assertEquals(View.GONE, root.findViewById(R.id.ll_listen_test).getVisibility());
        ProfileTestSupport.close(host);
        host = null;

        try {
            HomeTestSupport.startApp();
            // startApp triggers the request for the start-up settings. The test polls until their
            // answer is saved to Preferences, because the profile reads them only when it is
            // created.
            waitFor(() -> !Preferences.getInstance(RuntimeEnvironment.getApplication()).getAppConfigsKey().isEmpty());
            ProfileTestSupport.signIn();
            MainActivity main = HomeTestSupport.openMain();
            ProfileTestSupport.tap(main.profileTab);
            // MainActivity creates its own profile fragment, so the entry is looked up there and
            // not under host.
            View entry = main.profileFragment.requireView().findViewById(R.id.ll_listen_test);
            assertEquals(View.VISIBLE, entry.getVisibility());
            // Passing true as immediate scrolls the entry into view at once, so the tap lands on
            // it.
            entry.requestRectangleOnScreen(new Rect(0, 0, entry.getWidth(), entry.getHeight()), true);
            ProfileTestSupport.tap(entry);
            // The web page is started through the application, so its intent is read from the
            // application's shadow.
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(page.getDataString().endsWith("h5/listen_test"));
            assertEquals("听力测试", ProfileTestSupport.pageTitle(page.getDataString()));
        } finally {
            // Runs even when an assertion fails, so the screens startApp opened are closed before
            // the next test.
            HomeTestSupport.closeScreens();
        }
    }

    @Test
    public void theFeedbackAndVipScreensLoadTheirPages() throws Exception {
        ActivityController<FeedbackActivity> feedback = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // Each screen's title is taken from the URL its WebView last loaded.
        assertEquals("意见反馈", ProfileTestSupport.pageTitle(shadowOf(feedback.get().webView).getLastLoadedUrl()));
        ProfileTestSupport.close(feedback);
        ActivityController<VipWebActivity> vip = Robolectric.buildActivity(VipWebActivity.class).setup();
        assertEquals("会员中心", ProfileTestSupport.pageTitle(shadowOf(vip.get().webView).getLastLoadedUrl()));
        ProfileTestSupport.close(vip);
    }

    @Test
    public void theVipGroupBannerSharesAndStaysClosedOnceClosed() {
        View root = open();
        ProfileTestSupport.tap(root.findViewById(R.id.vip_group_banner));
        // The group banner shares through a chooser, just like the Home share entrance.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.get()).getNextStartedActivity().getAction());
        ProfileTestSupport.tap(root.findViewById(R.id.vip_group_close));
        assertEquals(View.GONE, root.findViewById(R.id.vip_group_layout).getVisibility());
        ProfileTestSupport.close(host);

        // A new fragment in a new host still hides the banner, so the closed state outlives the
        // fragment.
        root = open();
        assertEquals(View.GONE, root.findViewById(R.id.vip_group_layout).getVisibility());
    }

    @Test
    public void signingOutInTheSettingsResetsTheProfile() {
        ProfileTestSupport.signIn();
        View root = open();
        // The signed-in user's name loads after open, so the test waits until the sign-in prompt
        // is gone.
        waitFor(() -> !text(root, R.id.user_name).equals("点击登录"));
        root.findViewById(R.id.ll_setting).performClick();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        // the settings cover the profile
        host.pause().stop();
        Activity screen = settings.get();
        screen.findViewById(R.id.setting_logout).performClick();

        // Signing out finishes the settings screen and clears the login state.
        assertTrue(screen.isFinishing());
        assertFalse(com.lorvevia.ergedd.util.Utility.isLogin());
        // The checks below run after the host restarts and resumes, as happens when the user
        // returns to the profile.
        host.restart().resume();
        assertEquals("点击登录", text(root, R.id.user_name));
        assertEquals(host.get().getString(R.string.profile_login_hint), text(root, R.id.user_vip_info));
        assertEquals("0", text(root, R.id.vocabulary_count));
        assertEquals(View.GONE, root.findViewById(R.id.my_study_layout).getVisibility());
        // Closed here because tearDown closes only host.
        ProfileTestSupport.close(settings);

        // signing in again on the same tab brings the study counts back
        ProfileTestSupport.signIn();
        // Checked right after signIn, with no reopen or wait, so the tab updates on the sign-in
        // itself.
        assertEquals(View.VISIBLE, root.findViewById(R.id.my_study_layout).getVisibility());
    }
    @Test
    public void feedbackAsksAGuestToSignInThenOpens() {
        View root = open();
        root.findViewById(R.id.ll_setting).performClick();
        ActivityController<SettingActivity> settings =
                Robolectric.buildActivity(SettingActivity.class, shadowOf(host.get()).getNextStartedActivity()).setup();
        // The logout row is hidden for a guest.
        assertEquals(View.GONE, settings.get().findViewById(R.id.setting_logout).getVisibility());
        settings.get().findViewById(R.id.setting_feedback).performClick();
        // The settings screen starts the login after a wait, so the test polls with peek before
        // taking the intent.
        waitFor(() -> shadowOf(settings.get()).peekNextStartedActivity() != null);
        assertEquals(SCREENS + "ELoginActivity", shadowOf(settings.get()).getNextStartedActivity().getComponent().getClassName());

        ProfileTestSupport.signIn();
        // After sign-in the feedback screen starts without another tap, and its intent is read
        // through host.
        assertEquals(SCREENS + "FeedbackActivity", nextScreen());
        // the title bar's 返回 closes the settings
        ProfileTestSupport.tap(settings.get().findViewById(R.id.title_back));
        assertTrue(settings.get().isFinishing());
        ProfileTestSupport.close(settings);
    }

    @Test
    public void anAccountWithoutANumberIsOfferedTheBinding() {
        ProfileTestSupport.signIn();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        View bind = settings.get().findViewById(R.id.setting_bind_phone);
        assertEquals(View.VISIBLE, bind.getVisibility());
        bind.performClick();
        waitFor(() -> shadowOf(settings.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SCREENS + "ELoginActivity", next.getComponent().getClassName());
        // A status extra of 1 marks the login screen as being opened for binding.
        assertEquals(1, next.getIntExtra("status", 0));

        // bound by one-tap: the account has this phone's number and the row hides
        settings.pause();
        ActivityController<ELoginActivity> oneTap = Robolectric.buildActivity(ELoginActivity.class, next).setup();
        // The phone number is filled in after a wait, so the test polls until it is there before
        // agreeing and tapping.
        waitFor(() -> oneTap.get().tvPhoneNumber.getText().length() > 0);
        oneTap.get().agreementToggle.setChecked(true);
        oneTap.get().loginLayout.performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The number bound is the one the login screen offered.
        assertEquals("13800138000", User.getCurrent().mobile);
        ProfileTestSupport.close(oneTap);
        settings.resume();
        // On resume the binding row hides, because the account now has a number.
        assertEquals(View.GONE, bind.getVisibility());
        ProfileTestSupport.close(settings);
    }

    @Test
    public void aSessionTheServerNoLongerKnowsEndsOnTheProfileTab() {
        // a token from an earlier run of the server: the profile's user refresh is refused
        ApiFactory.setToken("gy-forgotten");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opening the profile tab triggers the user refresh that the server refuses.
        main.get().findViewById(R.id.btn_phone_main_profile).performClick();
        // The expired-login toast and the sign-out come from that refusal.
        waitFor(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        assertFalse(com.lorvevia.ergedd.util.Utility.isLogin());
        // Runs the main looper forward one second, so the profile finishes redrawing as a guest
        // before its view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The profile fragment is found by the tag MainActivity adds it under.
        View root = main.get().getSupportFragmentManager().findFragmentByTag("TAG_PROFILE").requireView();
        assertEquals("点击登录", text(root, R.id.user_name));
        ProfileTestSupport.close(main);
    }
}
