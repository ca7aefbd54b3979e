/*
 * Builds the home screen's category tabs and shows them as pages of a view pager, reporting tab,
 * scroll and button use to TrackSdk. A rebuild runs refreshTabs, then buildTabs, then loadUserTabs
 * when needed, then fetchTabs, then setupTabs and bindTabsToPager. The list starts with a local
 * recommended placeholder, may gain a purchased tab, and has its first entry swapped for the
 * server's. The tabs list is shared with TabPagerAdapter and read by the page listeners, while the
 * static currentPage tracks the shown index. A reconnect and each EventBus event this fragment
 * receives trigger the same rebuild.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.NetworkUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.LoginEvent;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.ChildMainActivity;
import com.lorvevia.ergedd.ui.phone.activity.HistoryRecordActivity;
import com.lorvevia.ergedd.ui.phone.activity.SearchActivity;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.ShareHelper;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.FilmListNavView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends UIBaseFragment implements NetworkUtils.OnNetworkStatusChangedListener {

    private LinearLayout gradeTextLayout;
    private TextView gradeText;
    private LinearLayout searchLayout;
    private LinearLayout historyContainer;
    private LinearLayout serviceContainer;
    private FilmListNavView topNavView;
    private SupportViewPagerFixed contentPager;
    private ImageView floatBgView;
    private ImageView floatCloseView;
    private ImageView childModeView;
    private RelativeLayout contentLayout;
    private LinearLayout networkErrorLayout;
    private ImageView networkErrorImage;
    private CommonTextView networkErrorText;
    private ProgressBar loadingBar;

    private final String trackPageName = "home";
    /**
     * Route opened by a click on the floating banner after the VIP page is launched; an empty
     * value skips the navigation.
     */
    private String floatUrl = "";
    /**
     * Saved together with today's date when the user closes the floating banner.
     */
    private int floatDiscountId = 0;
    // for navigation bar tag click track
    private int tabId = -1;
    /**
     * Paired with tabId. Both are refreshed when a tab is set up, clicked or slid to, and both go
     * into tracking labels.
     */
    private String tabName = "";

    /**
     * Static, so it is shared by every HomeFragment instance. It holds the pager index last
     * selected, and setupTabs resets it to 0 or 1.
     */
    public static int currentPage = 0;
    /**
     * Set by selectTab when a click will move the pager, so the onPageSelected that follows skips
     * its "slide" event and the tap is reported once, as "click".
     */
    private boolean tabSwitching;
    private TabPagerAdapter pagerAdapter;
    /**
     * Passed by reference into each TabPagerAdapter. Index 0 is the recommended tab; index 1, when
     * present, is the purchased tab.
     */
    private final List<CategoryTabBean> tabs = new ArrayList<>();

    public HomeFragment() {
    }

    @Override
    public int getLayoutId() {
        // Picks the layout by orientation. Both layouts must contain every id that initView looks
        // up.
        if (DeviceUtils.isLandscape(getActivity()))
            return R.layout.fragment_home_horizontal;
        return R.layout.fragment_home;
    }

    @Override
    public NetworkUtils.OnNetworkStatusChangedListener getNetworkListener() {
        return this;
    }

    /**
     * Rebuilds the tabs on reconnect, because getNetworkListener returns this fragment.
     */
    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        refreshTabs();
    }

    /**
     * Logged-in buyer: the purchased tab is added at once and the request is sent. Logged-in
     * non-buyer: user info is requested first, which may add the tab. Guest: only the request is
     * sent. Each path reaches fetchTabs unless a newer rebuild overtakes it.
     */
    @Override
    public void buildTabs() {
        showLoadingBar();
        // Clears any old entries so the new placeholder lands at index 0, which is where the
        // stale-answer checks look.
        tabs.clear();

        CategoryTabBean tab;
        // A fresh object on each call. fetchTabs and loadUserTabs compare index 0 with it by
        // reference to tell whether a newer rebuild has started.
        tab = new CategoryTabBean();
        tab.setName("推荐");
        tabs.add(tab);

        if (Utility.isLogin()) { // 检查用户是否登录
            // If this is false now, loadUserTabs checks isBuyAlbum again once user info has been
            // requested.
            if (User.isBuyAlbum()) {
                tab = new CategoryTabBean();
                tab.setId(32);
                tab.setName("已购");
                tabs.add(tab);

                fetchTabs();
            } else {
                loadUserTabs();
            }
        } else {
            fetchTabs();
        }
    }

    /**
     * Set to true while fetchTabs' request is outstanding, and back to false when a current answer
     * is handled.
     */
    private boolean loadingTabs = false;

    @Override
    public void initView(View view) {
        gradeTextLayout = view.findViewById(R.id.grade_text_layout);
        gradeText = view.findViewById(R.id.grade_text);
        gradeText.setTypeface(Utility.getTypeface(mActivity));

        searchLayout = view.findViewById(R.id.search_layout);
        historyContainer = view.findViewById(R.id.history_container);
        serviceContainer = view.findViewById(R.id.service_container);
        topNavView = view.findViewById(R.id.smart_top_bar_layout);
        contentPager = view.findViewById(R.id.pager_fragment_video_container);
        contentLayout = view.findViewById(R.id.content_layout);
        networkErrorLayout = view.findViewById(R.id.img_network_error_layout);
        networkErrorImage = view.findViewById(R.id.img_network_error_default);
        networkErrorText = view.findViewById(R.id.text_network_error);
        loadingBar = view.findViewById(R.id.pbar_network_error_loading);
        floatBgView = view.findViewById(R.id.activity_float_bg);
        floatCloseView = view.findViewById(R.id.activity_float_close);

        childModeView = view.findViewById(R.id.child_mode);

        initListeners();
    }

    private void initListeners() {
        gradeTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                SearchActivity.start(requireContext());
                TrackSdk.onEvent("search", "search_entrance", null, null, "home");
            }
        });

        historyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackSdk.onEvent("function_click", "home.righttop.history", null, null, null);
                // Fills the shared TrackHelper singleton with the current tab and the entrance
                // before HistoryRecordActivity launches, so this context is already set when that
                // screen starts.
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                trackHelper.setTabId(tabId);
                trackHelper.setTabName(tabName);
                trackHelper.setPageTitle(getString(R.string.baby_song_watch));
                trackHelper.setEntrance("home.righttop.history");
                HistoryRecordActivity.launch(mActivity);
            }
        });

        serviceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                ShareHelper.getInstance(mActivity).show();
            }
        });

        topNavView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated on every page change, including ones caused by selectTab, before the
                // early return below.
                currentPage = position;

                // The search entry shows only on page 1, which TabPagerAdapter always fills with
                // PurchasedFragment.
                if (position == 1) {
                    searchLayout.setVisibility(View.VISIBLE);
                } else {
                    searchLayout.setVisibility(View.GONE);
                }

                // Consumes the flag set by selectTab. That method has already updated tabId and
                // tabName and sent a "click" event, so without this return one tap would be
                // tracked twice.
                if (tabSwitching) {
                    tabSwitching = false;
                    return;
                }
                //对顶部的导航tab进行赋值
                if (tabs != null) {
                    CategoryTabBean tab = tabs.get(position);
                    if (tab != null) {
                        tabId = tab.getId();
                        tabName = tab.getName();
                    }
                }
                //上报数据
                TrackSdk.onEvent("home_show", "tab_show", "slide", null, "home",
                        "tab_" + tabId + TrackHelper.INSTANCE.formatName(tabName), null);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        floatCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                floatBgView.setVisibility(View.GONE);
                floatCloseView.setVisibility(View.GONE);
                // Stores today's date as a yyyy-MM-dd string together with floatDiscountId, tying
                // the closing to this day and this discount.
                String today = DateUtils2.format(System.currentTimeMillis(), "yyyy-MM-dd");
                Preferences.getInstance(getContext()).setActivityFloatShow(today, floatDiscountId);
                TrackSdk.onEvent("home_show", "float.close", "discount", null, null);
            }
        });

        floatBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);

                // The VIP page opens on every click; floatUrl is navigated to as well, but only
                // when it is non-empty.
                VipWebActivity.launch("home", "float_discount", "home");
                if (!TextUtils.isEmpty(floatUrl)) {
                    Router.navigate(floatUrl);
                }
                TrackSdk.onEvent("home_show", "float.click", "discount", null, null);
            }
        });

        childModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                switchToChildMode();
            }
        });
    }

    @Override
    public void onVisibleRefresh() {
        super.onVisibleRefresh();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean shouldReloadOnShow() {
        return true;
    }

    /**
     * The reset must come first. It detaches the old pages and empties tabs, then buildTabs shows
     * the spinner and starts the chain again.
     */
    private void refreshTabs() {
        resetPagerAndTabs();
        buildTabs();
    }

    private void fetchTabs() {
        loadingTabs = true;
        // A rebuild while this request runs puts a new placeholder at index 0 and sends its own
        // request, so this answer is then left to that one.
        final Object placeholder = tabs.get(0);

        // Read on each call, so a changed grade takes effect on the next rebuild.
        final String grade = Preferences.getInstance(AppContext.getInstance()).getGradeCode();
        // Only the first item of the response is used. It becomes the recommended tab, with its id,
        // banners and the other rows of its page; the other tabs are not taken from the server.
        Api.getService().getCategoryTabs(grade).enqueue(new BaseApiListener<List<CategoryTabBean>>() {
            @Override
            public void onApiSuccess(List<CategoryTabBean> list) {
                // The comparison is by reference, so a newer placeholder counts as different even
                // if its fields are equal.
                if (tabs.get(0) != placeholder) return;
                hideLoadingBar();
                CategoryTabBean firstTab = tabs.get(0);
                if (list != null && !list.isEmpty()) {
                    // The server item takes the placeholder's name, so the first tab keeps its
                    // label but gains the server's id and content. With a null or empty list the
                    // bare placeholder stays.
                    list.get(0).setName(firstTab.getName());
                    tabs.set(0, list.get(0));
                }

                setupTabs();
                loadingTabs = false;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                if (tabs.get(0) != placeholder) return;
                // A failure still builds the pager from the local tabs, so the screen shows the
                // placeholder, and the purchased tab if one was added, instead of keeping the
                // spinner.
                hideLoadingBar();
                setupTabs();
                loadingTabs = false;
            }
        });
    }

    /**
     * Called only from buildTabs, for a logged-in user not yet known to be a buyer. On failure the
     * buyer check is skipped and only the fetch follows.
     */
    private void loadUserTabs() {
        // As in fetchTabs, an answer that a rebuild has overtaken is left to the rebuild's request.
        final Object placeholder = tabs.get(0);
        LoginHelper.requestUserInfo(new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User user) {
                if (tabs.get(0) != placeholder) return;
                // Checked again after the request. Since the list holds only the placeholder at
                // this point, the tab is appended at index 1.
                if (User.isBuyAlbum()) {
                    CategoryTabBean tab = new CategoryTabBean();
                    tab.setId(32);
                    tab.setName("已购");
                    tabs.add(tab);
                }
                fetchTabs();
            }

            @Override
            public void onFailure(ApiErrorMessage apiError) {
                if (tabs.get(0) != placeholder) return;
                fetchTabs();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate until onDestroy. EventBus delivers the
        // onEventMainThread methods below on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The contents of these events are not read; each one just starts a full rebuild.
     */
    public void onEventMainThread(MuteEvent event) {
        refreshTabs();
    }

    public void onEventMainThread(CollectionChangedEvent event) {
        refreshTabs();
    }

    public void onEventMainThread(ConfigChangeEvent event) {
        refreshTabs();
    }

    public void onEventMainThread(LoginEvent event) {
        refreshTabs();
    }

    public void onEventMainThread(LogoutEvent event) {
        refreshTabs();
    }

    public void onEventMainThread(RefreshEvent event) {
        refreshTabs();
    }

    /**
     * Returns early when detached, because getChildFragmentManager needs an attached fragment.
     */
    private void setupTabs() {
        if (getActivity() == null) {
            return;
        }
        currentPage = 0;

        // A logged-in buyer starts on the purchased tab at index 1; everyone else starts at index
        // 0.
        if (Utility.isLogin() && User.isBuyAlbum()) {
            currentPage = 1;
        }
        //对顶部的导航tab数据进行赋值
        CategoryTabBean tab = tabs.get(currentPage);
        if (tab != null) {
            tabId = tab.getId();
            tabName = tab.getName();
        }
        // A new adapter on each setup, over the same tabs list the fragment keeps mutating.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabs);
        searchLayout.setVisibility(View.GONE);
        bindTabsToPager();
        showContent();
    }

    /**
     * The parent is hidden as well, so the whole loading area disappears, not only the spinner.
     */
    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
        ((View) loadingBar.getParent()).setVisibility(View.GONE);
    }

    private void showLoadingBar() {
        loadingBar.setVisibility(View.VISIBLE);
        ((View) loadingBar.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The adapter must be set on the pager before setViewPager, since SmartTabLayout builds its
     * tab strip from the pager's adapter.
     */
    private void bindTabsToPager() {
        topNavView.setNabData(tabs);
        contentPager.setAdapter(pagerAdapter);
        topNavView.setViewPager(contentPager);
        topNavView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {

            @Override
            public void onTabClicked(int position) {
                selectTab(position);

            }
        });

        try {
            // An exception here is printed and ignored, which leaves the pager on whatever page it
            // already shows.
            contentPager.setCurrentItem(currentPage, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    private void selectTab(int tabIndex) {
        // A click on the tab already shown selects no page, so nothing would consume the flag.
        tabSwitching = contentPager.getCurrentItem() != tabIndex;
        contentPager.setCurrentItem(tabIndex);
        // currentPage is set here too, while onPageSelected also records it before its early
        // return.
        currentPage = tabIndex;
        if (tabIndex == 1) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }
        //获取当前点击tab的属性信息
        if (tabs != null) {
            // The tab fields are set here because onPageSelected skips its own update when
            // tabSwitching is set.
            CategoryTabBean tab = tabs.get(tabIndex);
            if (tab != null) {
                tabId = tab.getId();
                tabName = tab.getName();
            }
        }
        //数据上报
        TrackSdk.onEvent("home_show", "tab_show", "click", null, "home",
                "tab_" + tabId + TrackHelper.INSTANCE.formatName(tabName), null);
    }

    @Override
    public void onLoadEmpty() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onNavigationShown() {
        super.onNavigationShown();
        TrackSdk.onEvent("home_show", "navigation.show", TrackHelper.INSTANCE.getPageId(),
                null, null, getString(R.string.baby_song_watch), null);
    }

    /**
     * Package-private. It is reset to false on every touch down and up, and a scroll event is
     * reported only if it is true when the touch goes up.
     */
    boolean scrollTouched = false;

    /**
     * MainActivity hands each touch of its window to the current tab's fragment.
     */
    @Override
    public void onDispatchTouchEvent(MotionEvent ev) {
        onScrollTouch(ev);
    }

    public void onScrollTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollTouched = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrollTouched) {
                TrackSdk.onEvent("function_show", "scroll.action", null, null, "mine");
            }
            scrollTouched = false;
        }
    }

    private void resetPagerAndTabs() {
        // 清理 contentPager 中的 fragments
        if (contentPager != null && pagerAdapter != null) {
            // 在设置 adapter 为 null 之前，查找并清理 PurchasedFragment
            FragmentManager fragmentManager = getChildFragmentManager();
            // Both blocks are skipped once the child manager is destroyed, since transactions on
            // it would then fail.
            if (!fragmentManager.isDestroyed()) {
                try {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        for (Fragment fragment : fragments) {
                            if (fragment != null && fragment.isAdded()) {
                                if (fragment instanceof PurchasedFragment) {
                                    ((PurchasedFragment) fragment).releaseResources();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 设置 adapter 为 null 以清理所有 fragments
            contentPager.setAdapter(null);

            // 确保 FragmentManager 清理已完成
            if (!fragmentManager.isDestroyed()) {
                try {
                    // Removes every added child fragment, not only the pages.
                    // commitAllowingStateLoss lets this work after state was saved, and
                    // executePendingTransactions empties the manager before buildTabs adds new
                    // pages.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    List<Fragment> fragments = fragmentManager.getFragments();
                    if (fragments != null && !fragments.isEmpty()) {
                        for (Fragment fragment : fragments) {
                            if (fragment != null && fragment.isAdded()) {
                                transaction.remove(fragment);
                            }
                        }
                    }
                    transaction.commitAllowingStateLoss();
                    fragmentManager.executePendingTransactions();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 即使有异常也要确保 FragmentManager 的待执行事务被清理
                    try {
                        if (!fragmentManager.isDestroyed()) {
                            fragmentManager.executePendingTransactions();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        tabs.clear();
        // Set to null so the next reset skips the teardown until setupTabs creates an adapter
        // again.
        pagerAdapter = null;
    }

    private void switchToChildMode() {
        // Unlike the tab-show events, this label puts an underscore between id and name. For
        // example, with no tab chosen yet tabId is -1, so the label starts with "tab_-1_".
        String tabLabel = "tab_" + tabId + "_" + TrackHelper.INSTANCE.formatName(tabName);
        TrackSdk.onEvent("home_show", "home_click", tabLabel, null, "child.mode");
        Uri uri = null;
        try {
            // Passes the launching intent's data on to the child activity; it stays null if the
            // read fails.
            uri = mActivity.getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is saved before the switch, and this activity is then finished, so back does
        // not return to it.
        Preferences.getInstance(mActivity).setMainPageChildMode(true);
        ChildMainActivity.start(mActivity, uri);
        mActivity.finish();
    }

    /**
     * Pages are created by position, and the state of destroyed pages is saved by
     * FragmentStatePagerAdapter.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<CategoryTabBean> tabs;

        public TabPagerAdapter(FragmentManager fragmentManager, List<CategoryTabBean> list) {
            // Only the current page is resumed. Off-screen pages stay
            // started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            tabs = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return tabs != null ? tabs.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            CategoryTabBean item = tabs.get(position);
            // Position 1 always yields PurchasedFragment, whatever its tab holds. Every other
            // position gets a StudyFragment with the tab bean, which must be Serializable to be
            // stored this way, and its index as arguments.
            if (position == 1) {
                return new PurchasedFragment();
            }
            Bundle args = new Bundle();
            args.putSerializable(StudyFragment.dataKey, item);
            args.putInt(StudyFragment.indexKey, position);
            Fragment fragment = new StudyFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            // An out-of-range position or a null item gives an empty title.
            if (tabs != null && position < tabs.size()) {
                CategoryTabBean item = tabs.get(position);
                if (item != null) {
                    title = item.getName();
                }
            }
            return title;
        }
    }
}
