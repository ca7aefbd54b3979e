/*
 * Robolectric tests that drive the Home tab of MainActivity against the backend that
 * HomeTestSupport.Backend provides through its server field. Each test builds or opens
 * MainActivity through HomeTestSupport and polls for asynchronous answers with waitFor. It then
 * reads the intents of started screens through nextStarted. The tests cover four areas: the tab
 * list from the server and the placeholder shown offline, the history, share and child-mode
 * entrances, a buyer landing on the purchased tab, and repeated refreshes while that tab is still
 * loading.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brironix.ergedd.api.ApiFactory;
import com.google.android.material.tabs.TabLayout;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.backend.Buyers;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.HistoryRecordActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

/** The Home tab: its tabs from the server, and its entrances. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends HomeTestSupport.Backend {
    /**
     * The Robolectric application; used to read Preferences and, cast to TestAppContext, to call
     * afterTest between looper steps.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every assertion on a started screen in this class goes through this helper, so the tests
     * read started intents in the order they were started.
     */
    private static Intent nextStarted() {
        return HomeTestSupport.nextStarted();
    }

    @Test
    public void tabsComeFromTheServerWithThePlaceholderOnFailure() {
        MainActivity main = HomeTestSupport.openMain();
        ViewPager pager = main.findViewById(R.id.pager_fragment_video_container);
        // A guest gets exactly one page, and its title is the same one the offline case checks
        // below.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        // The first child fragment of HomeFragment is a StudyFragment, and its arguments carry the
        // server's CategoryTabBean under StudyFragment.dataKey. An id of 1 ties the page to the
        // tab the server sent.
        assertEquals(1, ((StudyFragment) ((HomeFragment) main.homeFragment).getChildFragmentManager().getFragments().get(0))
                .requireArguments().getSerializable(StudyFragment.dataKey, com.lorvevia.ergedd.data.CategoryTabBean.class).getId());

        // Server unreachable: the placeholder tab is still shown, its page tells of the network.
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        // A new MainActivity is built after baseUrl changes, so its tab request is sent to the
        // unreachable address.
        MainActivity offline = HomeTestSupport.keep(Robolectric.buildActivity(MainActivity.class).setup());
        // All three conditions must hold together: an adapter alone can exist before the study
        // page has drawn the network message.
        HomeTestSupport.waitFor(() -> {
            ViewPager p = offline.findViewById(R.id.pager_fragment_video_container);
            return p.getAdapter() != null && HomeTestSupport.studyPage(offline) != null
                    && HomeTestSupport.shownTexts(offline.getWindow().getDecorView()).contains("网络异常，请检查网络后重试");
        });
        assertEquals("推荐", ((ViewPager) offline.findViewById(R.id.pager_fragment_video_container)).getAdapter().getPageTitle(0));
    }

    @Test
    public void historyShareAndChildModeEntrances() {
        MainActivity main = HomeTestSupport.openMain();
        // The history entrance starts HistoryRecordActivity and nothing else.
        main.findViewById(R.id.history_container).performClick();
        assertEquals(HistoryRecordActivity.class.getName(), nextStarted().getComponent().getClassName());

        main.findViewById(R.id.service_container).performClick();
        // Sharing is wrapped in a chooser, so the ACTION_SEND intent is found under EXTRA_INTENT
        // rather than on the started intent itself.
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // the tap lands on the switch's word, 儿童模式
        ProfileTestSupport.tap(main.findViewById(R.id.child_mode));
        // Three results of the one tap: the child screen starts, the child-mode flag is saved in
        // Preferences, and MainActivity finishes itself.
        assertEquals(ChildMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(Preferences.getInstance(app).isMainPageChildMode());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aBuyerLandsOnThePurchasedTabWithSearch() throws Exception {
        // Sign-in must come first, because markAlbumBuyer is given the token that signIn leaves in
        // ApiFactory.
        HomeTestSupport.signIn(server, "13900000002");
        Buyers.markAlbumBuyer(server, ApiFactory.getToken());
        // The activity is built only after the account is marked as a buyer, so its first tab
        // request already sees the purchase.
        MainActivity main = HomeTestSupport.keep(Robolectric.buildActivity(MainActivity.class).setup());
        HomeTestSupport.waitFor(() -> main.findViewById(R.id.tab_layout) != null);
        ViewPager pager = main.findViewById(R.id.pager_fragment_video_container);
        // Index 1 is the purchased tab, and the pager opens on it for a buyer.
        assertEquals("已购", pager.getAdapter().getPageTitle(1));
        assertEquals(1, pager.getCurrentItem());

        // The purchase categories become the purchased page's tabs; nothing is bought.
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Three tabs come from the purchase categories. The "没有更多了" footer then shows that the
        // list reached its end with no items.
        HomeTestSupport.waitFor(() -> tabs.getTabCount() == 3);
        HomeTestSupport.waitFor(() -> HomeTestSupport.shownTexts(main.findViewById(R.id.view_pager)).contains("没有更多了"));

        // The search box on the Home tab starts SearchActivity.
        main.findViewById(R.id.search_layout).performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refreshesWhileTheBuyersTabsLoadLeaveOnePurchasedPage() throws Exception {
        HomeTestSupport.signIn(server, "13900000003");
        MainActivity main = HomeTestSupport.keep(Robolectric.buildActivity(MainActivity.class).setup());
        ViewPager pager = main.findViewById(R.id.pager_fragment_video_container);
        // Waiting until no calls are in flight lets the first load finish as a non-buyer, so only
        // the later refreshes can learn of the purchase.
        HomeTestSupport.waitFor(() -> pager.getAdapter() != null && TestAppContext.callsInFlight() == 0);
        // albums bought elsewhere: two refreshes (codes exchanged) each learn it from the user info
        Buyers.markAlbumBuyer(server, ApiFactory.getToken());
        EventBus.getDefault().post(new RefreshEvent());
        EventBus.getDefault().post(new RefreshEvent());
        // up to the purchased page's opening; the answer to its categories waits on the looper
        for (int i = 0; i < 1000 && purchasedPage(main) == null; i++) {
            ((TestAppContext) app).afterTest(null);
            // Steps the main looper one task at a time, up to 1000 tasks, and stops as soon as a
            // purchased page has a view. This stops before that page's category answer is handled.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Two refreshes still leave two pages, not a second purchased page.
        assertEquals(2, pager.getAdapter().getCount());

        // a third refresh replaces that page before its categories come
        ((TestAppContext) app).afterTest(null);
        EventBus.getDefault().post(new RefreshEvent());
        // Waits for whichever purchased page is current to get its three category tabs. The count
        // check below then confirms the third refresh replaced the page instead of adding one.
        HomeTestSupport.waitFor(() -> purchasedPage(main) != null
                && ((TabLayout) purchasedPage(main).findViewById(R.id.tab_layout)).getTabCount() == 3);
        assertEquals(2, pager.getAdapter().getCount());
    }

    /**
     * Returns the view of the first PurchasedFragment among the Home child fragments that has a
     * view, or null when none has been created yet.
     */
    private static View purchasedPage(MainActivity main) {
        for (Fragment page : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof PurchasedFragment && page.getView() != null) {
                return page.getView();
            }
        }
        return null;
    }
}
