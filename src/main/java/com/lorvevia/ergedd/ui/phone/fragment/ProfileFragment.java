/*
 * Runs the profile ("mine") tab: the login/user module, the user's study counters, a weekly
 * study-duration strip and shortcuts to other screens. Data flows two ways. refreshUserInfo paints
 * the cached User, then fetches a fresh one and fills the counters; requestWeekStudyDuration loads
 * the current week into the strip's adapter and the header text, falling back to bundled default
 * JSON when logged out or on failure. Events on the default EventBus re-run these paths; the
 * fragment registers in onCreate and unregisters in onDestroy. The views found in initView must
 * exist before initData, the click listeners and the refresh methods touch them.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.StudyDurationDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.event.LoginEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.SwitchToMineTabEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.DialogueBookActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity;
import com.lorvevia.ergedd.ui.phone.activity.FeedbackActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity;
import com.lorvevia.ergedd.ui.phone.activity.VocabularyActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ProfileStudyDurationListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.ShareHelper;
import com.lorvevia.ergedd.view.UserLoginModuleView;
import com.lorvevia.ergedd.view.image.AspectRatioImageView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Shared state between callbacks: stopped gates login-module updates, userInfoLoading and
 * weekRequestState stop duplicate requests, and isRequestExchangeCode carries a pending action
 * across a login.
 */
public class ProfileFragment extends UIBaseFragment {

    /**
     * Used both as the tracking page name for TrackSdk and TrackHelper and as the log tag in
     * startLogin.
     */
    private final String pageName = "mine";

    /**
     * Tracks the week request: loading blocks a second concurrent request, and loaded is set only
     * when a non-empty week list arrived.
     */
    private final RequestUIState weekRequestState = new RequestUIState();

    private TextView vocabularyCount;
    private TextView dialogueCount;
    private RelativeLayout vocabularyLayout;
    private RelativeLayout dialogueLayout;
    private LinearLayout myStudyLayout;
    private RelativeLayout studyDurationLayout;
    private TextView studyDurationText;
    private RecyclerView studyDurationRecycler;
    private ProfileStudyDurationListAdapter studyDurationAdapter;
    private TextView profileTime;
    private TextView profileVideoCount;
    private TextView profileWordCard;

    private UserLoginModuleView loginModuleView;
    /**
     * Set while a user-info request is in flight so repeated onShow calls do not start overlapping
     * requests; cleared in both the success and failure callbacks.
     */
    private boolean userInfoLoading;
    private NestedScrollView scrollView;
    private RelativeLayout listenTestLayout;
    private AspectRatioImageView chargeCenterImage;
    private LinearLayout vipGroupLayout;
    private ImageView vipGroupBanner;
    private ImageView vipGroupClose;
    /**
     * True between onStop and onStart. While it is true, loginModuleView.setData calls are
     * skipped, but stats and lists still update; onStart then shows the current user.
     */
    private boolean stopped = false;

    private ProgressBar networkErrorLoading;

    private ProgressBar loadingProgress;

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onApplyTheme() {
        super.onApplyTheme();

        setStatusBar(R.color.color_F7F7F7, R.color.black, true);
    }

    public static ProfileFragment newInstance(String param1) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The layout depends on orientation at inflation time. Both layouts must hold every view id
     * looked up in initView.
     */
    @Override
    public int getLayoutId() {
        if (DeviceUtils.isLandscape(getContext())) {
            return R.layout.fragment_profile_horizontal;
        }
        return R.layout.fragment_profile;
    }

    @Override
    public void initData() {
        // Hides the progress first so it only reappears when refreshUserInfo(true) actually starts
        // a request, which happens only when logged in.
        hideLoading();
        refreshUserInfo(true);
        // Logged-in users get real week data from the server; others see the bundled default week
        // so the strip is never empty.
        if (Utility.isLogin()) {
            requestWeekStudyDuration();
        } else {
            showDefaultStudyDuration();
        }
        bindClickListeners();
    }

    /**
     * Every listener calls Utility.preventRepeatClick first to damp double taps. Most entries
     * check login at tap time, not at bind time, so they follow later login changes without
     * rebinding.
     */
    private void bindClickListeners() {
        vipGroupBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                ShareHelper.getInstance(activity).show();
                TrackSdk.onEvent(pageName, "float.click", "vip.addgroup", null, null);
            }
        });
        vipGroupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // Hiding the view alone would only last until the view is rebuilt; the preference
                // is what initView reads to keep the banner hidden later.
                vipGroupLayout.setVisibility(View.GONE);
                Preferences.getInstance(AppContext.getContext()).setVipGroupShow(false);
                TrackSdk.onEvent(pageName, "float.close", "vip.addgroup", null, null);
            }
        });

        vocabularyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // Not logged in: the tap starts the login flow instead, and the vocabulary screen
                // is not opened after login.
                if (!Utility.isLogin()) {
                    startLogin();
                } else {
                    VocabularyActivity.start(activity);
                }
            }
        });
        dialogueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                if (!Utility.isLogin()) {
                    startLogin();
                } else {
                    DialogueBookActivity.start(activity);
                }
            }
        });
        studyDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                openStudyDuration();
            }
        });
        listenTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                if (Utility.isLogin()) {
                    Utility.openListenTest();
                } else {
                    startLogin();
                }
            }
        });
    }

    private void openStudyDuration() {
        // The tracking calls run before the login check, so a tap is recorded whether it opens the
        // duration screen or the login flow.
        TrackSdk.onEvent(pageName, "studytime", null, null, null);
        TrackHelper.INSTANCE.markEnter(pageName);
        if (Utility.isLogin()) {
            StudyDruationActivity.start(activity);
        } else {
            startLogin();
        }
    }

    public void startLogin() {
        // Tries a pre-login first; on success the ELoginActivity screen opens, and on any failure
        // the phone-number verification screen opens with the same three arguments, so both paths
        // lead to a login UI.
        LoginHelper.preLogin(new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                Log.d(pageName, "启动授权页再预登录-预登录成功");
                ELoginActivity.startWithParams(activity, 0, 23717111, false);
            }

            @Override
            public void onFailed(String msg) {
                Log.e(pageName, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(activity, 0, 23717111, false);
            }
        });
    }

    /**
     * The progress bar sits inside a container that is shown and hidden with it; hiding only the
     * bar would leave the container visible. Throws if the bar has no parent.
     */
    private void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
        ((View) loadingProgress.getParent()).setVisibility(View.GONE);
    }

    @Override
    public void onShow() {
        super.onShow();
        setStatusBar(R.color.color_F7F7F7, R.color.black, true);

        // Reports the tab being shown with the localized tab title as an extra value, then marks
        // the show so TrackHelper can relate later events to it.
        TrackSdk.onEvent("home_show",
                "navigation.show",
                TrackHelper.INSTANCE.getPageId(),
                null,
                null, requireContext().getString(R.string.mine), null);
        TrackHelper.INSTANCE.markShow("home_show");

        // false means no loading overlay: returning to the tab refreshes data quietly, unlike the
        // first load in initData.
        refreshUserInfo(false);

        TrackHelper.INSTANCE.markEnter(pageName);
        // Re-measures the strip because the tab may have been laid out at a different width while
        // hidden.
        setupStudyDurationLayout();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void initView(View view) {
        // The way argument passed here is ignored by openSetting; SettingActivity is always
        // started the same way.
        LinearLayout llSetting = view.findViewById(R.id.ll_setting);
        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetting("setup_mine");
            }
        });

        scrollView = view.findViewById(R.id.scroll_view);

        loginModuleView = view.findViewById(R.id.user_login_view);
        // Gives the login module the page name to use for its own tracking.
        loginModuleView.setPv(pageName);

        loadingProgress = view.findViewById(R.id.pbar_network_error_loading);
        // Starts hidden; showLoading reveals it only while a user-info request runs.
        loadingProgress.setVisibility(View.GONE);

        vipGroupLayout = view.findViewById(R.id.vip_group_layout);
        vipGroupBanner = view.findViewById(R.id.vip_group_banner);
        vipGroupClose = view.findViewById(R.id.vip_group_close);
        // A banner closed once stays closed.
        vipGroupLayout.setVisibility(Preferences.getInstance(activity).isVipGroupShow() ? View.VISIBLE : View.GONE);

        networkErrorLoading = view.findViewById(R.id.pbar_network_error_loading);

        profileTime = view.findViewById(R.id.profile_time);
        // The three counter views share the typeface returned by Utility.getTypeface.
        profileTime.setTypeface(Utility.getTypeface(activity));
        profileVideoCount = view.findViewById(R.id.profile_video_count);
        profileVideoCount.setTypeface(Utility.getTypeface(activity));
        profileWordCard = view.findViewById(R.id.profile_word_card);
        profileWordCard.setTypeface(Utility.getTypeface(activity));

        myStudyLayout = view.findViewById(R.id.my_study_layout);

        vocabularyCount = view.findViewById(R.id.vocabulary_count);
        dialogueCount = view.findViewById(R.id.dialogue_count);
        vocabularyLayout = view.findViewById(R.id.rv_vocabulary);
        dialogueLayout = view.findViewById(R.id.rv_dialogue);

        studyDurationLayout = view.findViewById(R.id.study_duration_layout);
        studyDurationText = view.findViewById(R.id.study_duration_text);

        studyDurationRecycler = view.findViewById(R.id.rcy_study_duration);
        studyDurationAdapter = new ProfileStudyDurationListAdapter();
        // Horizontal, non-reversed list; setupStudyDurationLayout later sizes the items so a full
        // week fits the width without scrolling.
        studyDurationRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        studyDurationRecycler.setAdapter(studyDurationAdapter);
        chargeCenterImage = view.findViewById(R.id.iv_charge_center);

        // Called before the click listener and data are set, since it only needs the recycler and
        // adapter to exist.
        setupStudyDurationLayout();

        // Tapping any day in the strip behaves exactly like tapping the duration header.
        studyDurationAdapter.itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position, int viewtype) {
                Utility.preventRepeatClick(view);
                openStudyDuration();
            }
        };
        listenTestLayout = view.findViewById(R.id.ll_listen_test);
        // Only the exact remote config string "1" shows the listen-test entry; a missing key falls
        // back to "0" and hides it.
        if ("1".equals(ConfigUtils.INSTANCE.getString("v2_listen_word_test_enable", "0"))) {
            listenTestLayout.setVisibility(View.VISIBLE);
        } else {
            listenTestLayout.setVisibility(View.GONE);
        }
        // The method reference keeps the login and pending-action logic in onChargeCenterClick.
        chargeCenterImage.setOnClickListener(this::onChargeCenterClick);
    }

    private void onChargeCenterClick(View view) {
        if (Utility.isLogin()) {
            ExchangeCodeActivity.startExchangeCode(activity);
        } else {
            // The flag is read by the MuteEvent handler. When muted is true, that handler opens
            // ExchangeCodeActivity after the login and clears the flag.
            isRequestExchangeCode = true;
            startLogin();
        }
    }


    /**
     * Stays true until a muted MuteEvent arrives; if the login is abandoned it remains set and the
     * next such event opens the exchange screen.
     */
    private boolean isRequestExchangeCode = false;

    /**
     * The header text is set before parsing, so even if the JSON parse throws, the logged-out
     * title still shows; the exception is printed and the adapter keeps its previous data.
     */
    private void showDefaultStudyDuration() {
        try {
            studyDurationText.setText(R.string.study_duration_home_no_login);
            Gson gson = new Gson();
            Type type = new TypeToken<List<StudyDurationDataBean>>() {
            }.getType();
            List<StudyDurationDataBean> data = gson.fromJson(Utility.defaultStudyDurationJson, type);

            if (studyDurationAdapter != null) {
                studyDurationAdapter.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by the LoginEvent and CollectionChangedEvent handlers to drop any real week data and
     * show the default week.
     */
    private void resetStudyDuration() {
        showDefaultStudyDuration();
    }

    protected void openSetting(String way) {
        SettingActivity.start(activity);
    }

    /**
     * Mirrors hideLoading: the parent container must be shown too, or the bar stays invisible
     * inside it.
     */
    private void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
        ((View) loadingProgress.getParent()).setVisibility(View.VISIBLE);
    }

    private void setupStudyDurationLayout() {
        // Both checks matter because onShow can run before initView has created these views.
        if (studyDurationRecycler != null && studyDurationAdapter != null) {
            // one item per day of the week
            studyDurationRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Width is 0 until the recycler is laid out, so the listener keeps waiting and
                    // only removes itself after a real width. Example: a width of 1080 gives 1080
                    // / 7 = 154 per item, with 2 pixels left over.
                    int width = studyDurationRecycler.getWidth();
                    if (width > 0) {
                        int itemWidth = width / 7;
                        studyDurationAdapter.setItemWidth(itemWidth);
                        studyDurationRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            // Covers the case where layout already happened and no further global layout pass
            // comes; it computes the same width once on the next frame.
            studyDurationRecycler.post(new Runnable() {
                @Override
                public void run() {
                    int width = studyDurationRecycler.getWidth();
                    if (width > 0) {
                        int itemWidth = width / 7;
                        studyDurationAdapter.setItemWidth(itemWidth);
                    }
                }
            });
        }
    }

    private void requestWeekStudyDuration() {
        // A second call while one request is running is dropped, not queued; the running request's
        // result is what will be shown.
        if (weekRequestState.isLoading()) return;

        weekRequestState.setLoading(true);
        // Cleared up front so a failed or empty response leaves loaded false.
        weekRequestState.setLoaded(false);

        // The server is asked for the week containing today's local date, formatted as
        // year-month-day.
        String date = DateUtils2.format(System.currentTimeMillis(), "yyyy-MM-dd");
        Api.getService().getStudyDuration("week", date).enqueue(new BaseApiListener<List<StudyDurationDataBean>>() {
            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                // On failure the strip and header fall back to the default data instead of keeping
                // stale values.
                weekRequestState.setLoading(false);
                showDefaultStudyDuration();
            }

            // A null or empty list counts as no data and shows the default week, the same as a
            // failure.
            public void handleWeekList(List<StudyDurationDataBean> days) {
                weekRequestState.setLoading(false);
                if (days != null && !days.isEmpty()) {
                    weekRequestState.setLoaded(true);
                    if (studyDurationAdapter != null) {
                        // Header text is computed from the same list before the adapter receives
                        // it.
                        updateTodayDuration(days);  // 更新顶部展示
                        studyDurationAdapter.setData(days);
                    }
                } else {
                    showDefaultStudyDuration();
                }
            }

            @Override
            public void onApiSuccess(List<StudyDurationDataBean> data) {
                handleWeekList(data);
            }
        });
    }

    /**
     * Reads the cached User, not a fresh response, so it shows whatever was last stored. Logged
     * out: delegates to clearUserStats.
     */
    private void refreshUserStats() {
        if (Utility.isLogin()) {
            User userInfo = User.getCurrent();
            int cardCount = userInfo.card_count;
            int playCount = userInfo.video_play_count;
            int wordCount = userInfo.word_count;
            int sentenceCount = userInfo.sentence_count;

            // Negative counts from the server are shown as 0 rather than with a minus sign.
            if (cardCount < 0) {
                cardCount = 0;
            }

            if (playCount < 0) {
                playCount = 0;
            }

            if (wordCount < 0) {
                wordCount = 0;
            }

            if (sentenceCount < 0) {
                sentenceCount = 0;
            }
            String studyHoursStr = userInfo.study_hours_text;
            // An empty hours text leaves profileTime unchanged. Otherwise only the part before the
            // first occurrence of the marker string is shown; e.g. "3" followed by the marker and
            // more text shows "3", and text without the marker shows "0".
            if (!TextUtils.isEmpty(studyHoursStr)) {
                String finalStudyHoursStr;
                int i = studyHoursStr.indexOf("小时");
                if (i == -1) {
                    finalStudyHoursStr = "0";
                } else {
                    finalStudyHoursStr = studyHoursStr.substring(0, i);
                }

                profileTime.setText(finalStudyHoursStr);
            }
            // The counters block is only visible for a logged-in user; clearUserStats hides it
            // again.
            myStudyLayout.setVisibility(View.VISIBLE);
            profileVideoCount.setText("" + playCount);
            profileWordCard.setText("" + cardCount);
            vocabularyCount.setText("" + wordCount);
            dialogueCount.setText("" + sentenceCount);
        } else {
            clearUserStats();
        }
    }


    /**
     * Only the two book counters are reset; the time, video and card counters keep their text but
     * are hidden with the block.
     */
    private void clearUserStats() {
        myStudyLayout.setVisibility(View.GONE);
        vocabularyCount.setText("0");
        dialogueCount.setText("0");
    }


    /**
     * Shows the cached user at once so the header is not blank while the fresh user info loads.
     */
    private void refreshUserInfo(final boolean showLoadingDialog) {
        if (loginModuleView != null && !stopped) {
            loginModuleView.setData(User.getCurrent());
        }
        if (Utility.isLogin()) {
            // A request already in flight wins; the new call neither shows the overlay nor
            // requests again.
            if (userInfoLoading) return;
            userInfoLoading = true;
            if (showLoadingDialog) {
                showLoading();
            }
            LoginHelper.requestUserInfo(new LoginHelper.UserInfoCallback<User>() {
                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    // On failure the counters are not refreshed, so they keep showing the older
                    // values.
                    userInfoLoading = false;
                    hideLoading();
                }

                @Override
                public void onSuccess(User user) {
                    userInfoLoading = false;
                    // Skipped while stopped; onStart then sets the current user instead.
                    if (loginModuleView != null && !stopped) {
                        loginModuleView.setData(user);
                    }
                    // Runs after the request so the counters use the user data just fetched,
                    // assuming the request stores it as the current user.
                    refreshUserStats();
                    hideLoading();
                }
            });
        } else {
            refreshUserStats();
        }
    }

    /**
     * If several entries are marked as today, the last one wins; null entries are skipped, and no
     * today entry gives 0.
     */
    private void updateTodayDuration(List<StudyDurationDataBean> days) {
        long valueData = 0;
        for (StudyDurationDataBean bean : days) {
            if (bean == null) {
                continue;
            }
            if (bean.isIs_today()) {
                valueData = bean.getValue();
            }
        }
        int value = 0;
        if (valueData > 0) {
            // Rounds the total up to whole units of 60. Example: 125 gives 2 with remainder 5, so
            // 3; 120 gives exactly 2; 0 stays 0.
            if (valueData % 60 == 0) {
                value = (int) (valueData / 60);
            } else {
                value = (int) (valueData / 60) + 1;
            }
        }
        // Keeps any positive total at 1 or more, even if the int cast of a very large total comes
        // out non-positive.
        if (valueData > 0 && value <= 0) {
            value = 1;
        }

        // The string resource must contain a format placeholder that takes an integer.
        studyDurationText.setText(String.format(getString(R.string.study_duration_home_title), Integer.valueOf(value)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, so the event handlers also run while it is
        // hidden or stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        if (loginModuleView != null) {
            loginModuleView.release();
        }
        // The isRegistered check avoids an error if registration never happened.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Lets the login module react to the tab being switched to.
     */
    public void onEventMainThread(SwitchToMineTabEvent event) {
        if (loginModuleView != null) {
            loginModuleView.onTabSelected();
        }
    }

    public void onEventMainThread(ConfigChangeEvent event) {
        if (loginModuleView != null) {
            loginModuleView.refreshConfig();
        }
    }

    /**
     * The login module is released on every MuteEvent; it is only given data again when muted is
     * true.
     */
    public void onEventMainThread(MuteEvent event) {
        if (loginModuleView != null) {
            loginModuleView.release();
        }
        if (event.muted) {
            if (loginModuleView != null) {
                loginModuleView.setData(User.getCurrent());
            }
            requestWeekStudyDuration();
            refreshUserStats();

            // Opens feedback when the last tracked page was the feedback entry of this tab, so
            // that action resumes after the event.
            if (loginModuleView != null && "feedback_mine".equals(TrackHelper.INSTANCE.getLastPage())) {
                FeedbackActivity.start(activity);
            }
            // Opens the exchange screen at most once per pending request, because the flag is
            // cleared right after.
            if (isRequestExchangeCode) {
                ExchangeCodeActivity.startExchangeCode(activity);
                isRequestExchangeCode = false;
            }
        }
    }

    /**
     * Clears the header, counters and week strip back to the logged-out state.
     */
    public void onEventMainThread(LoginEvent event) {
        if (loginModuleView != null && !stopped) {
            loginModuleView.setData(null);
        }
        clearUserStats();
        resetStudyDuration();
    }

    /**
     * Has the same effect as the LoginEvent handler: the header, counters and week strip are all
     * reset.
     */
    public void onEventMainThread(CollectionChangedEvent event) {
        if (loginModuleView != null && !stopped) {
            loginModuleView.setData(null);
        }
        clearUserStats();
        resetStudyDuration();
    }

    /**
     * Same choice as initData: real week data when logged in, the bundled default otherwise.
     */
    public void onEventMainThread(ExitEvent event) {
        if (Utility.isLogin()) {
            requestWeekStudyDuration();
        } else {
            showDefaultStudyDuration();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The stopped check limits this to a real restart; the first onStart after creation does
        // not set data here.
        if (stopped && loginModuleView != null) {
            // what was skipped while stopped (e.g. a sign-out in the settings)
            loginModuleView.setData(User.getCurrent());
        }
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Set after super.onStop so later callbacks skip login-module updates until onStart.
        stopped = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A flag for one touch gesture: ACTION_DOWN clears it, and ACTION_UP reads it, then clears it.
     */
    private boolean scrolling = false;

    /**
     * Expects the raw touch events of the scroll area. A scroll event is reported on ACTION_UP
     * only when the flag is true; other actions leave the flag as it is.
     */
    public void trackScrollAction(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                TrackSdk.onEvent("function_show", "scroll.action", null, null, pageName);
            }
            scrolling = false;
        }
    }

}
