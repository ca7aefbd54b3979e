/*
 * Shows the user's word cards as ViewPager pages, one MyWordCardFragment per category, under a
 * WordCardNavView tab strip. onCreate binds the views, reads the starting tab from the intent,
 * sizes the title bar and calls init. init parses a fixed JSON category list into categoryTabs,
 * builds the pager adapter, links the strip to the pager and sets the page listener. It also shows
 * a dialog whose dismissal finishes the activity. currentTabIndex and userSelecting carry the
 * selected tab between nav clicks, pager setup and the page listener.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.CategoryTabBean;
import com.lorvevia.ergedd.event.FullscreenEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.MyWordCardFragment;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SupportViewPagerFixed;
import com.lorvevia.ergedd.view.nav.WordCardNavView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/home/wordCard")
public class MyWordCardActivity extends UIBaseActivity {
    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;
    @BindView(R.id.smart_top_bar_layout)
    public WordCardNavView navView;
    @BindView(R.id.pager_fragment_video_container)
    public SupportViewPagerFixed mContainerPager;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout mErrorView;
    @BindView(R.id.content_layout)
    public RelativeLayout contentLayout;
    @BindView(R.id.img_network_error_default)
    public ImageView mErrorImage;
    @BindView(R.id.text_network_error)
    public CommonTextView mErrorTextView;

    /**
     * Static, so it is shared by every instance. onCreate overwrites it from the "tab_index" extra
     * (default 0), and tab clicks overwrite it too. @Autowired: a link's tab_index comes as an int.
     */
    @Autowired(name = "tab_index")
    public static int currentTabIndex = 0;
    public final String pageId = "my_word_card";
    public FragmentStatePagerItemAdapter pagerAdapter;
    /**
     * Filled only by loadTabs.
     */
    public final List<CategoryTabBean> categoryTabs = new ArrayList<>();
    /**
     * Set by a nav tab click and cleared by the next onPageSelected.
     */
    public boolean userSelecting = false;

    /**
     * Does nothing for a null context; tabIndex travels as the tab_index extra that onCreate
     * reads.
     */
    public static void start(Context context, int tabIndex) {
        if (context != null) {
            Intent intent = new Intent(context, MyWordCardActivity.class);
            intent.putExtra("tab_index", tabIndex);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_word_card);
        setStatusBarAndNavigation();
        // Bound fields stay null until this call, so setupTitleBar and init must run after it.
        ButterKnife.bind(this);
        currentTabIndex = getIntent().getIntExtra("tab_index", 0);
        setupTitleBar();
        init();
    }

    /**
     * Hides the loading area and sets the title to 50 dp high. A top margin of 30 dp is added only
     * when ImmersionBar reports a status bar height of 0 or less; for example, a reported 0 gives
     * 30 dp, and a positive height gives no margin.
     */
    public final void setupTitleBar() {
        hideLoading();
        ((ImageView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        int statusBarHeight = ImmersionBar.getStatusBarHeight(mActivity);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50));
        if (statusBarHeight <= 0) {
            titleLayoutParams.topMargin = Utility.dp2px(30);
        } else {
            titleLayoutParams.topMargin = 0;
        }
        titleLayout.setLayoutParams(titleLayoutParams);
    }

    /**
     * Tabs are loaded and the pager built before the page listener is set on navView. The activity
     * finishes when the dialog from Utility.showDialog is dismissed.
     */
    public final void init() {
        loadTabs();

        setupPageListener();

        Utility.showDialog(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                finish();
            }
        });
    }

    /**
     * Needs pagerAdapter from buildPagerAdapter. Nav data goes in first, then the adapter, then
     * the strip is linked to the pager. The pager then jumps without animation to currentTabIndex;
     * an exception from that jump is only printed.
     */
    public final void setupPager() {
        navView.setNabData(categoryTabs);
        mContainerPager.setAdapter(pagerAdapter);
        navView.setViewPager(mContainerPager);
        navView.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                selectTabFromNav(position);
            }
        });
        try {
            mContainerPager.setCurrentItem(currentTabIndex, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson parses the fixed JSON array into CategoryTabBean items, appended to categoryTabs. A
     * null or empty list, or a parse exception, shows the empty state instead of building the
     * pager.
     */
    public final void loadTabs() {
        try {
            List<CategoryTabBean> defaultTabs = GsonUtils.fromJson("[{\"id\":1,\"name\":\"\u5206\u7c7b\"},{\"id\":2,\"name\":\"\u5b66\u8fc7\"}]", new TypeToken<List<CategoryTabBean>>() {
            }.getType());

            if (defaultTabs != null && defaultTabs.size() > 0) {
                categoryTabs.addAll(defaultTabs);
                buildPagerAdapter();
            } else {
                showEmptyState();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showEmptyState();
        }
    }


    /**
     * Returns without building anything when mActivity is null. Each category becomes one page
     * titled with its name, and its id and name are passed as the fragment's arguments under
     * MyWordCardFragment's keys. The two entries in the JSON give two pages, at positions 0 and 1.
     */
    public final void buildPagerAdapter() {
        if (mActivity == null) {
            return;
        }
        FragmentPagerItems.Creator builder = FragmentPagerItems.with(mActivity);

        for (int i = 0; i < categoryTabs.size(); i++) {
            CategoryTabBean categoryTab = categoryTabs.get(i);


            Bundle bundle = new Bundle();
            bundle.putInt(MyWordCardFragment.KEY_CATEGORY_ID, categoryTab.getId());
            bundle.putString(MyWordCardFragment.KEY_CATEGORY_NAME, categoryTab.getName());

            builder.add(FragmentPagerItem.of(categoryTab.getName(), MyWordCardFragment.class, bundle));
        }

        pagerAdapter = new FragmentStatePagerItemAdapter(getSupportFragmentManager(), builder.create());
        setupPager();
        showContent();
    }

    /**
     * Marks the change as user-made and stores the position before moving the pager with
     * animation.
     */
    public final void selectTabFromNav(int position) {
        userSelecting = true;
        currentTabIndex = position;
        mContainerPager.setCurrentItem(position);
    }


    public final void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Only the error view is made visible, with the word-card empty image and text; contentLayout
     * is not changed here.
     */
    public final void showEmptyState() {
        mErrorView.setVisibility(View.VISIBLE);
        mErrorImage.setImageResource(R.drawable.word_card_empty);
        mErrorTextView.setText(R.string.my_word_card_empty);
    }

    /**
     * The progress bar's parent is hidden too, so the whole loading area disappears.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Passes the fullscreen flag to the nav strip, and only when navView is non-null.
     */
    public void onEventMainThread(FullscreenEvent event) {
        if (navView != null) {
            navView.update(event.fullscreen);
        }
    }

    /**
     * Only onPageSelected does anything: it clears the userSelecting flag that selectTabFromNav
     * set.
     */
    public final void setupPageListener() {
        navView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (userSelecting) {
                    userSelecting = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
