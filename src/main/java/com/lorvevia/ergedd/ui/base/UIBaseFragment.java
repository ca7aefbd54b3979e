package com.lorvevia.ergedd.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.NetworkUtils;
import com.gyf.immersionbar.ImmersionBar;

/**
 * Base of the app's fragments. Subclasses name their layout through getLayoutId, and get the
 * inflated view in initView, then initData. A fragment is visible while it is resumed and not
 * hidden (a pager with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only its current page); the
 * first time it becomes visible the first-load hooks run (buildTabs, lazyLoad, onFragmentLoad,
 * loadData), later times onVisibleRefresh. The host calls onShow when it shows the fragment's tab.
 */
public class UIBaseFragment extends Fragment {

    public Activity mActivity;
    public Activity activity;
    public boolean isFragmentVisible;

    private boolean firstLoadDone;
    private boolean navigationShowPending;
    private NetworkUtils.OnNetworkStatusChangedListener networkListener;

    public UIBaseFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        activity = mActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutId();
        if (layout == 0) {
            onLoadEmpty();
            return null;
        }
        return inflater.inflate(layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
        networkListener = getNetworkListener();
        if (networkListener != null) {
            NetworkUtils.registerNetworkStatusChangedListener(networkListener);
        }
        onFragmentReady();
    }

    @Override
    public void onDestroyView() {
        if (networkListener != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
            networkListener = null;
        }
        // A new view loads again when it is first shown.
        firstLoadDone = false;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFragmentVisible) {
            dispatchVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onHide();
        }
        if (isResumed() && isFragmentVisible == hidden) {
            dispatchVisible(!hidden);
        }
    }

    private void dispatchVisible(boolean visible) {
        isFragmentVisible = visible;
        if (!visible) {
            onInvisible();
            return;
        }
        if (!firstLoadDone) {
            firstLoadDone = true;
            buildTabs();
            lazyLoad();
            onFragmentLoad();
            loadData();
        } else {
            onVisibleRefresh();
        }
        onApplyTheme();
        onVisible();
        onFragmentShow();
        if (navigationShowPending) {
            navigationShowPending = false;
            onNavigationShown();
        }
    }

    // ---- layout: a subclass overrides this; 0 means none ----

    public int getLayoutId() {
        return 0;
    }

    /**
     * Called instead of inflating when the fragment names no layout.
     */
    public void onLoadEmpty() {
    }

    // ---- the inflated view, in this order ----

    public void initView(View view) {
    }

    public void initData() {
    }

    /**
     * Called once the view hooks and initData have run.
     */
    public void onFragmentReady() {
    }

    // ---- first time visible ----

    public void buildTabs() {
    }

    public void lazyLoad() {
    }

    public void onFragmentLoad() {
    }

    public void loadData() {
    }

    // ---- every time visible / invisible ----

    /**
     * Each later showing; reloads through onRefresh when shouldReloadOnShow says so.
     */
    public void onVisibleRefresh() {
        if (shouldReloadOnShow()) {
            onRefresh();
        }
    }

    public boolean shouldReloadOnShow() {
        return false;
    }

    public void onRefresh() {
        refresh();
    }

    public void refresh() {
    }

    public void onApplyTheme() {
    }

    public void onVisible() {
    }

    public void onFragmentShow() {
    }

    public void onInvisible() {
    }

    /**
     * Called by the host when it shows this fragment's tab; onNavigationShown follows, at once if
     * the fragment is already added, else when it first becomes visible.
     */
    public void onShow() {
        if (isAdded()) {
            onNavigationShown();
        } else {
            navigationShowPending = true;
        }
    }

    public void onNavigationShown() {
    }

    /**
     * Called when the host hides this fragment.
     */
    public void onHide() {
    }

    // ---- host helpers ----

    /**
     * A listener returned here is registered with NetworkUtils while the view exists.
     */
    public NetworkUtils.OnNetworkStatusChangedListener getNetworkListener() {
        return null;
    }

    public void onDisconnected() {
    }

    /**
     * The host activity hands each touch event of its window to the fragment of the current tab.
     */
    public void onDispatchTouchEvent(MotionEvent ev) {
    }

    /**
     * Colours the host window's status and navigation bars.
     */
    public void setStatusBar(int statusBarColor, int navigationBarColor, boolean darkFont) {
        ImmersionBar.with(mActivity)
                .statusBarColor(statusBarColor)
                .navigationBarColor(navigationBarColor)
                .statusBarDarkFont(darkFont)
                .init();
    }
}
