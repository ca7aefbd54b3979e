/*
 * Drives a video player screen that plays an album's videos in a vertical small view or a
 * landscape full view, and can hand playback to a remote device through LetsViewManager. Playback
 * moves forward through resetPlayback. In precision learning it repeats the current video with the
 * next subtitle mode. Otherwise it calls playVideo, which picks an adjacent video, checks the rest
 * and play-time limits, and loads it. Album, video list, index and connection state sit in static
 * fields, so they outlive any one instance. Subtitles flow from loadSubtitles to setSubtitle and
 * the download helper. Play time builds up in cardHolder and is sent by reportPlayDuration.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.OnSingleClickListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.util.CacheUtil;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.NetworkUtil;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with ARouter under this path, so other screens can open the player by route instead
 * of by class.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static, so a value set by whoever opens the screen is visible here; loadAlbum fetches from
     * the API only when this is above zero.
     */
    public static int albumId;
    public static Album currentAlbum;
    public static ArrayList albumVideos = new ArrayList<>();
    public static int albumIndex = 0;
    public static boolean autoPlayEnabled = false;
    public static boolean isCollectionDisabled = false;
    /**
     * Static connection flag; playVideo leaves the player instead of advancing when this is true
     * and playMode is not 1.
     */
    public static boolean dlnaConnected = false;
    public TextView switchDeviceVerticalView;
    public TextView quitDlnaVerticalView;
    public View dlnaContainerVertical;
    public View backPlayLayout;
    public LinearLayout bottomControlsLayout;
    public LinearLayout moreLayout;
    public SmallAliVideoView smallVideoView;
    public TextView currentTimeText;
    public AliVideoView videoView;
    public TextView dismissView;
    public View controlsView;
    public LinearLayout playAndPauseLayout;
    public LinearLayout nextLayout;
    public LinearLayout toolLayout;
    /**
     * When true, the play button drives the remote device instead of the local view, and
     * toggleAudioLock refuses with a "quit" toast.
     */
    public boolean exitRequested;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButtonSmall;
    public String currentSentence;
    public ImageView pauseImage;
    public PlayerDialog dlnaDialog2;
    public PlayInfo playInfo;
    public Video currentVideo;
    public LinearLayoutManager layoutManager;
    public Subtitle currentSubtitle;
    public boolean isDownloadable;
    public CountDownTimer hideTimer;
    public boolean isCardShowing;
    public CountDownTimer bufferTimer;
    public CountDownTimer autoHideTimer;
    /**
     * Start point in milliseconds, compared against cardHolder's played time and reported,
     * truncated to seconds, as pos1.
     */
    public long bufferStart;
    public LinearLayout rightPanel;
    public LinearLayout castPanel;
    public boolean isAutoPlayPending;
    public WebDialog webDialog;
    public ImageView backgroundImage;
    public ProgressBar loadingProgress;
    public LinearLayout dlnaBar;
    public ProgressBar bufferProgress;
    public RelativeLayout topBar2;
    public TextView currentDeviceView;
    public ImageView coverImage;
    public TextView switchDeviceView;
    public View horizontalDlnaPanel;
    public TextView quitDlnaView;
    public LinearLayout dlnaBarVertical;
    public TextView currentDeviceVerticalView;
    /**
     * Accumulates played time for the current video; reportPlayDuration pauses it, reads it and
     * then resets it.
     */
    public final PlaybackController cardHolder = new PlaybackController();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Zero-based; reported to tracking as a one-based list_pos, so index 0 is sent as "1".
     */
    public int currentIndex = 0;
    /**
     * Only 0 or 1 after loadPlayMode, which rewrites any other stored value to 0.
     */
    public int playMode = 0;
    /**
     * Posted by showControls 5000 ms later; each showControls call removes and reposts it, so only
     * the latest schedule fires.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            VideoPlayerActivityV5.getOverlayView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
        }
    };
    /**
     * Counts recursive retries in playVideo; once it reaches 5, a further miss shows error -10005
     * instead of retrying.
     */
    public int retryCount = 0;
    /**
     * Holds a bitrate label for streamed videos, but playLocalVideo stores the video's local file
     * path here.
     */
    public String currentBitrate = "N/A";
    public boolean isCacheEnabled = true;
    public boolean isPausedByUser = false;
    public boolean applySubtitleOnLoad = false;
    public int playCount = 0;
    public boolean isCardTriggered = false;
    public boolean isCompleted = false;
    public boolean hasPendingSeek = false;
    /**
     * When set, reportPlayDuration uses dlnaCount + 1 as list_pos instead of currentIndex + 1;
     * both are cleared after a report.
     */
    public boolean isCompleted3 = false;
    public int dlnaCount = 0;
    /**
     * -1 means no speed selected; playVideo restores this and a 1.0 speed before each new video.
     */
    public int selectedSpeedIndex = -1;
    public float playbackSpeed = 1.0f;
    public boolean hasBilingualSubtitle = false;
    /**
     * Subtitle mode 1 to 3 for precision learning; resetPlayback raises it to repeat a video and
     * drops it back to 1 when moving on.
     */
    public int defaultSubtitleMode = 1;

    /**
     * Sets up the remote-play manager and its views. castPanel is not looked up here, so it must
     * already be bound before this runs, or the listener call fails.
     */
    public final void initDlnaViews() {
        // Any exception from the manager is swallowed, so the view binding below still runs when
        // remote play is unavailable.
        try {
            LetsViewManager.init();
            LetsViewManager.getInstance(AppContext.getContext());
        } catch (Exception e) {
        }
        // Builds the stop dialog up front with an empty message so later handlers have an instance
        // to use.
        showDlnaDialog("");
        // The vertical controls exist only in the vertical layout; the horizontal bar below is
        // bound in both layouts.
        if (isVerticalLayout()) {
            dlnaBarVertical = (LinearLayout) findViewById(R.id.ll_dlna_container_vertical);
            currentDeviceVerticalView = (TextView) findViewById(R.id.tv_cur_device_vertical);
            switchDeviceVerticalView = (TextView) findViewById(R.id.tv_switch_device_vertical);
            switchDeviceVerticalView.setOnClickListener(view -> onSwitchDeviceVerticalClick(view));
            quitDlnaVerticalView = (TextView) findViewById(R.id.tv_quit_dlna_vertical);
            quitDlnaVerticalView.setOnClickListener(view -> onQuitDlnaVerticalClick(view));
        }
        dlnaBar = (LinearLayout) findViewById(R.id.ll_dlna_container);
        currentDeviceView = (TextView) findViewById(R.id.tv_cur_device);
        switchDeviceView = (TextView) findViewById(R.id.tv_switch_device);
        quitDlnaView = (TextView) findViewById(R.id.tv_quit_dlna);
        castPanel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                VideoPlayerActivityV5.onCastClick(VideoPlayerActivityV5.this);
            }
        });
        switchDeviceView.setOnClickListener(view -> onSwitchDeviceClick(view));
        quitDlnaView.setOnClickListener(view -> onQuitDlnaClick(view));
    }

    /**
     * Appends the code in parentheses to the message, e.g. code -10005 gives "<message> (-10005)",
     * then leaves the player.
     */
    public final void showVideoError(int code) {
        ToastUtil.showMessage(getString(R.string.video_error_hint_message) + " (" + code + ")");
        exitPlayer();
    }

    public final void updatePlaybackControls() {
        backPlayLayout.setVisibility(View.VISIBLE);
        // Bottom controls are hidden whenever isFlagEnabled is true or the static
        // collection-disabled flag is set; the other panels are always shown.
        if (isFlagEnabled() || isCollectionDisabled) {
            bottomControlsLayout.setVisibility(View.GONE);
        } else {
            bottomControlsLayout.setVisibility(View.VISIBLE);
        }
        castPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        refreshControlsState();
    }

    /**
     * Remote mode is handled first and returns early, so the local views are never touched while
     * connected.
     */
    public void togglePlayPause() {
        Album album = getCurrentAlbum();
        if (exitRequested) {
            // Play state 2 from the manager leads to sendPlayToDevice; any other state stops
            // casting. The event label is "play" or "pause" to match.
            if (LetsViewManager.getInstance(AppContext.getContext()).getPlayState() == 2) {
                sendPlayToDevice(null, true);
                // album is read before this check, but tracking is skipped entirely when no video
                // is set.
                if (currentVideo == null) {
                    return;
                }
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            } else {
                stopCasting();
                if (currentVideo == null) {
                    return;
                }
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
            return;
        }
        // Pausing also cancels the control timer and starting schedules the auto-play timer, so
        // the icon swap and the timers stay in step with the local view.
        if (smallVideoView.isPlaying()) {
            LogUtil.debug("VideoPlayerActivityV5", "pause.click");
            cancelControlTimer();
            smallVideoView.pause();
            playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
            pauseImage.setImageResource(R.drawable.player_play_vertical_background);
            if (currentVideo != null) {
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
        } else {
            startAutoPlayTimer();
            LogUtil.debug("VideoPlayerActivityV5", "play.click");
            smallVideoView.start();
            playButtonSmall.setImageResource(R.drawable.player_pause_vertical_small);
            pauseImage.setImageResource(R.drawable.player_pause_vertical_background);
            if (currentVideo != null) {
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
        }
    }

    /**
     * Sends the watched time for the current video to tracking, then clears the counter for the
     * next video.
     */
    public final void reportPlayDuration() {
        try {
            // Stops the counter first, so the time read below does not keep growing between the
            // reads.
            if (cardHolder.isRunning()) {
                cardHolder.pause();
            }

            // A start within 500 ms of the played time is snapped to it. For example, played
            // 12,300 ms and start 12,000 ms differ by 300, so the start becomes 12,300 and both
            // report 12 s.
            if (Math.abs(cardHolder.getPlayedTime() - bufferStart) < 500L) {
                bufferStart = cardHolder.getPlayedTime();
            }

            int pos2 = (int) (cardHolder.getPlayedTime() / 1000L);
            int pos1 = (int) (bufferStart / 1000L);
            // Under one second played, this returns from inside the try. Nothing is reported, and
            // neither cardHolder nor the two flags at the end are reset.
            if (pos2 == 0) {
                return;
            }
            reportVideoPlayRecord(pos2, pos1, currentVideo.getDuration());

            Album album = getCurrentAlbum();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            String pageType = trackHelper.getPageType();
            String pageSource = trackHelper.getPageSource();

            if (currentVideo != null) {
                Map map = new HashMap();
                map.put("total_time", "" + currentVideo.getDuration());
                // The same map goes with both events: total duration plus a one-based list
                // position.
                map.put("list_pos", isCompleted3 ?
                        ((dlnaCount + 1) + "") : (currentIndex + 1) + "");
                // videoplaydur1 carries the start second pos1, and videoplaydur2 carries the
                // played second pos2.
                TrackSdk.onEvent("duration", "videoplaydur1",
                        "album_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "" + pos1,
                        map);

                TrackSdk.onEvent("duration", "videoplaydur2",
                        "album_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "" + pos2,
                        map);
                TrackSdk.onContentEvent(
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        pos1,
                        "",
                        null
                );
                reportPlayTime(pos2);
            }
            cardHolder.reset();
        } catch (Exception e) {
        }
        isCompleted3 = false;
        dlnaCount = 0;
    }

    /**
     * Uses the static album id to choose between a network fetch and local initData. The fetch
     * callback runs later, not before this returns.
     */
    public final void loadAlbum() {
        if (albumId > 0) {
            Api.getInstance().getAlbum(albumId).enqueue(new BaseApiListener() {
                @Override
                public void onApiSuccess(Object data) {
                    onAlbumLoaded((Album) data);
                }

                public void onAlbumLoaded(Album album) {
                    // The fetched album is stored in the static field before performStart, so code
                    // reached from performStart sees it.
                    if (album != null) {
                        VideoPlayerActivityV5.currentAlbum = album;
                        VideoPlayerActivityV5.performStart(VideoPlayerActivityV5.this);
                    } else {
                        // A successful response without an album and a failed request call
                        // applySpeed with different codes, -10002 and -10003.
                        VideoPlayerActivityV5.applySpeed(VideoPlayerActivityV5.this, -10002);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage e) {
                    VideoPlayerActivityV5.applySpeed(VideoPlayerActivityV5.this, -10003);
                }
            });
        } else {
            initData();
        }
    }

    /**
     * Local playback: playInfo is cleared, the video is marked downloadable, and caching is turned
     * off because the source is already a file.
     */
    public final void playLocalVideo(Video video) {
        playInfo = null;
        isDownloadable = true;
        // The local path is kept in currentBitrate and passed to applySubtitle as the source.
        currentBitrate = video.getLocalPath();
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
        }
        videoView.setCacheEnable(false);
        videoView.setSubBgUrl(video.getSubTitleBgUrl());

        applySubtitle(video.getName(), currentBitrate, false);
    }

    /**
     * Mode 1 switches to the "无字幕" subtitle and clears the landscape view. Modes 2 and 3 turn
     * subtitles on and switch to "英文" or "双语". Any other value keeps the first intro text and
     * switches nothing, but still shows the hint.
     */
    public final void selectSubtitleMode(int subtitleMode) {
        String subtitleIntro = getString(R.string.precision_learning_first);
        switch (subtitleMode) {
            case 1:
                subtitleIntro = getString(R.string.precision_learning_first);
                if (!isVerticalLayout()) {
                    videoView.clearSubtitle();
                }
                switchSubtitle("无字幕");
                break;
            case 2:
                subtitleIntro = getString(R.string.precision_learning_second);
                setSubtitle(true);
                switchSubtitle("英文");
                break;
            case 3:
                subtitleIntro = getString(R.string.precision_learning_third);
                setSubtitle(true);
                switchSubtitle("双语");
                break;
        }
        // The hint goes to dismissView in the vertical layout and to currentTimeText in landscape;
        // startHintHideTimer is then armed.
        if (isVerticalLayout()) {
            dismissView.setText(subtitleIntro);
            dismissView.setVisibility(View.VISIBLE);
        } else {
            currentTimeText.setText(subtitleIntro);
            currentTimeText.setVisibility(View.VISIBLE);
        }
        startHintHideTimer();
    }

    /**
     * Audio lock needs local playback to be running; the fast-click guard and the showing flag
     * keep repeated taps from opening it twice.
     */
    public void toggleAudioLock() {
        if (Utility.isFastClick(mActivity)) return;
        if (isCardShowing) {
            return;
        }
        if (exitRequested) {
            ToastUtil.show(R.string.please_quit_dlna);
        } else {
            if (isVerticalLayout()) {
                // If the video is not playing, the flag stays false and a toast asks the user to
                // start it. The lock event is still tracked as long as a video is set.
                if (!smallVideoView.isPlaying()) {
                    isCardShowing = false;
                    ToastUtil.show(R.string.please_let_video_play);
                } else {
                    isCardShowing = true;
                    showControls3();
                    if (functionView != null) {
                        // Only the vertical layout tells the function view about background play;
                        // landscape hides the word card instead.
                        functionView.setBackgroundPlayVideo(true);
                    }
                }
                if (currentVideo == null) {
                    return;
                }
                Album album = getCurrentAlbum();
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "toaudio", "lock",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        getOrientationName(),
                        null);
            } else {
                if (!videoView.isPlaying()) {
                    isCardShowing = false;
                    ToastUtil.show(R.string.please_let_video_play);
                } else {
                    isCardShowing = true;
                    hideWordCard();
                    showControls3();
                }
                if (currentVideo == null) {
                    return;
                }
                Album album = getCurrentAlbum();
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "toaudio", "lock",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        getOrientationName(),
                        null);
            }
        }
    }

    /**
     * The field is set to null after cancel, so repeated calls and later null checks do nothing.
     */
    public final void cancelNextVideoTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Skipped once the activity is destroyed. Otherwise each call replaces the stored dialog with
     * a new one carrying this message.
     */
    public final void showDlnaDialog(String msg) {
        if (Utility.isActivityDestroyed(mActivity))
            return;
        dlnaDialog2 = new PlayerDialog(mActivity, msg);
        dlnaDialog2.setOkClickListener(v -> onDlnaStopClick(v));
    }

    /**
     * Moves to the previous or next video. forward picks the direction for findAdjacentVideo.
     */
    public final void playVideo(boolean forward) {
        onCaptionRepeatClick();
        // While connected to a device, and with playMode other than 1, the player exits instead of
        // advancing.
        if (playMode != 1 && dlnaConnected) {
            exitPlayer();
            return;
        }
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            functionView.dismissSubtitlePopup();
        }
        // Player and static playback state are reset before the next video is chosen, so a failed
        // pick still leaves them cleared.
        resetPlayer();
        resetPlaybackStatics();

        currentVideo = findAdjacentVideo(forward, true, true);
        // A missing or fake entry triggers a recursive retry that repeats all the resets above.
        // Starting from 0, five misses raise the count to 5, and the sixth miss shows -10005.
        if (null == currentVideo || currentVideo.isFakeData()) {
            // Retry a limited number of times when no playable video is found
            if (retryCount < 5) {
                retryCount++;
                playVideo(forward);
            } else {
                showVideoError(-10005);
            }
            return;
        }
        // The rest and play-time checks run after currentVideo has been updated. The rest screen
        // opens in mode 2 for rest time and mode 1 for used-up play time, and the video is not
        // loaded.
        if (Utility.isRestTimeEnabled(mActivity) && Utility.isInRestTime(mActivity)) {
            RestActivity.start(mActivity, 2);
            return;
        }
        if (Utility.isPlayTimeUp()) {
            RestActivity.start(mActivity, 1);
            return;
        }

        if (null != currentVideo) {
            loadVideo(currentVideo);
        } else {
            showVideoError(-10006);
        }
    }

    /**
     * The parent container is shown as well, since the progress bar alone would stay hidden inside
     * a hidden parent.
     */
    public final void showLoading() {
        if (isVerticalLayout()) {
            bufferProgress.setVisibility(View.VISIBLE);
            ((View) bufferProgress.getParent()).setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            ((View) loadingProgress.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a video is done. It clears the per-video flags, records creation and collection,
     * then repeats or advances.
     */
    public final void resetPlayback() {
        playCount = 0;
        isDownloadable = false;
        hasPendingSeek = false;
        isAutoPlayPending = false;
        trackPlayerCreate();
        addCollection();
        // In precision learning mode the same video is repeated with the next subtitle mode
        if (Preferences.getInstance(AppContext.getContext()).isPrecisionLearningEnabled() && defaultSubtitleMode < 3 && hasBilingualSubtitle) {
            defaultSubtitleMode++;
            repeatCurrentVideo();
        } else {
            defaultSubtitleMode = 1;
            playVideo(true);
        }
    }

    public final void cancelPendingMessages() {
        // Removes only messages with what code 0; posted runnables and other codes stay queued.
        networkCheckHandler.removeMessages(0);
    }

    /**
     * Normalises the stored mode. 0 and 1 are kept; 2 or any other value becomes 0 and is written
     * back, so the next read returns the same value.
     */
    public final void loadPlayMode() {
        playMode = Preferences.getInstance(mActivity).getPlayMode();
        switch (playMode) {
            case 0:
            case 1:
                break;
            case 2:
                playMode = 0;
                Preferences.getInstance(mActivity).setPlayMode(0);
                break;
            default:
                playMode = 0;
                Preferences.getInstance(mActivity).setPlayMode(0);
                break;
        }
    }

    public final void playUrl(String bitrate, String video_link) {
        currentBitrate = bitrate;
        if (isVerticalLayout()) {
            // Caching needs both the instance flag and the global CacheUtil switch. Only the view
            // for the current layout is set before the URL is handed on.
            smallVideoView.setCacheEnable(isCacheEnabled && !CacheUtil.isCacheDisabled());
        } else {
            videoView.setCacheEnable(isCacheEnabled && !CacheUtil.isCacheDisabled());
        }
        loadSubtitleUrl(video_link, currentBitrate);
    }

    /**
     * Does nothing without a chosen subtitle. showToast false first clears the old subtitle from
     * the landscape view.
     */
    public final void setSubtitle(boolean showToast) {
        if (currentSubtitle == null)
            return;

        LogUtil.debug("subtile", "setSubtitle " + currentSubtitle.getName() + " " + showToast);
        if (!showToast) {
            videoView.clearSubtitle();
        }

        // The preference is saved, and the download started, only when shouldShowSubtitle allows
        // it.
        if (!shouldShowSubtitle()) {
            return;
        }

        Preferences.getInstance(this).setSubtitleShow(true);

        // The download is asynchronous; the callback gets showToast so onSubtitleLoaded can act on
        // the same choice.
        SubtitleDownloadUtil.INSTANCE.download(currentSubtitle, (subtitle, content) -> onSubtitleLoaded(VideoPlayerActivityV5.this, showToast, (Subtitle) subtitle, (String) content));
    }

    /**
     * Hides the panel for the current layout, then stops the player and calls resetPlayback, which
     * repeats or advances.
     */
    public final void hideDlnaPanel() {
        isCardTriggered = false;
        if (isVerticalLayout()) {
            dlnaContainerVertical.setVisibility(View.GONE);
        } else {
            horizontalDlnaPanel.setVisibility(View.GONE);
        }
        stopPlayer();
        resetPlayback();
    }

    public final void cancelAutoHideTimer() {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    /**
     * Chooses currentSubtitle from the video's downloaded list, then loads it and refreshes the
     * controls.
     */
    public final void loadSubtitles() {
        isPausedByUser = true;
        List<Subtitle> subtitles = SubtitleDownloadUtil.INSTANCE.getSubtitles(currentVideo != null ? currentVideo.getId() : 0);
        // An empty or null list removes the active subtitle but continues with an empty list, so
        // currentSubtitle keeps whatever it held before.
        if (subtitles == null || subtitles.size() == 0) {
            subtitles = new ArrayList<>();
            removeSubtitle();
        }
        // Precision modes 2 and 3 pick the entry named exactly "英文" or "双语". If none matches,
        // currentSubtitle is left unchanged.
        if (Preferences.getInstance(AppContext.getContext()).isPrecisionLearningEnabled() && defaultSubtitleMode > 1 && defaultSubtitleMode <= 3) {
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                if (subtitle != null) {
                    String name = subtitle.getName();
                    if (defaultSubtitleMode == 2 && "英文".equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    } else if (defaultSubtitleMode == 3 && "双语".equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    }

                }
            }

        } else {
            // Otherwise the first non-null entry becomes the default only if nothing is chosen
            // yet, and an exact match on the preferred source name overrides it. For list [A, B]
            // with preferred B and none chosen, A is taken first and then replaced by B.
            String subtitleSource = findSourceName(playInfo != null ? playInfo.getSrt_sources() : null, Preferences.getInstance(this).getSubtitleLanguage());
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                if (subtitle != null) {
                    if (currentSubtitle == null) {
                        currentSubtitle = subtitle;
                    }
                    String name = subtitle.getName();
                    if (!TextUtils.isEmpty(subtitleSource) && subtitleSource.equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    }
                }
            }
        }
        // Applied with showToast false, so the old subtitle is cleared before the new one is set.
        if (applySubtitleOnLoad) {
            setSubtitle(false);
        }
        if (currentSubtitle != null) {
            loadSubtitle(currentSubtitle.getUrl());
        }

        refreshControlsState();
    }

    /**
     * Plays at once on Wi-Fi. On another connection it plays directly when the video is cached or
     * confirmation is off, and otherwise asks for parent confirmation first. With no connection
     * nothing happens.
     */
    public final void playOrPromptVip(String bitrate, String video_url, final int position) {
        if (Utility.isWifiConnected(mActivity)) {
            playUrl(bitrate, video_url);
        } else if (NetworkUtil.isConnected(mActivity)) {
            // Looks up the videos table using position as the id; only a found, cached row counts
            // as local.
            Video dbVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(position);
            boolean isLocal = dbVideo != null && dbVideo.isCached();

            if (Preferences.getInstance(mActivity).isNonWifiConfirmEnabled() && !isLocal) {
                if (Utility.isActivityDestroyed(mActivity)) return;
                // Cleared before the dialog is shown; the confirm callback onSelectSubtitle gets
                // the same bitrate and URL.
                isCompleted = false;
                new UnlockDialog(mActivity,
                        "请确认您是家长",
                        "非 WiFi 播放将产生流量费用！",
                        v -> onSelectSubtitle(bitrate, video_url, v),
                        di -> onDialogDismiss(di),
                        new UnlockDialog.OnUnlockListener() {
                            @Override
                            public void onUnlock() {
                            }

                            @Override
                            public void onShow() {
                                TrackSdk.onEvent(
                                        "function_show",
                                        "calculator.show",
                                        null,
                                        null,
                                        "video_vip_player"
                                );
                            }
                        },
                        "video_vip_player",
                        false);
            } else {
                playUrl(bitrate, video_url);
            }
        }
    }

    /**
     * Each call restarts the 5-second hide countdown and hides the word card so it does not
     * overlap the controls.
     */
    public final void showControls() {
        controlsView.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideControlsRunnable);
        mainHandler.postDelayed(hideControlsRunnable, 5000L);
        hideWordCard();
    }

    /**
     * Cancels bufferTimer and drops the reference, so a later start creates a fresh timer.
     */
    public final void cancelControlTimer() {
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
    }
}
