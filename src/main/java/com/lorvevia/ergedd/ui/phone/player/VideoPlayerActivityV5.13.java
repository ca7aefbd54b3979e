/*
 * Hosts the video player screen with two layouts: a vertical one built on smallVideoView with an
 * episodes list, and a horizontal one built on videoView with a video list. Most methods test
 * isVerticalLayout() to choose which views, adapters and seek bars to drive. Both paths share
 * currentIndex, playMode and currentVideo. findAdjacentVideo and getVideoAt read the active
 * adapter, and the lifecycle callbacks pause, resume and finally release the player, timers,
 * dialogs and cast state. Play mode, album progress and tracking events are written to
 * Preferences, the local database and TrackSdk as the user acts.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.TaskEvent;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.PlaybackEventDispatcher;
import com.lorvevia.ergedd.util.PlaybackTimerManager;
import com.lorvevia.ergedd.util.DisplayHelper;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipController;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.track.TrackSdk;
import java.util.List;

/**
 * The album and index are static, so they are shared by every instance of this screen and outlive
 * it.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static index shared with any code that opens the player; no method in this class reads it.
     */
    public static int albumIndex;
    /**
     * Static album read by onResume for the free-view limit and by saveAlbumProgress; it is left
     * in place after onDestroy.
     */
    public static Album currentAlbum;
    public static boolean isDebugMode = false;

    public RecyclerView.SmoothScroller smoothScroller;
    public ImageView ivLockOverlay;
    public LinearLayout bottomBar;
    public PlaybackEventDispatcher statusBarHelper;
    public SmallAliVideoView smallVideoView;
    public TextView durationText;
    public AliVideoView videoView;
    public RecyclerView episodesRecyclerView;
    public LinearLayout topBar;
    public ImageView aiButton;
    public boolean exitRequested;
    public AliPlayer aliPlayer;
    public ImageView collectImage;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButtonSmall;
    public DlnaDevicesDialog dlnaDialog;
    public String currentSentence;
    public ImageView pauseImage;
    public MarkSeekBar smallSeekBar;
    public MarkSeekBar progressBar;
    public AdPlayerController cacheManager;
    public AccompanyPopup avatarPopup;
    public TextView currentTimeText2;
    public TextView smallCurrentTimeText;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public LinearLayoutManager layoutManager;
    public View hiddenPanel;
    public boolean isDlnaConnecting;
    public CountDownTimer autoHideTimer2;
    public LinearLayout playAndPauseLayout;
    public CountDownTimer controlTimer;
    public View hintView;
    public View landscapeCardView;
    public boolean isAutoPlayPending;
    public WebDialog webDialog;
    public VideoPlayerAdapter videoAdapter;
    public PlayerEpisodesAdapter episodesAdapter;
    public LinearLayoutManager episodesLayoutManager;
    /**
     * Position of the playing video in whichever adapter is active. findAdjacentVideo updates it
     * when asked, and the list-scrolling methods read it.
     */
    public int currentIndex = 0;
    /**
     * setPlayMode only ever stores 0 or 1. Value 2 is honoured by findAdjacentVideo if it is set
     * elsewhere.
     */
    public int playMode = 0; // 0:顺序播放 1:单曲循环 2:随机播放
    public int retryCount = 0;
    /**
     * 投屏的标记
     */
    public boolean isCasting = false;
    //当前播放的进度
    public int currentProgress = 0;
    /**
     * Read in onDestroy: when true, the view is switched to cache-enabled just before it is
     * released.
     */
    public boolean isCacheEnabled = true;
    public boolean isCompleted = false;
    public boolean isPausedByUser = false;
    public boolean isFreeViewShown = false;
    public boolean hasResumedFromPause = false;
    public boolean isHideDelayed = false;
    public boolean hasShownVipPrompt = false;
    public boolean isBackgroundPlay = false;
    public boolean isCardShowing = false;
    public boolean isDestroyed = false;
    /**
     * These flags are all cleared in onDestroy so that none carries over to the next session.
     */
    public boolean hasPendingSeek = false;
    public boolean isFreeTrialActive = false;
    public boolean isCompleted2 = false;
    public PlayerMoreDialog moreDialog = null; // 更多设置弹窗
    public boolean isLandscapeRereadMode = false;
    public boolean isRereadMode = false;
    public int selectedSpeedIndex = -1; //选中的倍速，默认无
    public float playbackSpeed = 1.0F; //当前倍速值
    public boolean isSheet = false;
    public boolean dlnaMode = false;
    /**
     * Gates the DLNA reset in onDestroy; when false, casting flags and the device dialog are left
     * as they are.
     */
    public boolean shouldResetState = true;

    /**
     * Toast texts shown by setPlayMode for mode 0 and mode 1.
     */
    private static final String PLAY_MODE_ORDER_STR = "\u987a\u5e8f\u64ad\u653e";
    private static final String PLAY_MODE_SINGLE_STR = "\u5355\u66f2\u5faa\u73af";

    public final void resetPlayer() {
        // The play duration is reported first, while the old video's state is still present,
        // before the view is stopped and progress is zeroed.
        reportPlayDuration();
        removeSubtitle();
        isCompleted = false;
        isPausedByUser = false;

        // Only the active layout's view is stopped, and its play icons are switched to the paused
        // look.
        if (isVerticalLayout()) {
            smallVideoView.stopPlayback();
            smallVideoView.resetView();
            playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
            pauseImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            videoView.stopPlayback();
            videoView.resetView();
            collectImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
        }

        // The cache is disabled and the progress display is reset last, after playback has
        // stopped.
        disableCache2();

        resetProgressDisplay();
    }

    /**
     * Returns the next or previous playable video. With isCache set in single-loop mode (1), it
     * returns the current video. Otherwise it walks the active list up to size times, wrapping
     * around, and returns null if none qualifies. An empty list returns null at once, because the
     * loop never runs.
     */
    public final Video findAdjacentVideo(boolean isCache, boolean isNext, boolean isSetIndex) {
        int idx = currentIndex;
        int step = 1;
        Video candidate;
        // The single-loop shortcut applies only when isCache is true. Called with isCache false,
        // even mode 1 steps through the list.
        if (playMode != 1 || !isCache) {
            PlayerEpisodesAdapter adapter;
            int size;
            int loop;
            // The episodes adapter is used only in vertical layout and only when it exists; in
            // every other case the video adapter is used.
            if (isVerticalLayout() && (adapter = episodesAdapter) != null) {
                size = adapter.getItemCount();
                loop = episodesAdapter.getItemCount();
            } else {
                size = videoAdapter.getItemCount();
                loop = videoAdapter.getItemCount();
            }
            if (playMode == 2) {
                // In random mode the step is a whole number from 0 to size inclusive. A step of 0
                // or size lands back on the current index.
                step = (int) Math.round(Math.random() * size);
            }

            while (loop > 0) {
                loop--;
                // Adding size keeps the value non-negative before the modulo. For example, with
                // size 5, idx 0, step 1 and isNext false: (0 - 1 + 5) % 5 = 4, the last item.
                idx = ((isNext ? idx + step : idx - step) + size) % size;
                candidate = getVideoAt(idx);
                Video dbRecord = queryVideoFromDb(candidate);
                // A video absent from the local database is accepted only while the network is
                // connected.
                if (dbRecord == null && candidate != null) {
                    // 未缓存的视频只在有网时可播放
                    if (!Utility.isNetworkConnected(mActivity)) {
                        continue;
                    }
                    // When isSetIndex is true, the chosen index is written to currentIndex and to
                    // both adapters' selections, so the lists highlight the new video.
                    if (isSetIndex) {
                        currentIndex = idx;
                        PlayerEpisodesAdapter episodes = episodesAdapter;
                        if (episodes != null) {
                            episodes.setSelectedIndex(idx);
                        }
                        videoAdapter.setSelectedIndex(currentIndex);
                    }
                } else {
                    // 无网时需要本地文件，有网时需要列表中存在该视频
                    if ((Utility.isNetworkConnected(mActivity) || TextUtils.isEmpty(dbRecord.getLocalPath()))
                            && (!Utility.isNetworkConnected(mActivity) || candidate == null)) {
                        continue;
                    }
                    if (isSetIndex) {
                        currentIndex = idx;
                        PlayerEpisodesAdapter episodes = episodesAdapter;
                        if (episodes != null) {
                            episodes.setSelectedIndex(idx);
                        }
                        videoAdapter.setSelectedIndex(currentIndex);
                    }
                }
                return candidate;
            }
            return null;
        } else {
            // Single-loop with cache: the current index is reused, with no network or database
            // check.
            return getVideoAt(idx);
        }
    }

    /**
     * Sets progress to zero and puts the formatted zero time in the active layout's seek bar and
     * time label. It also clears the pending auto-play flag.
     */
    public final void resetProgressDisplay() {
        String currentText = Utility.formatTime(0);
        isAutoPlayPending = false;

        // 重置当前播放进度
        currentProgress = 0;

        if (isVerticalLayout()) {
            progressBar.setProgress(0);
            smallCurrentTimeText.setText(currentText);
        } else {
            smallSeekBar.setProgress(0);
            currentTimeText2.setText(currentText);
        }
    }

    // 取消自动隐藏计时器
    public final void cancelAutoHideTimer2() {
        // The field is set to null after cancelling, so repeated calls do nothing.
        CountDownTimer timer = autoHideTimer2;
        if (timer != null) {
            timer.cancel();
            autoHideTimer2 = null;
        }
    }

    // 获取当前屏幕方向名称
    public final String getOrientationName() {
        // Returns one of two fixed labels, chosen by layout. Used as the orientation value in the
        // play-mode tracking events.
        return isVerticalLayout() ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f";
    }

    /**
     * Clears the selected state on every cue. Null entries are skipped, but the list itself must
     * not be null.
     */
    public final void clearSubtitleSelection(List<SrtCue> cueList) {
        for (int pos = 0; pos < cueList.size(); ++pos) {
            SrtCue item = cueList.get(pos);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Leaves sentence-repeat mode. If a video is loaded, a tracking event is sent first, with
     * column "0_1" in vertical layout and "0_0" in horizontal.
     */
    public final void onCaptionRepeatClick() {
        Album album = getCurrentAlbum();
        if (currentVideo != null) {
            String columnId = "0_" + (isVerticalLayout() ? "1" : "0");
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "caption.repeat.click", columnId,
                    "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                    videoView.getSentence(), null);
        }
        if (functionView != null) {
            functionView.setPlayerLineReread(false);
        }
        // In vertical layout, the reread flag is cleared and a paused small view is resumed, with
        // its icons switched to the playing look.
        if (isVerticalLayout()) {
            isRereadMode = false;
            cancelControlTimer2();
            if (smallVideoView.isPaused()) {
                smallVideoView.resume();
                playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                pauseImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
            }
        } else {
            // In horizontal layout, the lock overlay is deselected, and resumeVideo is called only
            // if the view is already playing.
            ivLockOverlay.setSelected(false);
            if (videoView.isPlaying()) {
                resumeVideo();
            }
            cancelControlTimer2();
        }
    }

    /**
     * Returns a listener that hides the target with GONE once the animation ends. The target is
     * captured, so it must be the view being animated.
     */
    public final AnimatorListenerAdapter createHideAnimatorListener(final View target) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);
            }
        };
    }

    /**
     * Cancels controlTimer and sets it to null, so a second call does nothing.
     */
    public final void cancelControlTimer2() {
        CountDownTimer timer = controlTimer;
        if (timer != null) {
            timer.cancel();
            controlTimer = null;
        }
    }

    /**
     * Returns the source name equal to srcPath. If none matches, it returns the first non-empty
     * name, or "" when the list is null, empty or has no named sources. For example, with names
     * ["A", "B"] and srcPath "B" the result is "B"; with srcPath "C" it is "A".
     */
    public final String findSourceName(List<VideoSource> availableSources, String srcPath) {
        String chosen = "";
        if (availableSources != null && availableSources.size() > 0) {
            for (int i = 0; i < availableSources.size(); ++i) {
                VideoSource seg = availableSources.get(i);
                if (seg != null) {
                    String url = seg.getName();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(chosen)) {
                        chosen = url;
                    }
                    if (url.equals(srcPath)) {
                        return url;
                    }
                }
            }
        }
        return chosen;
    }

    /**
     * Scrolls so that the entry just before the current one sits at the top, which leaves the
     * current video second in view. The index is clamped at 0. The selection is still set to
     * currentIndex, not to the scrolled-to index.
     */
    public final void scrollToPreviousEpisode() {
        if (isVerticalLayout() && episodesAdapter != null) {
            int prevIdx = currentIndex - 1;
            if (prevIdx < 0) prevIdx = 0;
            episodesLayoutManager.scrollToPositionWithOffset(prevIdx, 0);
            episodesAdapter.setSelectedIndex(currentIndex);
        } else {
            int prevIdx = currentIndex - 1;
            if (prevIdx < 0) prevIdx = 0;
            layoutManager.scrollToPositionWithOffset(prevIdx, 0);
            videoAdapter.setSelectedIndex(currentIndex);
        }
    }

    /**
     * Acts only while isHideDelayed is set. It clears that flag, marks hasResumedFromPause and
     * restores DisplayHelper state, so a second call does nothing.
     */
    public final void markPendingResume() {
        if (isHideDelayed) {
            hasResumedFromPause = true;
            isHideDelayed = false;
            DisplayHelper.restoreState();
        }
    }

    public final String getOrientationLabel() {
        if (isVerticalLayout()) {
            return "\u7ad6\u5c4f";
        }
        return "\u6a2a\u5c4f";
    }

    /**
     * Smoothly scrolls to the entry one before episodeIndex, clamped at 0. smoothScroller and the
     * list's layout manager must already exist.
     */
    public final void smoothScrollToEpisode(int episodeIndex) {
        int targetPosition = episodeIndex - 1;
        if (targetPosition < 0) targetPosition = 0;
        smoothScroller.setTargetPosition(targetPosition);
        episodesRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    /**
     * The argument is unboxed, so null would throw. False hides subtitles only in horizontal
     * layout.
     */
    public final void onAutoPlayChanged(Boolean aBoolean) {
        if (aBoolean) {
            applySubtitle(true);
        } else {
            if (!isVerticalLayout()) {
                videoView.hideSubtitle();
            }
        }
    }

    /**
     * Returns null for any index outside the active adapter's range, including negative ones.
     * Callers must handle a null result.
     */
    public final Video getVideoAt(int index) {
        if (isVerticalLayout() && episodesAdapter != null) {
            return (episodesAdapter != null && episodesAdapter.getItemCount() > index && index >= 0) ? episodesAdapter.items.get(index) : null;
        } else {
            return (videoAdapter != null && videoAdapter.getItemCount() > index && index >= 0) ? videoAdapter.getItems().get(index) : null;
        }
    }

    /**
     * Sends the seek to the cast controller singleton, not to the local player. The log records
     * the calling thread.
     */
    public final void seekCastPosition(long position) {
        LogUtil.debug("VideoPlayerActivityV5", "execute seek, current thread: " + Thread.currentThread().getName());
        com.lorvevia.ergedd.letsview.CastController.getInstance(AppContext.getInstance()).seekTo(position);
    }

    /**
     * On enable, horizontal layout hides the built-in subtitle and the AI button, then the
     * subtitle views are reset to the stored language. On disable, only horizontal layout restores
     * the views. The button is refreshed in both cases.
     */
    public final void onSubtitleModeChanged(Boolean enabled) {
        if (enabled) {
            if (!isVerticalLayout()) {
                videoView.hideSubtitle();
                aiButton.setVisibility(View.GONE);
            }
            resetSubtitleViews();
            applySubtitleLanguage(Preferences.getInstance(mActivity).getSubtitleLanguage());
        } else if (!isVerticalLayout()) {
            restoreSubtitleViews();
            applySubtitle(true);
        }
        refreshSubtitleButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request 102 with a result of -1 (RESULT_OK). A missing intent or a false
        // payResult leaves the screen unchanged.
        if (requestCode == 102 && -1 == resultCode) {
            if (intent == null) {
                return;
            }
            if (intent.getBooleanExtra("payResult", false)) {
                refreshAfterPayment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        startPlaybackSetup();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Entering landscape in reread mode seeks to the subtitle line first, and then the
        // full-screen bars are applied.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isRereadMode) {
                seekToSubtitleLine();
            }
            setFullScreenBar();
            View view = videoView;
            if (view != null && rootLayout != null) {
                // The layout request is posted so it runs after the configuration change has been
                // applied to the view tree.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivityV5.isPlayerReady(VideoPlayerActivityV5.this).requestLayout();
                        VideoPlayerActivityV5.getRootLayout(VideoPlayerActivityV5.this).requestLayout();
                    }
                });
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Returning to portrait re-enters reread mode if it was active in landscape, then
            // restores the status bar.
            if (isLandscapeRereadMode) {
                enterRereadMode();
            }
            initStatusBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Router parameters are injected before any intent extras are read.
        com.lorvevia.ergedd.router.RouteHelper.getInstance().inject(this);
        isSheet = getIntent().getBooleanExtra("isSheet", false);
        // The layout file depends on isNetworkAvailable(), so the horizontal and vertical view
        // sets come from different layouts.
        if (isNetworkAvailable()) {
            setContentView(com.lorvevia.ergedd.R.layout.activity_video_player_v5_horizontal);
        } else {
            setContentView(com.lorvevia.ergedd.R.layout.activity_video_player_v5);
        }
        // The dispatcher is registered here and unregistered at the end of onDestroy.
        statusBarHelper = new PlaybackEventDispatcher(this);
        statusBarHelper.register(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            com.brironix.ergedd.util.ImmersiveHelper.applyImmersiveMode(this);
        }
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Portrait is forced only when both isNetworkAvailable() and isAdFree() are false;
        // otherwise the screen locks to sensor landscape.
        if (!isNetworkAvailable() && !isAdFree()) {
            initStatusBar();
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setFullScreenBar();
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The views must be bound before loadAlbum starts filling them.
        initSmallPlayerViews();
        loadAlbum();
    }

    @Override
    public void onDestroy() {
        // 清理对话框引用
        dismissDialogs();

        selectedSpeedIndex = -1;
        playbackSpeed = 1.0F;

        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }

        exitPlayback(false);

        // 取消所有计时器
        cancelControlTimer();
        cancelControlTimer2();
        cancelAutoHideTimer2();

        markPendingResume();

        releasePlayer();

        // 重置状态
        hasShownVipPrompt = false;
        isDestroyed = true;
        hasPendingSeek = false;
        isFreeTrialActive = false;
        isCompleted2 = false;
        // The free-VIP session for "home" is started and then stopped at once.
        FreeVipController.Session session = FreeVipController.session;
        session.start("home");
        session.stop("home");

        cancelNextVideoTimer();

        // 清理Handler消息
        networkCheckHandler.removeCallbacksAndMessages(null);

        refreshPlayer();

        // 上报播放时长
        reportPlayDuration();

        // 释放播放器资源
        if (isVerticalLayout()) {
            SmallAliVideoView view = smallVideoView;
            if (view != null) {
                if (isCacheEnabled) {
                    view.setCacheEnable(true);
                }
                smallVideoView.release();
            }
        } else {
            AliVideoView view = videoView;
            if (view != null) {
                if (isCacheEnabled) {
                    view.setCacheEnable(true);
                }
                videoView.release();
            }
        }

        // 清理DLNA相关资源
        try {
            // DLNA flags and the device dialog are reset only when shouldResetState is true. Any
            // exception here is printed and ignored, so teardown goes on.
            if (shouldResetState) {
                dlnaMode = false;
                exitRequested = false;
                isCasting = false;

                if (dlnaDialog != null && dlnaDialog.isShowing()) {
                    dlnaDialog.dismiss();
                    dlnaDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cacheManager != null) {
            cacheManager.release();
            cacheManager = null;
        }

        if (avatarPopup != null) {
            avatarPopup.destroy();
            avatarPopup = null;
        }

        if (statusBarHelper != null) {
            statusBarHelper.unregister();
        }

        super.onDestroy();
    }

    /**
     * Runs the event, then syncs both lists' selection to currentIndex and scrolls so the current
     * entry sits second from the top. Any exception is printed and swallowed.
     */
    public void onEventMainThread(TaskEvent event) {
        try {
            event.execute();

            if (episodesAdapter != null) {
                episodesAdapter.setSelectedIndex(currentIndex);
                episodesAdapter.notifyDataSetChanged();

                // 确保选中项在RecyclerView的可视区域
                int targetPosition = currentIndex - 1;
                if (targetPosition < 0) targetPosition = 0;
                episodesLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
            }

            videoAdapter.setSelectedIndex(currentIndex);
            videoAdapter.notifyDataSetChanged();

            int position = currentIndex - 1;
            if (position < 0) position = 0;
            layoutManager.scrollToPositionWithOffset(position, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background flag set here is what lets onResume restart the player and run its
        // checks.
        isBackgroundPlay = true;
        isCardShowing = false;

        IPlayer player = aliPlayer;
        if (player != null) {
            player.pause();
        }

        if (avatarPopup != null) {
            avatarPopup.onPause();
        }

        LogUtil.debug("VideoPlayerActivityV5", "onPause");
        markPendingResume();
        PlaybackTimerManager.getInstance().pause();
        cancelPendingMessages();

        // While a DLNA connection is in progress, the method returns before pausing the local
        // views.
        if (isDlnaConnecting) {
            return;
        }

        // In multi-window mode the screen stays visible, so playback is left running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            return;
        }

        // In vertical layout the duration is reported only if the view was playing, then the view
        // is paused and its icons are switched to the paused look.
        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                reportPlayDuration();
            }
            smallVideoView.pause();
            playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
            pauseImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                reportPlayDuration();
            }
            resumeVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When returning from background past the album's free-view count, a non-VIP user who has
        // not yet seen the prompt has the visible panel's flags reset and a hide scheduled.
        if (isBackgroundPlay && currentAlbum != null
                && currentIndex >= currentAlbum.getFree_view_count()
                && !User.isVip() && !hasShownVipPrompt) {

            boolean isBottomPanelVisible = isVerticalLayout()
                    ? landscapeCardView.getVisibility() == View.VISIBLE
                    : hiddenPanel.getVisibility() == View.VISIBLE;

            if (isBottomPanelVisible) {
                isFreeViewShown = false;
                hasResumedFromPause = false;
                scheduleControlsHide();
            }
        }

        // The player paused in onPause is restarted only if this resume follows a background
        // pause.
        if (isBackgroundPlay && aliPlayer != null) {
            aliPlayer.start();
        }

        if (avatarPopup != null) {
            avatarPopup.onResume();
        }

        LogUtil.debug("VideoPlayerActivityV5", "onResume");
        PlaybackTimerManager.getInstance().resume();

        // In multi-window mode, resume stops here if the active view is already playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            boolean isPlaying = isVerticalLayout() ? smallVideoView.isPlaying() : videoView.isPlaying();
            if (isPlaying) {
                return;
            }
        }

        // "power" is the PowerManager service name. The work below runs only while the screen is
        // on.
        PowerManager powerManager = (PowerManager) getSystemService("power");
        if (powerManager != null && powerManager.isScreenOn()) {
            long backgroundTime = Preferences.getInstance(AppContext.getInstance()).getLastGoBackgroundTime();
            // 退到后台超过两小时则重置计时
            if (backgroundTime != 0L && (System.currentTimeMillis() - backgroundTime) / 1000L / 60L / 60L >= 2L) {
                PlaybackTimerManager.getInstance().reset();
                Preferences.getInstance(AppContext.getInstance()).setLastGoBackgroundTime(0L);
            }

            pausePlayback();

            if (!isVerticalLayout() && videoView != null && rootLayout != null) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivityV5.isPlayerReady(VideoPlayerActivityV5.this).requestLayout();
                        VideoPlayerActivityV5.getRootLayout(VideoPlayerActivityV5.this).requestLayout();
                    }
                });
            }

            // Clearing the flag keeps the steps above from running again until the next onPause.
            isBackgroundPlay = false;
            isCardShowing = true;
        }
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
     * Returns null if the video is absent or the lookup throws. A null argument also ends up as
     * null, because the getId call happens inside the try.
     */
    public final Video queryVideoFromDb(Video videoInfo) {
        Video dbVideo = null;
        try {
            dbVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(videoInfo.getId());
        } catch (Exception ignored) {
        }
        return dbVideo;
    }

    /**
     * Stores the last-played video id for the album. The album id comes from the static album, or
     * from the video's own album if there is none, or is 0. createOrUpdate keys by id, so each
     * album keeps one row.
     */
    public final void saveAlbumProgress() {
        int videoId = currentVideo != null ? currentVideo.getId() : 0;
        int selectAlbumId = currentAlbum != null ? currentAlbum.getId() : (currentVideo != null ? currentVideo.getAlbumId() : 0);
        AlbumExtra albumExtra = new AlbumExtra();
        albumExtra.setId(selectAlbumId);
        albumExtra.setLast_video_id(videoId);
        LocalDatabaseHelper
                .getHelper()
                .getAlbumExtraDao()
                .createOrUpdate(albumExtra);
    }

    /**
     * Modes 0 and 2 are both saved and applied as 0, and 1 as 1; other values change nothing. Each
     * mode shows its toast and sends a tracking event.
     */
    public final void setPlayMode(int mode) {
        Album selectAlbum = getCurrentAlbum();
        TrackHelper trackHelper = TrackHelper.INSTANCE;
        switch (mode) {
            case 0:
            case 2:
                Preferences.getInstance(mActivity).setVideoPlayMode(0);
                playMode = 0;
                ToastUtil.show(PLAY_MODE_ORDER_STR);

                // With no current video the method returns here, so refreshPlayModeIcon at the end
                // runs only when a video exists.
                if (currentVideo == null) {
                    return;
                }
                TrackSdk.onEvent("function_video", "playset", "order",
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + selectAlbum.getId() + "_" + trackHelper.formatName(selectAlbum.getName()),
                        getOrientationName(), null);
                break;
            case 1:
                Preferences.getInstance(mActivity).setVideoPlayMode(1);
                playMode = 1;
                ToastUtil.show(PLAY_MODE_SINGLE_STR);
                if (currentVideo == null) {
                    return;
                }
                TrackSdk.onEvent("function_video", "playset", "singles",
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + selectAlbum.getId() + "_" + trackHelper.formatName(selectAlbum.getName()),
                        getOrientationName(), null);
                break;
            default:
                break;
        }
        // Reached only after a tracking event or an unrecognised mode, and it redraws the icon
        // from playMode.
        refreshPlayModeIcon();
    }

}
