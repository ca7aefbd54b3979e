/*
 * Robolectric tests of the Home tab's study page, built through HomeTestSupport on the backend
 * from HomeTestSupport.Backend. Static helpers find the page, its plan adapter, the album grid,
 * and a row by its view class or its shown text. Each test then clicks a row and checks the intent
 * that was started, often building that screen to check what it lists. Two tests post EventBus
 * events while requests are in flight to check that a rebuilt or refreshed page is not lost. The
 * test instance registers itself on EventBus in one test, to count the MuteEvent posts it
 * receives.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.Api;
import com.brironix.ergedd.util.AppInitializer;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.StudyPlan;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.activity.BabyLevelDetailActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.EntryActivity;
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.SceneActivity;
import com.lorvevia.ergedd.ui.phone.activity.SelectBabyAgeActivity;
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity;
import com.lorvevia.ergedd.ui.phone.adapter.StudyPlanAdapter;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;
import com.lorvevia.ergedd.view.BannerView;
import com.lorvevia.ergedd.view.CategoryView;
import com.lorvevia.ergedd.view.GameView;
import com.lorvevia.ergedd.view.StarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The Home tab's study page: its rows, and where each of them leads. */
@RunWith(RobolectricTestRunner.class)
public class StudyFragmentTest extends HomeTestSupport.Backend {
    /**
     * The Robolectric application; used for Preferences, the launcher intent, and afterTest
     * through TestAppContext.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent nextStarted() {
        return HomeTestSupport.nextStarted();
    }

    /**
     * Null until HomeFragment has created the study page's view.
     */
    private static View page(MainActivity main) {
        return HomeTestSupport.studyPage(main);
    }

    private static StudyPlanAdapter plans(MainActivity main) {
        // Throws if the page is not there yet, so callers wait for page(main) first.
        return (StudyPlanAdapter) ((RecyclerView) page(main).findViewById(R.id.rcyStudyPlan)).getAdapter();
    }

    /** Scrolls the page to the charge-center banner and taps its word, 兑换码. */
    private static void tapChargeCenter(MainActivity main) {
        View banner = page(main).findViewById(R.id.iv_charge_center);
        // Passing true as immediate scrolls the page at once, so the banner is on screen before
        // the tap.
        banner.requestRectangleOnScreen(new Rect(0, 0, banner.getWidth(), banner.getHeight()), true);
        ProfileTestSupport.tap(banner);
    }

    /** The album grid of the plan list's last row. */
    private static RecyclerView grid(MainActivity main) {
        RecyclerView plans = page(main).findViewById(R.id.rcyStudyPlan);
        // The last attached child is not always the last adapter row, so this relies on the plan
        // row being laid out last.
        return plans.getChildAt(plans.getChildCount() - 1).findViewById(R.id.rcy_plan);
    }

    /** The card list of the page's row drawn by a view of that class (the tag and star rows). */
    private static RecyclerView rowOf(View view, Class<?> rowClass) {
        // Throws if no view of that class is found, or if its first child is not a RecyclerView.
        return (RecyclerView) ((ViewGroup) find(view, rowClass)).getChildAt(0);
    }

    /** The first view of that class in the tree under the view. */
    private static View find(View view, Class<?> viewClass) {
        // Searches depth first in child order, testing the view itself before its children, so the
        // shallowest first match wins along each branch.
        if (viewClass.isInstance(view)) {
            return view;
        }
        // The loop runs only for a ViewGroup; for any other view it is skipped and null is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the album list the intent names and waits for its albums. */
    private static List<String> albumsListed(Intent intent) {
        VideoAlbumActivity screen = HomeTestSupport.keep(Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup());
        RecyclerView albums = screen.findViewById(R.id.rcy_film);
        // Polls until at least one album is there. The texts returned then come from the whole
        // window, not only from the album list.
        HomeTestSupport.waitFor(() -> albums.getAdapter().getItemCount() > 0);
        return HomeTestSupport.shownTexts(screen.getWindow().getDecorView());
    }

    /** The row of the list whose text (a TextView under it) is the given one. */
    private static View rowWithText(RecyclerView list, String text) {
        // Only attached children are searched, so a row scrolled out of view is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeTestSupport.shownTexts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its text in the message.
        throw new AssertionError("no row " + text);
    }

    /** The games row comes with the settings the app asks for as it starts; a tap on a game opens its link. */
    @Test
    public void thePlanListHasEachRowTypeInItsPlace() {
        // startApp is used here instead of openMain, because the games row depends on the settings
        // fetched at start-up.
        MainActivity main = HomeTestSupport.startApp();
        // Polls until the game view exists, since the settings answer can arrive after the page
        // first draws.
        HomeTestSupport.waitFor(() -> page(main) != null && find(page(main), GameView.class) != null);
        List<Integer> types = new ArrayList<>();
        for (StudyPlan plan : plans(main).getList()) {
            types.add(plan.getOther_template_type());
        }
        // banner, games (at the configured index), charge center, tags and stars at their rank, the plans
        assertEquals(List.of(2, 1, 5, 3, 4, 0), types);
        // The first game card is scrolled into view and tapped; it starts SceneActivity.
        View game = rowOf(page(main), GameView.class).getChildAt(0);
        game.requestRectangleOnScreen(new Rect(0, 0, game.getWidth(), game.getHeight()), true);
        ProfileTestSupport.tap(game);
        assertEquals(SceneActivity.class.getName(), nextStarted().getComponent().getClassName());
        // every plan's albums stand in the one grid
        assertEquals(6, plans(main).getList().get(5).getAlbums().size());
        List<String> shown = HomeTestSupport.shownTexts(page(main).findViewById(R.id.rcyStudyPlan));
        // Texts from the category header and from several plans' albums all appear under the one
        // plan list.
        assertTrue(shown.containsAll(List.of("动画", "Peppa Pig 第一季", "Super Simple Songs", "启蒙动画")));
    }

    @Test
    public void aGridAlbumOpensThePlayerOrTheAudioList() {
        MainActivity main = HomeTestSupport.openMain();
        rowWithText(grid(main), "Peppa Pig 第一季").performClick();
        // A video album from the grid opens the player.
        assertEquals(VideoPlayerActivityV5.class.getName(), nextStarted().getComponent().getClassName());

        rowWithText(grid(main), "Super Simple Songs").performClick();
        Intent audios = nextStarted();
        assertEquals(AudiosActivity.class.getName(), audios.getComponent().getClassName());
        // An audio album opens AudiosActivity, which is handed the Album under KEY_ALBUM; here its
        // id is 4.
        assertEquals(4, ((Album) audios.getSerializableExtra("KEY_ALBUM")).getId());
    }

    @Test
    public void scrollingToTheEndBringsTheTabsOtherAlbums() {
        MainActivity main = HomeTestSupport.openMain();
        // Before scrolling, the grid holds six albums.
        assertEquals(6, grid(main).getAdapter().getItemCount());
        NestedScrollView scroll = page(main).findViewById(R.id.scroll_view);
        // Scrolling by the content height minus the viewport height reaches the very bottom, which
        // triggers the next page. For example, 2000 px of content in a 640 px view scrolls to
        // 1360.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        // The end of the page brings two more albums, for eight in all.
        HomeTestSupport.waitFor(() -> grid(main).getAdapter().getItemCount() == 8);
        assertTrue(HomeTestSupport.shownTexts(grid(main)).contains("Little Fox 英语动画"));
    }

    @Test
    public void morePassesThePlanToTheCategoryAlbumList() {
        MainActivity main = HomeTestSupport.openMain();
        RecyclerView plans = page(main).findViewById(R.id.rcyStudyPlan);
        // The title bar of the last plan row is its "more" link.
        plans.getChildAt(plans.getChildCount() - 1).findViewById(R.id.rl_title_layout).performClick();
        Intent more = nextStarted();
        assertEquals(VideoAlbumActivity.class.getName(), more.getComponent().getClassName());
        // The plan's category id, name and tab id are passed as extras, and the album list is
        // loaded from them.
        assertEquals(31, more.getIntExtra("PARAMS_CATEGORY_ID", 0));
        assertEquals("启蒙动画", more.getStringExtra("PARAMS_CATEGORY_NAME"));
        assertEquals(1, more.getIntExtra("PARAMS_TAB_ID", 0));
        // The category's list includes albums that the plan grid does not show.
        assertTrue(albumsListed(more).containsAll(List.of("启蒙动画", "Peppa Pig 第一季", "Bluey 英文版", "一年级英语同步")));
    }

    @Test
    public void aTagListsTheAlbumsOfItsCategory() {
        MainActivity main = HomeTestSupport.openMain();
        // The tag is found by its text among the cards of the category row.
        rowWithText(rowOf(page(main), CategoryView.class), "儿歌").performClick();
        Intent tag = nextStarted();
        assertEquals(VideoAlbumActivity.class.getName(), tag.getComponent().getClassName());
        List<String> shown = albumsListed(tag);
        assertTrue(shown.containsAll(List.of("磨耳朵儿歌", "Super Simple Songs", "睡前英文故事", "自然拼读儿歌")));
        // The listing is limited to the tag's category, so an album from another category is
        // absent.
        assertFalse(shown.contains("Peppa Pig 第一季"));
    }

    @Test
    public void theBannerOpensTheLinkOfThePageShown() {
        MainActivity main = HomeTestSupport.openMain();
        // The banner is scrolled into view first, so that it turns and so that the tap lands on
        // it.
        View banner = find(page(main), BannerView.class);
        banner.requestRectangleOnScreen(new Rect(0, 0, banner.getWidth(), banner.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500)); // turned to its second page
        ProfileTestSupport.tap(banner);
        // The second banner page leads to an album list that includes this album.
        assertTrue(albumsListed(nextStarted()).contains("Super Simple Songs"));
    }

    @Test
    public void aStarCardOpensItsLevelSheet() {
        MainActivity main = HomeTestSupport.openMain();
        // The star card is found by its text among the cards of the star row.
        rowWithText(rowOf(page(main), StarView.class), "基础 L2 学习路径").performClick();
        Intent star = nextStarted();
        assertEquals(BabyLevelDetailActivity.class.getName(), star.getComponent().getClassName());
        BabyLevelDetailActivity sheet = HomeTestSupport.keep(Robolectric.buildActivity(BabyLevelDetailActivity.class, star).setup());
        RecyclerView modules = sheet.findViewById(R.id.rcy_baby_detail);
        // The level sheet loads its modules from the server, so the test polls for its three
        // items.
        HomeTestSupport.waitFor(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() == 3);
        assertTrue(HomeTestSupport.shownTexts(modules).contains("和 Bluey 一起玩游戏"));
    }

    /**
     * Counts MuteEvent posts, but only once this test instance has registered on EventBus.
     */
    private int signInsTold;

    /**
     * greenrobot EventBus finds public onEvent methods by name on register and calls this one for
     * each MuteEvent posted. Elsewhere in this class MuteEvent stands for a sign-in.
     */
    public void onEvent(MuteEvent event) {
        signInsTold++;
    }

    /**
     * A signed-in start from the launcher: the start-up session refresh tells no screen of a
     * sign-in (HomeFragment would rebuild its pages under the study page's requests), so the filled
     * page stays.
     */
    @Test
    public void aSignedInStartKeepsItsFilledStudyPage() throws Exception {
        HomeTestSupport.signIn(server, "13900000012");
        // Marks the user agreement as accepted before start-up runs.
        Preferences.getInstance(app).setBooleanValue(SplashActivity.KEY_USER_AGREEMENT, true);
        // Registered before start-up begins, so any sign-in notice sent during start-up is
        // counted.
        EventBus.getDefault().register(this);
        // Runs the same start-up that follows the agreement, which refreshes the session and
        // fetches the settings.
        AppInitializer.onUserAgreed(app, false);
        // the settings' answer comes before Home is there (else Home would rebuild the page on it)
        HomeTestSupport.waitFor(() -> TestAppContext.callsInFlight() == 0);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, EntryActivity.class);
        // EntryActivity is given a real launcher intent.
        HomeTestSupport.keep(Robolectric.buildActivity(EntryActivity.class, launcher).setup());
        // The splash screen and then MainActivity are each built from the intent the previous
        // screen started, following the real start-up chain.
        HomeTestSupport.keep(Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        MainActivity main = HomeTestSupport.keep(Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        // The page counts as filled once the plan list has rows and the week text has come back
        // from the server.
        HomeTestSupport.waitFor(() -> page(main) != null && plans(main).getItemCount() > 0
                && "今天已学习0分钟".equals(((TextView) page(main).findViewById(R.id.study_duration_text)).getText().toString()));
        // The page view is kept so it can be compared by identity after everything settles.
        View filled = page(main);
        HomeTestSupport.waitFor(() -> TestAppContext.callsInFlight() == 0);
        // A further settling period lets any late event or rebuild happen before the checks.
        HomeTestSupport.settle(200);
        assertEquals(0, signInsTold);
        // The same view instance proves HomeFragment did not rebuild its pages.
        assertTrue(filled == page(main));
    }

    /**
     * The week's answer comes after new settings made Home rebuild its pages: the replaced study
     * page takes it without stopping the app, and the new page shows the week.
     */
    @Test
    public void aWeekAnswerForAReplacedStudyPageIsLetGo() throws Exception {
        HomeTestSupport.signIn(server, "13900000021");
        MainActivity main = HomeTestSupport.openMain();
        // Start-up requests are drained first, so the only request pending later is the one the
        // ExitEvent triggers.
        HomeTestSupport.waitFor(() -> TestAppContext.callsInFlight() == 0);
        // The page that is about to be replaced.
        View replaced = page(main);
        // the player closing asks for the week again; its answer is let in and waits on the main looper
        EventBus.getDefault().post(new ExitEvent());
        ((TestAppContext) app).afterTest(null);
        // New settings make Home rebuild its pages while the old page's week answer is still
        // pending.
        EventBus.getDefault().post(new ConfigChangeEvent());
        // Passing needs a new page that shows the week text, and the late answer to the replaced
        // page must not stop the app before then.
        HomeTestSupport.waitFor(() -> page(main) != null && page(main) != replaced
                && "今天已学习0分钟".equals(((TextView) page(main).findViewById(R.id.study_duration_text)).getText().toString()));
    }

    @Test
    public void topCategoryAndPlanCardsNavigateByTheirScheme() {
        MainActivity main = HomeTestSupport.openMain();
        RecyclerView top = page(main).findViewById(R.id.rcyCategory);
        // a guest is asked to sign in before the exchange page
        rowWithText(top, "兑换中心").performClick();
        // For a guest, the exchange entry leads to login first.
        assertEquals(ELoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        rowWithText(top, "小猪佩奇").performClick();
        Intent video = nextStarted();
        assertEquals(VideoPlayerActivityV5.class.getName(), video.getComponent().getClassName());
        // Compared as text, so the check holds whichever type the albumId extra was put as.
        assertEquals("1", String.valueOf(video.getExtras().get("albumId")));

        RecyclerView cards = page(main).findViewById(R.id.rcy_study_plan);
        rowWithText(cards, "定制宝宝的学习计划").performClick();
        // The customise-plan card opens age selection, while a level card opens its level sheet.
        assertEquals(SelectBabyAgeActivity.class.getName(), nextStarted().getComponent().getClassName());
        rowWithText(cards, "启蒙 L1 学习路径").performClick();
        assertEquals(BabyLevelDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void chargeCenterAsksAGuestToSignIn() throws Exception {
        MainActivity main = HomeTestSupport.openMain();
        tapChargeCenter(main);
        // A guest who taps the charge-center banner is sent to login.
        assertEquals(ELoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void signedInTheHistoryRowAndWeekStripComeFromTheServer() throws Exception {
        HomeTestSupport.signIn(server, "13900000003");
        // Reported before the page opens, so the history row and week strip load with it. The
        // video belongs to album 2.
        Api.getInstance().reportVideoPlay("[{\"video_id\":201,\"album_id\":2,\"play_at\":30}]").execute();
        // 150 seconds is 2.5 minutes, and it is shown below as 3 minutes.
        Api.getInstance().reportStudyTime("1", "150", null, "201").execute();

        MainActivity main = HomeTestSupport.openMain();
        // The history row is hidden until its answer arrives, so the test polls for it to be
        // shown.
        HomeTestSupport.waitFor(() -> page(main).findViewById(R.id.history_record_category_layout).isShown());
        assertTrue(HomeTestSupport.shownTexts(page(main).findViewById(R.id.rcy_history_record)).contains("Bluey 英文版"));
        assertEquals("今天已学习3分钟", ((TextView) page(main).findViewById(R.id.study_duration_text)).getText().toString());

        tapChargeCenter(main);
        // Once signed in, the same banner opens the exchange screen directly.
        assertEquals(ExchangeCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aGuestSeesTheLocalAlbumsAsHistory() throws Exception {
        // Saves an album to the local database only. As a guest, the history row lists it from
        // there, and this type-2 album opens AudiosActivity.
        new com.google.gson.Gson().fromJson("{\"id\":5,\"name\":\"睡前英文故事\",\"type\":2}", Album.class).saveDb();
        MainActivity main = HomeTestSupport.openMain();
        HomeTestSupport.waitFor(() -> page(main).findViewById(R.id.history_record_category_layout).isShown());
        View row = rowWithText(page(main).findViewById(R.id.rcy_history_record), "睡前英文故事");
        row.performClick();
        assertEquals(AudiosActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHistoryRowPagesAsItScrollsToItsEnd() throws Exception {
        // Uses its own backend with 25 extra albums and stops it in finally, even when an
        // assertion fails.
        BackendServer more = HomeTestSupport.startBackendWithMoreAlbums(25);
        try {
            HomeTestSupport.signIn(more, "13900000003");
            StringBuilder plays = new StringBuilder();
            for (int i = 1; i <= 25; i++) {
                // Builds one JSON array of 25 plays, for albums 1001 to 1025. The first entry
                // opens the array with "[", the others are joined with ",", and the "]" is
                // appended when the report is sent.
                plays.append(i > 1 ? "," : "[").append("{\"video_id\":0,\"album_id\":").append(1000 + i).append(",\"play_at\":1}");
            }
            Api.getInstance().reportVideoPlay(plays + "]").execute();
            MainActivity main = HomeTestSupport.openMain();
            RecyclerView history = page(main).findViewById(R.id.rcy_history_record);
            // The first page of history holds 20 of the 25 albums.
            HomeTestSupport.waitFor(() -> history.getAdapter().getItemCount() == 20);
            // A scroll far past the end reaches the row's end, which requests the remaining five.
            history.scrollBy(100000, 0);
            HomeTestSupport.waitFor(() -> history.getAdapter().getItemCount() == 25);
        } finally {
            more.stop();
        }
    }

    @Test
    public void aGuestsExchangeCenterOpensOnceSignedIn() throws Exception {
        MainActivity main = HomeTestSupport.openMain();
        rowWithText(page(main).findViewById(R.id.rcyCategory), "兑换中心").performClick();
        // For a guest, the exchange entry leads to login first.
        assertEquals(ELoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // what LoginHelper posts on a sign-in
        HomeTestSupport.signIn(server, "13900000007");
        EventBus.getDefault().post(new MuteEvent(true));
        // The exchange screen starts only after the sign-in event is posted; signing in with the
        // server alone does not start it.
        assertEquals(ExchangeCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
