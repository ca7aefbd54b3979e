/*
 * Hosts the phone home screen: a bottom bar of tab views above a container where one fragment is
 * shown and the others stay added but hidden. onCreate first picks up fragments left in the
 * fragment manager after recreation, then binds the views, creates any missing fragments, selects
 * tab 0 and wires the tab clicks. selectTab sets the bar colors, the tracked tab name and badge
 * clearing, then calls showFragment, which records currentTab so dispatchTouchEvent can forward
 * touches. The onEventMainThread methods switch tabs, refresh or clear the profile red point, or
 * pass reconnect and resume to AppLifecycleManager. AppLifecycleManager also receives new intents
 * and back presses, and is attached in onCreate and detached in onDestroy.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.NetworkUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ProfileRedPoint;
import com.lorvevia.ergedd.event.DeleteCancelEvent;
import com.lorvevia.ergedd.event.DownloadEvent;
import com.lorvevia.ergedd.event.BaseMessageEvent;
import com.lorvevia.ergedd.event.LogoutEvent2;
import com.lorvevia.ergedd.event.NetworkReconnectEvent;
import com.lorvevia.ergedd.event.PauseEvent;
import com.lorvevia.ergedd.event.ResultCodeEvent;
import com.lorvevia.ergedd.event.ResumeEvent;
import com.lorvevia.ergedd.event.SeekEvent;
import com.lorvevia.ergedd.event.SwitchToMineTabEvent;
import com.lorvevia.ergedd.router.RouteHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ExitCallback;
import com.lorvevia.ergedd.ui.phone.fragment.FilmListFragment;
import com.lorvevia.ergedd.ui.phone.fragment.HomeFragment;
import com.lorvevia.ergedd.ui.phone.fragment.ProfileFragment;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;
import com.lorvevia.ergedd.ui.phone.fragment.VocabularyFragment;
import com.lorvevia.ergedd.util.AppLifecycleManager;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.UserSessionUtil;
import com.lorvevia.ergedd.view.BottomItemView;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

@Route(path = "/home/main")
public class MainActivity extends UIBaseActivity implements NetworkUtils.OnNetworkStatusChangedListener {
    /**
     * Tags given to fragments in addFragment and looked up again in restoreFragments, so a
     * recreated activity reuses the manager's existing instances instead of adding new ones.
     */
    public final String tagHome = "TAG_COLLECTION";
    public final String tagScene = "TAG_SCENE";
    public final String tagFilm = "TAG_FILM";
    public final String tagProfile = "TAG_PROFILE";
    public final String tagVocabulary = "TAG_VOCABULARY";

    /**
     * Tab fragments, filled by restoreFragments from the manager or created by initFragments when
     * still null.
     */
    public UIBaseFragment homeFragment;
    public UIBaseFragment sceneFragment;
    public UIBaseFragment filmFragment;
    public UIBaseFragment vocabularyFragment;
    public UIBaseFragment profileFragment;
    // 0 = home, 1 = film, 2 = vocabulary, 3 = profile, 4 = scene
    public int currentTab = 0;
    /**
     * Divider that updateTabColors recolors together with tabGroup.
     */
    public View boundary;
    /**
     * The order of tabGroup's children must match the tab indices: selectTab casts every child to
     * BottomItemView and highlights child i only when i equals the selected index.
     */
    public LinearLayout tabGroup;
    public BottomItemView videoTab;
    public BottomItemView studyTab;
    public BottomItemView vocabularyTab;
    public BottomItemView profileTab;

    public static void start(Context context) {
        startWithData(context, null);
    }

    /**
     * The data Uri is attached only when non-null. context must be an Activity, because it is cast
     * after startActivity to call overridePendingTransition(0, 0), which turns off the transition
     * animation.
     */
    public static void startWithData(Context context, Uri data) {
        Intent intent = new Intent(context, MainActivity.class);
        if (data != null) {
            intent.setData(data);
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        AppLifecycleManager.getInstance().setIntent(intent);

        AppLifecycleManager.getInstance().handleIntent();
    }

    @Override
    public void onBackPressed() {
        AppLifecycleManager.getInstance().handleBackPressed(this, new ExitCallback() {
            @Override
            public void onExit() {
                stopApp();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_phone_main);

        RouteHelper.getInstance().inject(this);

        // A saved state means the fragment manager may still hold tagged fragments; restoring them
        // into the fields keeps initFragments, which only fills null fields, from creating
        // duplicates.
        if (savedInstanceState != null) {
            restoreFragments();
        }

        // Paired with detach in onDestroy; the callback stops the app when AppLifecycleManager
        // signals an exit.
        AppLifecycleManager.getInstance().attach(this, new ExitCallback() {
            @Override
            public void onExit() {
                stopApp();
            }
        });

        // bindViews must run before initFragments, because selectTab(0) uses tabGroup and the
        // red-point callback uses profileTab.
        bindViews();
        initFragments();
        setupTabClicks();
    }

    public final void bindViews() {
        boundary = findViewById(R.id.boundary);

        tabGroup = findViewById(R.id.rgroup_main_phone_tab);

        videoTab = findViewById(R.id.btn_phone_main_video);
        studyTab = findViewById(R.id.btn_phone_main_study);
        profileTab = findViewById(R.id.btn_phone_main_profile);
        vocabularyTab = findViewById(R.id.btn_phone_vocabulary_book);
    }

    /**
     * Creates only fragments that are still null after restoreFragments. It then sends the
     * red-point request, whose reply later updates profileTab, and opens on the home tab.
     */
    public final void initFragments() {
        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }
        if (sceneFragment == null) {
            sceneFragment = new SceneFragment();
        }
        if (filmFragment == null) {
            filmFragment = new FilmListFragment();
        }
        if (profileFragment == null) {
            profileFragment = ProfileFragment.newInstance("");
        }
        if (vocabularyFragment == null) {
            vocabularyFragment = new VocabularyFragment();
        }

        refreshProfileRedPoint();

        // Opens on the home tab even after recreation; showFragment adds any of the four fragments
        // not yet added.
        selectTab(0);
    }

    /**
     * Each bottom view selects its own index, with video as 0, study as 1, vocabulary as 2 and
     * profile as 3. It then reports a navigation.click tracking event labelled with the same
     * string that selectTab sets as the current tab.
     */
    public final void setupTabClicks() {
        videoTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                TrackSdk.onEvent("home_show",
                        "navigation.click",
                        TrackParams.getPageSource(),
                        null,
                        null,
                        getString(R.string.baby_song_watch),
                        null);
            }
        });
        studyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                TrackSdk.onEvent("home_show",
                        "navigation.click",
                        TrackParams.getPageSource(),
                        null,
                        null,
                        getString(R.string.film),
                        null);
            }
        });
        profileTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                TrackSdk.onEvent("home_show",
                        "navigation.click",
                        TrackParams.getPageSource(),
                        null,
                        null,
                        getString(R.string.mine),
                        null);
            }
        });
        vocabularyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                TrackSdk.onEvent("home_show",
                        "navigation.click",
                        TrackParams.getPageSource(),
                        null,
                        null,
                        getString(R.string.vocabulary_book),
                        null);
            }
        });
    }

    public final void markProfileRead() {
        // Reports the badge as read on the server; success and failure callbacks do nothing, so
        // the badge already hidden locally stays hidden either way.
        Api.getInstance().markProfileRead().enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void response) {
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
            }
        });
    }

    /**
     * Shows the profile tab before posting SwitchToMineTabEvent on the default bus.
     */
    public void switchToMineTab() {
        selectTab(3);
        EventBus.getDefault().post(new SwitchToMineTabEvent());
    }

    /**
     * Indices 0 to 3 set a white bar and the tracked tab name, then show one fragment and hide the
     * other three; index 3 also clears the profile badge first. Index 4 only darkens the bar and
     * sets the tracked name. Example: selectTab(2) shows vocabularyFragment, sets currentTab to 2
     * and highlights child 2 of tabGroup.
     */
    public final void selectTab(final int index) {
        if (index == 0) {
            updateTabColors(false);
            TrackParams.setCurrentTab(getString(R.string.baby_song_watch));
            showFragment(homeFragment, filmFragment, vocabularyFragment, profileFragment);
        } else if (index == 4) {
            updateTabColors(true);
            TrackParams.setCurrentTab(getString(R.string.scene));
        } else if (index == 1) {
            updateTabColors(false);
            TrackParams.setCurrentTab(getString(R.string.film));
            showFragment(filmFragment, homeFragment, vocabularyFragment, profileFragment);
        } else if (index == 3) {
            updateTabColors(false);
            TrackParams.setCurrentTab(getString(R.string.mine));
            clearProfileBadge();
            showFragment(profileFragment, homeFragment, filmFragment, vocabularyFragment);
        } else if (index == 2) {
            updateTabColors(false);
            TrackParams.setCurrentTab(getString(R.string.vocabulary_book));
            showFragment(vocabularyFragment, homeFragment, filmFragment, profileFragment);
        }

        // Runs for any index. An index at or beyond the child count leaves every child unselected
        // and unhighlighted.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            BottomItemView tabView = (BottomItemView) tabGroup.getChildAt(i);
            if (i == index) {
                tabView.select();
                tabView.highlight();
            } else {
                tabView.unselect();
                tabView.unhighlight();
            }
        }
    }

    /**
     * Builds a single transaction. Each non-null hidden fragment is added under its tag if needed
     * and then hidden; the target is added if needed and shown. targetFragment must not be null,
     * because isAdded is called on it without a check.
     */
    public final void showFragment(UIBaseFragment targetFragment, UIBaseFragment... hiddenFragments) {
        try {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Null entries are skipped, so a fragment that was never created is neither added nor
        // hidden.
        for (Fragment fragment : hiddenFragments) {
            if (fragment != null) {
                if (!fragment.isAdded()) {
                    addFragment(transaction, fragment);
                }
                transaction.hide(fragment);
            }
        }
        if (!targetFragment.isAdded()) {
            addFragment(transaction, targetFragment);
        }
        transaction.show(targetFragment);
        // onShow is called while the transaction is still uncommitted, and the commit itself runs
        // asynchronously.
        targetFragment.onShow();
        // Allows the commit even after the activity state has been saved; the change is then not
        // kept in the saved state.
        transaction.commitAllowingStateLoss();

        EventBus.getDefault().post(new DeleteCancelEvent("ACTION_DELETE_CANCEL", -1, "VIDEO_AND_AUDIO"));

        // Compares the target by identity so that currentTab matches the number dispatchTouchEvent
        // uses to pick a fragment.
        if (targetFragment == homeFragment) {
            currentTab = 0;
        } else if (targetFragment == sceneFragment) {
            currentTab = 4;
        } else if (targetFragment == filmFragment) {
            currentTab = 1;
        } else if (targetFragment == profileFragment) {
            currentTab = 3;
        } else if (targetFragment == vocabularyFragment) {
            currentTab = 2;
        }
    }

    /**
     * A field is replaced only when the manager holds a fragment under that tag; other fields stay
     * unchanged for initFragments to fill.
     */
    public final void restoreFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(tagHome) != null) {
            homeFragment = (UIBaseFragment) fragmentManager.findFragmentByTag(tagHome);
        }
        if (fragmentManager.findFragmentByTag(tagScene) != null) {
            sceneFragment = (UIBaseFragment) fragmentManager.findFragmentByTag(tagScene);
        }
        if (fragmentManager.findFragmentByTag(tagFilm) != null) {
            filmFragment = (UIBaseFragment) fragmentManager.findFragmentByTag(tagFilm);
        }
        if (fragmentManager.findFragmentByTag(tagProfile) != null) {
            profileFragment = (UIBaseFragment) fragmentManager.findFragmentByTag(tagProfile);
        }
        if (fragmentManager.findFragmentByTag(tagVocabulary) != null) {
            vocabularyFragment = (UIBaseFragment) fragmentManager.findFragmentByTag(tagVocabulary);
        }
    }

    /**
     * The tag is chosen by the fragment's class, so restoreFragments can find the fragment later
     * under the same constant.
     */
    public final void addFragment(FragmentTransaction transaction, Fragment fragment) {
        String tag = "";
        if (fragment instanceof HomeFragment) {
            tag = tagHome;
        } else if (fragment instanceof SceneFragment) {
            tag = tagScene;
        } else if (fragment instanceof FilmListFragment) {
            tag = tagFilm;
        } else if (fragment instanceof ProfileFragment) {
            tag = tagProfile;
        } else if (fragment instanceof VocabularyFragment) {
            tag = tagVocabulary;
        }
        transaction.add(R.id.rlayout_main_phone_container, fragment, tag);
    }

    /**
     * true gives the color_1C1C1E bar with a transparent divider, as index 4 uses; false gives a
     * white bar with the color_F0F0F0 divider.
     */
    public final void updateTabColors(boolean useDarkBackground) {
        if (useDarkBackground) {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.color_1C1C1E));
            boundary.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            tabGroup.setBackgroundColor(getResources().getColor(R.color.white));
            boundary.setBackgroundColor(getResources().getColor(R.color.color_F0F0F0));
        }
    }

    /**
     * One transaction detaches every non-null fragment. It is committed with state loss allowed
     * because it runs from onDestroy, when the state may already be saved.
     */
    public final void detachFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (homeFragment != null) {
            transaction.detach(homeFragment);
        }
        if (sceneFragment != null) {
            transaction.detach(sceneFragment);
        }
        if (filmFragment != null) {
            transaction.detach(filmFragment);
        }
        if (profileFragment != null) {
            transaction.detach(profileFragment);
        }
        if (vocabularyFragment != null) {
            transaction.detach(vocabularyFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onResume() {
        try {
            System.gc();
        } catch (Exception ignored) {
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Fragments are detached before AppLifecycleManager releases this activity and before
        // super.onDestroy.
        detachFragments();

        AppLifecycleManager.getInstance().detach(this);

        super.onDestroy();
    }

    public void onEventMainThread(PauseEvent pauseEvent) {
    }

    /**
     * Switches to the profile tab and shows the toast telling the user there is no network and
     * cached videos can be watched.
     */
    public void onEventMainThread(BaseMessageEvent baseMessageEvent) {
        selectTab(3);
        ToastUtil.show(R.string.no_network_please_watch_cache_video);
    }

    public void onEventMainThread(NetworkReconnectEvent reconnectEvent) {

        AppLifecycleManager.getInstance().handleReconnect(this);


    }

    public void onEventMainThread(ResumeEvent resumeEvent) {

        AppLifecycleManager.getInstance().handleResume(this);

    }

    public void onEventMainThread(ResultCodeEvent event) {
        // Only this one result code opens the free VIP dialog; any other code is ignored.
        if (event.getCode() == 23717111) {
            FreeVipDialog.Companion.show(this, true, null);
        }
    }

    /**
     * Each SeekEvent sends a new red-point request.
     */
    public void onEventMainThread(SeekEvent seekEvent) {
        refreshProfileRedPoint();

    }

    /**
     * Acts only while the badge is showing, so repeated triggers such as tab 3 selection and
     * DownloadEvent send one mark-read request per shown badge.
     */
    public final void clearProfileBadge() {
        if (profileTab.hasRedPoint()) {
            profileTab.showRedPoint(false);
            markProfileRead();
        }
    }

    public void onEventMainThread(DownloadEvent downloadEvent) {
        clearProfileBadge();
    }

    /**
     * Clears the stored user and launches MainActivity again through start, so mActivity must be
     * an Activity. It shows the logout toast, then switches to the profile tab after 800 ms
     * through a runnable posted on tabGroup. Any exception in these steps is swallowed.
     */
    public void onEventMainThread(LogoutEvent2 logoutEvent2) {
        try {
            UserSessionUtil.clearUser();
            start(mActivity);
            ToastUtil.show(R.string.login_out_warn);
            tabGroup.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switchToMineTab();
                }
            }, 800);
        } catch (Exception ignored) {
        }
    }

    /**
     * The badge is shown only for a non-null reply with unread_count above zero: a count of 3
     * shows it, 0 hides it. On failure the badge keeps its previous state. The callback touches
     * profileTab, so bindViews must already have run.
     */
    public final void refreshProfileRedPoint() {
        Api.getInstance().getProfileRedPoint().enqueue(new BaseApiListener<ProfileRedPoint>() {
            @Override
            public void onApiSuccess(ProfileRedPoint response) {
                profileTab.showRedPoint(response != null && response.getUnread_count() > 0);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
            }
        });
    }

    // Forwards touch events to the fragment of the current tab.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // currentTab, together with an instanceof check, picks the fragment. Whatever that
        // fragment does, the event still goes on to super.dispatchTouchEvent.
        if (currentTab == 0 && homeFragment != null && homeFragment instanceof HomeFragment) {
            homeFragment.onDispatchTouchEvent(ev);
        } else if (currentTab == 4 && sceneFragment != null && sceneFragment instanceof SceneFragment) {
            sceneFragment.onDispatchTouchEvent(ev);
        } else if (currentTab == 1 && filmFragment != null && filmFragment instanceof FilmListFragment) {
            filmFragment.onDispatchTouchEvent(ev);
        } else if (currentTab == 3 && profileFragment != null && profileFragment instanceof ProfileFragment) {
            profileFragment.onDispatchTouchEvent(ev);
        } else if (currentTab == 2 && vocabularyFragment != null && vocabularyFragment instanceof VocabularyFragment) {
        }

        return super.dispatchTouchEvent(ev);
    }
}
