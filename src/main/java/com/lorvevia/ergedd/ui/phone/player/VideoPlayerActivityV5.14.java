/*
 * Drives video playback: fields hold the current video, the album, the episode index, the speed
 * and the subtitle mode, and methods act on them. Those methods switch episodes, change speed or
 * subtitles, toggle album and video favorites through remote services, share or copy links, and
 * log each action with TrackSdk. Clicks from either episode list follow the same steps: reset
 * speed and subtitle state, hide any visible control panel, save the old and new indices, then
 * track and start playback. Static fields such as currentAlbum are shared by all instances, and
 * their album id wins over the video's own when requests are built. Whether the layout is vertical
 * decides which video view or control gets speed, subtitle and collect-state updates.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.content.ClipboardManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.d;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Share;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.AlbumListCache;
import com.lorvevia.ergedd.util.AppUtils;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.JsonUtil;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.ShareHelper;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipController;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 视频播放
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Shared by every instance. When set, its id wins over the video's album id in collection,
     * favorite and share requests, and its name feeds share links.
     */
    public static Album currentAlbum;
    public static int enterCount = 0;
    public static boolean isShowing = false;
    public TextView titleText;
    public View controlLayout;
    public View cacheButton;
    public LinearLayout hEmptyLayout;
    public ImageView coverImage;
    public LinearLayout controlBarLayout;
    public SmallAliVideoView smallVideoView;
    public View maskView;
    public TextView currentTimeText;
    public AliVideoView videoView;
    public TextView dismissView;
    public View footerView;
    public LinearLayout functionLayout;
    public RelativeLayout centerLayout;
    public HomeAlbumListAdapter albumAdapter;
    public boolean existThenBack;
    public RelativeLayout albumLayout;
    public LinearLayout bottomControlLayout2;
    public VerticalPlayerFunctionView verticalButtons;
    public TextView tipText;
    public String sourceFrom;
    public ImageView playImage;
    public MarkSeekBar smallSeekBar;
    public ConstraintLayout rootLayout;
    public Video video;
    public LinearLayoutManager layoutManager;
    public View headerView;
    public WebDialog webDialog;
    public RecyclerView songList;
    public VideoPlayerAdapter videoAdapter;
    public RelativeLayout playerContainer;
    public ImageView backIcon;
    public View horizontalDlnaPanel;
    public LinearLayoutManager episodeListLayoutManager;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout guideLayout;
    public final PlaybackController playbackController = new PlaybackController();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mRootHandler = new Handler(Looper.getMainLooper());
    /**
     * 24-hour hours and minutes, so 2:05 in the afternoon formats as "14:05".
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Position of the playing item in the episode list. It is replaced by the clicked position
     * whenever an item is chosen.
     */
    public int currentIndex = 0;
    public int currentProgress = 0;
    public boolean isCacheEnabled = true;
    public boolean isScreenLocked = false;
    public boolean isBackgroundPlay = false;
    public boolean isCompleted3 = false;
    public boolean isCompleted2 = false;
    /**
     * Holds the index that was playing before the last list click, copied from currentIndex just
     * before that field is overwritten.
     */
    public int dlnaCount = 0;
    /**
     * -1 means no speed has been picked. It goes back to -1, with playbackSpeed 1.0, on every
     * episode switch.
     */
    public int selectedSpeedIndex = -1;
    public float playbackSpeed = 1.0f;
    /**
     * Subtitle choice read by selectSubtitleUrl in refinement mode: 1 matches the source named
     * "无字幕", 2 matches "英文" and 3 matches "双语". It resets to 1 on episode switches and in
     * setRefinementEnabled.
     */
    public int defaultSubtitleMode = 1;
    /**
     * Written only by selectSubtitleUrl, and only when a source matches. It is true when the
     * matched source is not the "无字幕" one.
     */
    public boolean hasSubtitle2 = false;
    public boolean directPlayable = true;
    /**
     * Set to true during an episode switch when existThenBack is set or direct play is not
     * allowed.
     */
    public boolean isPendingExit = false;
    /**
     * Computed in initData from the multicast permission. Cast views are built only when it is
     * true.
     */
    public boolean isDlnaAvailable = true;

    /**
     * Finds locally stored report records that match both the video id and the album id. On a
     * database exception the empty list made before the query is returned, so callers get no
     * records instead of an error.
     */
    public final List queryVideoInfo(int videoId, int albumId) {
        List<VideoReportInfo> list = new ArrayList<>();
        try {
            list = LocalDatabaseHelper.getHelper().getVideoInfoDAO().queryBuilder()
                    .where()
                    .eq("video_id", videoId)
                    .and()
                    .eq("album_id", albumId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends an album collection toggle to the server and updates the UI from the reply. The
     * server's liked flag, not any local state, decides whether the collect control ends up
     * selected. Tracking is logged only when a video is present, with targetAlbumId as the event
     * value.
     */
    public final void toggleCollection(int targetAlbumId) {
        Album current = getCurrentAlbum();

        if (video != null) {
            String k2 = String.valueOf(targetAlbumId);

            TrackSdk.onEvent("function_video",
                    "collection",
                    k2,
                    "video_" + video.getId() + "_" + TrackHelper.INSTANCE.formatName(video.getName()),
                    "videoalbum_" + current.getId() + "_" + TrackHelper.INSTANCE.formatName(current.getName()),
                    getOrientationName(),
                    null);
        }
        if (video != null) {
            video.getId();
        }
        // The album id prefers the static currentAlbum, falls back to the video's album id, and
        // stays an empty string when both are null.
        String param3 = "";
        if (currentAlbum != null) {
            param3 = currentAlbum.getId() + "";
        } else if (video != null) {
            param3 = video.getAlbumId() + "";
        }

        Api.collectionService().toggleAlbumCollection(param3, targetAlbumId)
                .enqueue(new BaseApiListener<CollectionStatusData>() {
                    @Override
                    public void onApiSuccess(CollectionStatusData data) {
                        // A null reply is handled like "not liked": the flag and control are
                        // cleared and the cancel toast is shown.
                        if (data != null && data.isLiked()) {
                            VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, true);
                            // In the vertical layout the state goes to the vertical buttons;
                            // otherwise it sets the selected state of the collect view.
                            if (VideoPlayerActivityV5.isVerticalShown(VideoPlayerActivityV5.this)) {
                                VideoPlayerActivityV5.updateVerticalCollectState(VideoPlayerActivityV5.this, true);
                            } else {
                                VideoPlayerActivityV5.getCollectView(VideoPlayerActivityV5.this).setSelected(true);
                            }

                            ToastUtil.show(R.string.collection_success_title);
                        } else {
                            VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                            if (VideoPlayerActivityV5.isVerticalShown(VideoPlayerActivityV5.this)) {
                                VideoPlayerActivityV5.updateVerticalCollectState(VideoPlayerActivityV5.this, false);
                            } else {
                                VideoPlayerActivityV5.getCollectView(VideoPlayerActivityV5.this).setSelected(false);
                            }
                            ToastUtil.show(R.string.collection_cancel);
                        }
                        // Posted after either outcome so other subscribers can reload their
                        // collection data.
                        EventBus.getDefault().post(new CollectionChangedEvent());
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Any exception thrown while showing the error is caught and printed, so
                        // it never escapes the callback.
                        try {
                            ToastUtil.showError(error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both branches reset the subtitle mode to 1. The parameter is unboxed, so it must not be
     * null. Turning refinement on dismisses the guide and applies mode 1. Turning it off cancels
     * the auto-hide timer, then either hides dismissView (vertical) or resets the large view's
     * subtitle and reapplies the stored subtitle language (horizontal).
     */
    public final void setRefinementEnabled(Boolean isChecked) {
        if (isChecked) {
            defaultSubtitleMode = 1;
            dismissGuide();
            selectSubtitleMode(defaultSubtitleMode);
        } else {
            defaultSubtitleMode = 1;

            cancelAutoHideTimer2();
            if (isVerticalLayout()) {
                dismissView.setVisibility(View.GONE);
            } else {
                videoView.resetSubtitle();
                applySubtitle(true);
                currentTimeText.setVisibility(View.GONE);
                switchSubtitle(Preferences.getPreferences(mActivity).getSubtitleLanguage());
            }
        }
        // The UI refresh runs in both cases before the early return, so it happens even when no
        // video is loaded.
        refreshPlayerUi();
        if (video == null) {
            return;
        }
        Album album = getCurrentAlbum();

        String subtitleState = isChecked ? "on" : "off";

        TrackSdk.onEvent("function_video",
                "refinement",
                subtitleState,
                "video_" + video.getId() + "_" + TrackHelper.INSTANCE.formatName(video.getName()),
                "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                getOrientationLabel(),
                ""
        );
    }

    /**
     * Starts from the play info's main URL and replaces it only when subtitle sources exist. In
     * refinement mode the first source whose name matches the current mode wins. For example, mode
     * 2 scans for "英文" and returns that URL with hasSubtitle2 set to true. If nothing matches, the
     * main URL is kept and hasSubtitle2 is left as it was.
     */
    public final String selectSubtitleUrl(PlayInfo currentPlayInfo) {
        String manualUrl = currentPlayInfo.getUrl();
        List<VideoSource> srtSources = currentPlayInfo.getSrt_sources();
        if (srtSources != null && srtSources.size() > 0) {

            boolean subtitleEnabled = Preferences.getPreferences(AppContext.getInstance()).isRefinementMode();

            if (subtitleEnabled) {

                for (int i = 0; i < srtSources.size(); i++) {
                    VideoSource source = srtSources.get(i);
                    if (source != null) {
                        String sourceName = source.getName();
                        if (defaultSubtitleMode == 3 && "双语".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle2 = true;
                            break;
                        } else if (defaultSubtitleMode == 2 && "英文".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle2 = true;
                            break;
                        } else if (defaultSubtitleMode == 1 && "无字幕".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle2 = false;
                            break;
                        }
                    }
                }
            } else {

                // Outside refinement mode, the language stored in preferences decides the choice.
                String storedLangCode = Preferences.getPreferences(mActivity).getSubtitleLanguage();

                // The first source is the default. A source whose name equals the stored language
                // replaces it.
                manualUrl = srtSources.get(0).getUrl();

                if (!TextUtils.isEmpty(storedLangCode)) {
                    for (int i = 0; i < srtSources.size(); i++) {
                        VideoSource source = srtSources.get(i);
                        if (source != null) {
                            String sourceName = source.getName();
                            if (storedLangCode.equals(sourceName)) {
                                manualUrl = source.getUrl();
                                hasSubtitle2 = !(("无字幕").equals(sourceName) || ("无字幕").equals(sourceName));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return manualUrl;
    }

    /**
     * isCollected describes the current state, so true removes the favorite and false adds it. The
     * tracking value is "0_" for removal or "1_" for adding, followed by 1 for vertical and 0
     * otherwise; adding in vertical layout logs "1_1". On success the word dialog's collect state
     * is updated only if the dialog exists. On failure only an error toast is shown.
     */
    public final void updateCollectStatus(boolean isCollected, String from, int selectAlbumId) {
        // Video id for the add request, or an empty string when no video is loaded.
        String param3 = "";
        if (video != null) {
            param3 = video.getId() + "";
        }
        // Album id, taken in the same order as elsewhere: static currentAlbum first, then the
        // video's album id, else empty.
        String param4 = "";
        if (currentAlbum != null) {
            param4 = currentAlbum.getId() + "";
        } else if (video != null) {
            param4 = video.getAlbumId() + "";
        }
        if (isCollected) {
            Album album = getCurrentAlbum();

            if (video != null) {
                String k1 = "0_" + (isVerticalLayout() ? 1 : 0);
                TrackSdk.onEvent("function_video",
                        "vcard.video.collect.click",
                        k1,
                        "video_" + video.getId() + "_" + TrackHelper.INSTANCE.formatName(video.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        from,
                        null);
            }
            List<Integer> list = new ArrayList<>();
            list.add(selectAlbumId);
            // The delete request body is JSON of a DeleteContentData whose only key is
            // selectAlbumId.
            DeleteContentData requestData = new DeleteContentData();
            requestData.setKeys(list);
            String body = JsonUtil.toJson(requestData);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);

            Api.userService().deleteFavoriteVideos(requestBody).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer data) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).updateCollectState(false);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        ToastUtil.showError(error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {

            Album album = getCurrentAlbum();

            if (video != null) {
                String k1 = "1_" + (isVerticalLayout() ? 1 : 0);
                TrackSdk.onEvent("function_video",
                        "vcard.video.collect.click",
                        k1,
                        "video_" + video.getId() + "_" + TrackHelper.INSTANCE.formatName(video.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        from, null);
            }
            // The add request passes the album id, then the video id, a zero long and the source
            // label.
            Api.userService().addFavoriteVideo(param4, param3, 0L, from).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer data) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).updateCollectState(true);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        ToastUtil.showError(error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the clicked item is the video already playing. If reading the item throws
     * (for example, a position outside the list or an item that is not a Video), the exception is
     * printed and the method returns. Items marked as fake data are also ignored.
     */
    public final void onEpisodeClick(PlayerEpisodesAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.log("VideoPlayerActivityV5", "video.vertical.list.click");
        Utility.preventDoubleClick(view);
        Video video;
        try {
            video = (Video) adapter.items.get(position);
            if (video != null) {
                Video currentVideo = VideoPlayerActivityV5.this.video;
                if (video.equals(currentVideo)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (video.isFakeData()) return;

        // The outgoing video is finished while currentIndex still points at it, before any index
        // fields change.
        finishCurrentVideo();
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (verticalButtons != null) {
            verticalButtons.setSelectedSpeedIndex(-1);
            verticalButtons.refresh();
        }
        defaultSubtitleMode = 1;
        isCompleted2 = true;
        isCompleted3 = true;
        // If the control layout is showing, background play is cleared, the layout hidden and the
        // player stopped before the new episode starts.
        if (controlLayout.getVisibility() == View.VISIBLE) {
            isBackgroundPlay = false;
            controlLayout.setVisibility(View.GONE);
            stopPlayer();
        }
        // When existThenBack is set or direct play is not allowed, the exit is marked pending and
        // the cast manager gets a state change.
        if (existThenBack || !directPlayable) {
            isPendingExit = true;
            LetsViewManager.getInstance(AppContext.getInstance()).changeState(3);
        }
        // The old index is saved before it is overwritten. Switching from item 2 to item 5 leaves
        // dlnaCount at 2 and currentIndex at 5.
        dlnaCount = currentIndex;
        currentIndex = position;
        episodesLayoutManager = manager;
        adapter.setSelectedIndex(currentIndex);
        // Only this click path zeroes the stored progress and the small seek bar; onListItemClick
        // leaves them as they are.
        if (existThenBack || !directPlayable) {
            // 集切换时清零进度
            currentProgress = 0;
            smallSeekBar.setProgress(0);
            LetsViewManager.getInstance(AppContext.getInstance()).changeState(3);
        }
        // Player-create tracking is logged before playback starts for the new index.
        trackPlayerCreate();
        startPlayback();
    }

    /**
     * Everything runs inside one try that swallows exceptions. If any step fails, such as a
     * missing video or clipboard, nothing is copied and no toast is shown. The album name is empty
     * whenever currentAlbum is null, even when the id came from the video.
     */
    public final void copyShareLink() {
        try {
            final String orientationLabel = getOrientationLabel();
            TrackSdk.onEvent("share", "share.dialog.click", "", "copy", "video", orientationLabel, null);

            int realAlbumId = 0;
            if (currentAlbum != null) {
                realAlbumId = currentAlbum.getId();
            } else if (video != null) {
                realAlbumId = video.getAlbumId();
            }

            Object realAlbumName = currentAlbum != null ? currentAlbum.getName() : "";
            Share share = video.getShare((String) realAlbumName, realAlbumId);
            // "clipboard" is the string value of Context.CLIPBOARD_SERVICE.
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService("clipboard");
            clipboard.setText(share.getUrl());
            ToastUtils.C("链接已复制");
        } catch (Exception ignored) {
        }

    }

    /**
     * Hides both the status bar and the navigation bar and lets content draw under them.
     * initStatusBar, by contrast, fits the system windows and hides only the navigation bar.
     */
    public final void setFullScreenBar() {
        ImmersionBar.with(VideoPlayerActivityV5.this)
                .fitsSystemWindows(false)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    /**
     * Stores the index and value so later switches and the vertical buttons see the current
     * choice, then applies the speed to the video view that matches the layout. The toast joins
     * the label with the speed suffix, so a label of "1.5" shows "1.5" followed by the tripe_speed
     * text. Tracking is skipped when no video is loaded.
     */
    public final void setPlaybackSpeed(int speedIndex, float speedValue, String speedLabel) {
        selectedSpeedIndex = speedIndex;
        playbackSpeed = speedValue;
        if (isVerticalLayout()) {
            smallVideoView.setSpeed(speedValue);
        } else {
            videoView.setSpeed(speedValue);
        }
        if (verticalButtons != null) {
            verticalButtons.setSelectedSpeedIndex(speedIndex);
        }
        ToastUtil.show(speedLabel + getString(R.string.tripe_speed));
        if (video == null) {
            return;
        }
        Album album = getCurrentAlbum();
        String param3 = speedLabel;
        TrackSdk.onEvent("function_video", "speed", param3, "video_" + video.getId() + "_" + TrackHelper.INSTANCE.formatName(video.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()), getOrientationLabel(), null);
    }

    /**
     * Records "video_login" as the login source and sets the free VIP controller's source and page
     * key before checking the login type. A failed check opens phone number verification and a
     * successful one opens ELoginActivity. dlnaNotice only decides whether the warning toast
     * appears, and it applies the same way in both cases.
     */
    public final void requireLogin(boolean dlnaNotice) {
        TrackHelper.INSTANCE.setLoginFrom("video_login");
        FreeVipController.Companion contr = FreeVipController.Companion;
        contr.setSource("video");
        contr.setPageKey(getAlbumTrackKey());

        LoginHelper.checkLoginType(new LoginHelper.Callback() {

            @Override
            public void onFailed(String error) {
                if (dlnaNotice) {
                    ToastUtil.show(R.string.collection_login_warn);
                }
                PhoneNumberVerifyActivity.start(VideoPlayerActivityV5.this, 0, 0, true);
            }

            @Override
            public void onSuccess() {
                if (dlnaNotice) {
                    ToastUtil.show(R.string.collection_login_warn);
                }
                ELoginActivity.start(VideoPlayerActivityV5.this, 0, 0, true);
            }

        });
    }

    /**
     * Sets up the list, adapter and click listeners before episodes load, so loaded items have a
     * target. Orientation 0 is LinearLayoutManager.HORIZONTAL. The adapter gets the static
     * currentAlbum. Cast views are built only when the multicast permission is granted. After that
     * the episodes load and the show and player-create events are logged.
     */
    public final void initData() {
        episodeListLayoutManager = new LinearLayoutManager(mActivity, 0, false);
        songList.setLayoutManager(episodeListLayoutManager);
        videoAdapter = new VideoPlayerAdapter(mActivity);
        videoAdapter.setAlbum(currentAlbum);
        songList.setAdapter(videoAdapter);

        loadPlayMode();
        initClickListeners();
        d.c(mActivity).b();
        Preferences preference = Preferences.getPreferences(AppContext.getInstance());
        isCacheEnabled = preference.isCacheEnabled();

        isDlnaAvailable = AppUtils.checkPermissions(this, "android.permission.CHANGE_WIFI_MULTICAST_STATE");
        if (isDlnaAvailable) {
            initDlnaViews();
        }
        loadEpisodes();
        reportPlayerShow(getOrientationName());
        trackPlayerCreate();
    }

    /**
     * White status and navigation bars with light status-bar font. Content fits the system windows
     * and only the navigation bar is hidden.
     */
    public final void initStatusBar() {
        ImmersionBar.with(VideoPlayerActivityV5.this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.white)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * Same flow as onEpisodeClick, with three differences: it reads from the VideoPlayerAdapter,
     * it hides horizontalDlnaPanel instead of the control layout, and it stores the manager in
     * layoutManager. Playback progress and the small seek bar are not reset here.
     */
    public final void onListItemClick(VideoPlayerAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.log("VideoPlayerActivityV5", "video.list.click");
        Utility.preventDoubleClick(view);
        Video video;
        try {
            video = (Video) adapter.getItems().get(position);
            if (video != null) {
                Video currentVideo = VideoPlayerActivityV5.this.video;
                if (video.equals(currentVideo)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (video.isFakeData()) return;

        finishCurrentVideo();
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (verticalButtons != null) {
            verticalButtons.setSelectedSpeedIndex(-1);
            verticalButtons.refresh();
        }
        defaultSubtitleMode = 1;
        isCompleted2 = true;
        isCompleted3 = true;
        if (horizontalDlnaPanel.getVisibility() == View.VISIBLE) {
            isBackgroundPlay = false;
            horizontalDlnaPanel.setVisibility(View.GONE);
            stopPlayer();
        }
        if (existThenBack || !directPlayable) {
            isPendingExit = true;
            LetsViewManager.getInstance(AppContext.getInstance()).changeState(3);
        }
        dlnaCount = currentIndex;
        currentIndex = position;
        layoutManager = manager;
        adapter.setSelectedIndex(currentIndex);
        if (existThenBack || !directPlayable) {
            LetsViewManager.getInstance(AppContext.getInstance()).changeState(3);
        }
        trackPlayerCreate();
        startPlayback();
    }

    /**
     * The share click is tracked before the network check, so an offline tap is still counted.
     * Offline, a toast is shown and nothing is shared. getShare is called on video directly, so a
     * video must be loaded when this runs online.
     */
    public final void shareVideo(boolean shareToMoments) {
        String orientationLabel = getOrientationLabel();
        TrackSdk.onEvent("share", "share.dialog.click", "", shareToMoments ? "moment" : "wechat", "video",
                orientationLabel, null);
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtils.C(mActivity.getString(R.string.net_work_share_button_error_title));
            return;
        }
        int realAlbumId = 0;
        if (currentAlbum != null) {
            realAlbumId = currentAlbum.getId();
        } else if (video != null) {
            realAlbumId = video.getAlbumId();
        }

        // The album name falls back to an empty string while the id may still come from the video.
        String realAlbumName = VideoPlayerActivityV5.currentAlbum != null ? VideoPlayerActivityV5.currentAlbum.getName() : "";
        Share share = video.getShare(realAlbumName, realAlbumId);
        ShareHelper.getInstance(mActivity).shareToWeChat(share, shareToMoments);
    }

    /**
     * Shows the cached album list only when it is non-null and non-empty. The adapter gets the
     * data, the center layout becomes visible, and the album, bottom control, empty, cache and
     * vertical button views are hidden. With no cached albums, no view changes.
     */
    public final void refreshAlbumList() {
        int currentProfileCount = ConfigUtils.INSTANCE.getInt("vc_scp_albums", -1);
        if (User.isVip() && currentProfileCount != -1) {
            long vip_login_scp_album = ConfigUtils.INSTANCE.getInt("vc_scp_albums", -1);
            long vip_login_play_count = Preferences.getPreferences(mActivity).getVipPlayCount();
            int compareResult = Long.compare(vip_login_scp_album, vip_login_play_count);
        }
        Preferences preference = Preferences.getPreferences(AppContext.getInstance());
        preference.getAlbumSetting();

        List list = AlbumListCache.getInstance().albums;

        if (list != null && list.size() > 0) {
            albumAdapter.setData(list);
            albumLayout.setVisibility(View.GONE);
            bottomControlLayout2.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            hEmptyLayout.setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
            verticalButtons.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is shown on backIcon. True shows the cancel-collection drawable and false shows the
     * plain collection drawable.
     */
    public final void setCollectionIcon(boolean isCollected) {
        if (isCollected) {
            backIcon.setImageResource(R.drawable.ic_video_player_collection_cancel);
        } else {
            backIcon.setImageResource(R.drawable.ic_video_player_collection);
        }
    }
}
