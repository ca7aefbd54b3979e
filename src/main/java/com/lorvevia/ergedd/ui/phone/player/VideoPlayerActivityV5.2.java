/*
 * Hosts the video player screen for an album or an explicit video list, keeping launch parameters
 * in static fields that the static starters fill in before the activity starts. Static accessors
 * taking the activity as a parameter let listeners, dialogs and helper classes read and write its
 * instance fields and reach its private methods. The episode list reaches onEpisodesLoaded through
 * an EventBus TaskEvent. There it fills both adapters and picks the starting episode. When play
 * info arrives, onPlayInfoLoaded starts playback and then works out a resume position from the
 * saved position, preferences or the local play record. Click handlers manage screen lock and DLNA
 * casting, and send tracking events built from the current video and album.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.bean.ErrorInfo;
import com.blankj.utilcode.util.i;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.base.ActionCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.TaskEvent;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.g;

/**
 * Registered under this ARouter path, so the screen can be opened by route as well as through the
 * static starters.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * Static launch state is shared by every instance and outlives any single launch. start2 and
     * resetPlaybackStatics write it before startActivity, and onEpisodesLoaded reads targetVideoId
     * to choose the first episode.
     */
    public static int targetVideoId;
    public static int startAlbumId;
    public static float pendingStartTime;
    public static Album currentAlbum;
    /**
     * Raw list holding the videos handed to start2. It is cleared and refilled on every such
     * launch, so an earlier list never mixes with the new one.
     */
    public static ArrayList albumVideos = new ArrayList<>();
    public static int albumIndex = 0;
    public static int pendingIndex = 0;
    public static boolean autoPlayEnabled = false;
    /**
     * Set to true by start2 and reported by isLaunchPending.
     */
    public static boolean isCollectionDisabled = false;
    public static boolean dlnaConnected = false;
    public ImageView backImage;
    public RelativeLayout bottomControlLayout;
    public ImageView collectImage;
    public SmallAliVideoView smallVideoView;
    public View lockMask;
    public AliVideoView videoView;
    public View unlockTipView;
    public LinearLayout topBar;
    public LinearLayout playAndPauseLayout;
    public Overlay overlay;
    public boolean exitRequested;
    public ImageView playButtonSmall;
    public ImageView collectionSwitch;
    public TextView titleText;
    public DlnaDevicesDialog dlnaDevicesDialog;
    public TextView subtitleText;
    public String currentSentence;
    public ImageView shareImage;
    public ImageView downloadImage;
    public ImageView pauseImage;
    public PlayerDialog playerDialog;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public AdPlayerController adPlayerController;
    public TextView currentTimeText;
    public PlayerHelper playerHelper;
    public TextView durationText;
    public PlayInfo playInfo;
    public TextView totalTimeText;
    public Video currentVideo;
    public boolean isPrepared;
    public View loadingView;
    public CountDownTimer hideTimer;
    public boolean isPaused;
    public CountDownTimer hideTimer2;
    public CountDownTimer bufferTimer;
    /**
     * Saved playback position in milliseconds. onPlayInfoLoaded divides it by 1000 to get seconds,
     * and getSavedPosition and setSavedPosition read and write it.
     */
    public long bufferStart;
    public CountDownTimer autoHideTimer;
    public LinearLayout episodeLayout;
    public LinearLayout controlLayout;
    public LinearLayout castPanel;
    public boolean isLocked;
    public LinearLayout albumListLayout;
    public WordDialog wordDialog;
    public View hiddenPanel;
    public boolean isLandscape;
    public LinearLayout speedLayout;
    public WebDialog webDialog;
    public VideoPlayerAdapter videoAdapter;
    public TextView currentDeviceView;
    public PlayerEpisodesAdapter episodesAdapter;
    public TextView currentDeviceVerticalView;
    public RelativeLayout landscapeOverlayLayout;
    /**
     * Exposed as-is through getParamsMap, so callers share and modify this same map.
     */
    public final HashMap cacheMap = new HashMap<>();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index of the current episode in the list that onEpisodesLoaded received. It keeps its
     * previous value when no episode matches.
     */
    public int currentIndex = 0;
    /**
     * Written by setErrorCount and post-incremented by nextErrorCount.
     */
    public int errorCount = 0;
    public boolean isBuffering = false;
    /**
     * Returned by getCurrentIndex and written by setSelectedSpeedIndex.
     */
    public int selectedSpeedIndex = 0;
    public String currentBitrate = "N/A";
    public boolean isCardTriggered = false;
    public boolean isCacheEnabled = true;
    public boolean isAdShowing = false;
    public boolean isDownloading = false;
    public boolean isVipUser = false;
    public boolean hasShownVipPrompt = false;
    public boolean isTrialEnded = false;
    public boolean isFreeTrialActive = false;
    public boolean isSubtitleLoaded = false;
    public long lastClickTime = 0L;
    public boolean playConfirmed = false;
    public boolean hasStarted = false;
    public boolean isSeeking = false;
    public boolean isDlnaConnecting = false;
    public boolean hasPendingSeek = false;
    public int dlnaCount = 0;
    public int pendingCardIndex = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastCardSecond = 0L;
    public boolean isSwitching = false;
    public boolean isAlbumMode = false;
    /**
     * Together with a positive bufferStart, makes onPlayInfoLoaded resume from bufferStart instead
     * of the server or local record.
     */
    public boolean hasSavedPosition = false;
    public boolean isControlsShown = false;
    public boolean isDownloadable = false;
    /**
     * Written by setPlayingStarted and read by isCasting.
     */
    public boolean isCasting = false;
    public int pendingEpisodeIndex = -1;
    public boolean hasBilingualSubtitle = false;
    /**
     * Returned by getPlaybackSpeedMode. In onPlayInfoLoaded, a value above 1 combined with a
     * remembered speed forces playback to start at zero.
     */
    public int defaultSubtitleMode = 1;
    public boolean directPlayable = true;
    public boolean isFirstPlay = true;

    // Static accessors let listeners and inner classes reach the activity's state.
    public static void updatePlayState(VideoPlayerActivityV5 param, boolean flag, String s, int i) {
        // Forwards all three arguments unchanged to updateCollectStatus.
        param.updateCollectStatus(flag, s, i);
    }

    private void onBackClick(View view) {
        // The click is marked before exitPlayer runs, so the mark is recorded even if the screen
        // closes.
        Utility.markClick(view);
        exitPlayer();
    }

    /**
     * Opens the player with an explicit video list starting at index i, and returns without doing
     * anything when the context is null.
     */
    public static void start2(Context activity,
                              ArrayList<Video> videos, int i) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, VideoPlayerActivityV5.class);
        // setFlags replaces rather than adds, so the non-Activity case sets both flags again.
        // Starting an activity from a non-Activity context needs NEW_TASK, and CLEAR_TOP is kept
        // in both cases.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Clears the album id, target video id and start time first, so a target left over from an
        // earlier album launch cannot pick the episode in this list.
        resetPlaybackStatics();
        albumVideos.clear();
        albumVideos.addAll(videos);
        albumIndex = i;
        // Marks this as a list launch, turns auto-play off and clears the DLNA flag before the
        // activity starts.
        isCollectionDisabled = true;
        autoPlayEnabled = false;
        dlnaConnected = false;
        activity.startActivity(intent);
    }

    /**
     * Stores the controller and returns it, so the caller can use the assignment as an expression.
     * The other set-style accessors below follow the same pattern.
     */
    public static AdPlayerController setPlayer(VideoPlayerActivityV5 param, AdPlayerController adpc) {
        param.adPlayerController = adpc;
        return adpc;
    }

    /**
     * Returns pauseImage, the view callers treat as the play button.
     */
    public static ImageView getPlayButton(VideoPlayerActivityV5 param) {
        return param.pauseImage;
    }

    public static void setAlbumTitle(VideoPlayerActivityV5 param, String isAlbum) {
        param.trackCloseClick(isAlbum);
    }

    public static void handleAction(final VideoPlayerActivityV5 activityRef, final String action, final ActionCallback callback) {
        // Hands the action and its callback to dispatchAction on the given activity.
        activityRef.dispatchAction(action, callback);
    }

    private void onMoreClick(View view) {
        Utility.markClick(view);
        showMoreDialog();
    }

    public static int setErrorCount(VideoPlayerActivityV5 wanwan, int i) {
        // Overwrites the counter and returns the new value.
        wanwan.errorCount = i;
        return i;
    }

    public static int getPendingIndex() {
        return pendingIndex;
    }

    public static RelativeLayout getControlLayer(VideoPlayerActivityV5 wanwan) {
        return wanwan.bottomControlLayout;
    }

    public static void showMessage(VideoPlayerActivityV5 wanwan, String albumId) {
        wanwan.openBuyPage(albumId);
    }

    // Long press on the lock icon unlocks the player controls.
    private boolean onUnlockLongClick(View view) {
        // Returns true to consume the long press only while locked. When unlocked it returns
        // false, so the long press is passed on.
        boolean locked = this.isLocked;
        if (locked) {
            this.isLocked = !locked;
            lockMask.setVisibility(View.GONE);
            unlockTipView.setVisibility(View.GONE);
            // Restarts the hide timer so the controls auto-hide again after unlocking.
            restartHideTimer();
            ToastUtil.show(com.lorvevia.ergedd.R.string.unlock_hint_text);
            // Without a current video no tracking event can be built. The press is still consumed
            // and the controls stay as they are.
            if (currentVideo == null) {
                return true;
            }
            Album album = getCurrentAlbum();
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            // Labels take the forms "video_<id>_<formatted name>" and "videoalbum_<album
            // id>_<formatted name>". For example, video id 42 gives a label starting "video_42_".
            TrackSdk.onEvent("function_video", "lockscreen", "unlock", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            // Reached only when there is a current video, because the early return above skips it.
            controlLayout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public static Activity getHostActivity(VideoPlayerActivityV5 param) {
        // Returns mActivity, which is inherited from the base activity.
        return param.mActivity;
    }

    public static DlnaDevicesDialog getDlnaDevicesDialog(VideoPlayerActivityV5 param) {
        return param.dlnaDevicesDialog;
    }

    public static boolean isExitRequested(VideoPlayerActivityV5 param) {
        return param.exitRequested;
    }

    public static void showMoreDialog(VideoPlayerActivityV5 param) {
        param.showMoreDialog();
    }

    private void onLockClick(View view) {
        Utility.markClick(view);
        // Acts only when unlocked, so repeated clicks while locked do nothing. Unlocking happens
        // through the long press instead.
        if (!isLocked) {
            isLocked = true;
            lockMask.setVisibility(View.VISIBLE);
            // Runs the lock-time screen handling after the mask is shown and before the toast.
            onScreenLocked();
            ToastUtil.show(com.lorvevia.ergedd.R.string.lock_hint_text);
            if (currentVideo == null) {
                return;
            }
            Album album = getCurrentAlbum();
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "lockscreen", "lock", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
        }
    }

    public static boolean isLaunchPending() {
        // Reports the flag that start2 sets to true.
        return isCollectionDisabled;
    }

    public static TextView getDurationView(VideoPlayerActivityV5 param) {
        // Returns currentDeviceVerticalView.
        return param.currentDeviceVerticalView;
    }

    public static boolean setExitRequested(VideoPlayerActivityV5 param, boolean requested) {
        param.exitRequested = requested;
        return requested;
    }

    public static void stopCast(VideoPlayerActivityV5 param) {
        param.stopLetsViewCast();
    }

    private void onEpisodeDialogDismiss() {
        // Hides the episode panel. onSpeedDialogDismiss does the same when its dialog closes.
        setEpisodePanelVisible(false);
    }

    public static void onPlayStateChanged(VideoPlayerActivityV5 wanwan, Boolean isPlaying) {
        wanwan.onPlayStateChanged(isPlaying);
    }

    public static TextView getTimeView(VideoPlayerActivityV5 wanwan) {
        return wanwan.currentDeviceView;
    }

    public static void seekToPosition(VideoPlayerActivityV5 wanwan, long trackId) {
        wanwan.seekToPosition(trackId);
    }

    public static void showVideoError(VideoPlayerActivityV5 wanwan, int i) {
        wanwan.showVideoError(i);
    }

    private void onSpeedDialogDismiss() {
        setEpisodePanelVisible(false);
    }

    public static void onAutoPlayChanged(VideoPlayerActivityV5 wanwan, Boolean f2) {
        wanwan.onAutoPlayChanged(f2);
    }

    public static boolean isBuffering(VideoPlayerActivityV5 wanwan) {
        return wanwan.isBuffering;
    }

    public static void setVideoSource(VideoPlayerActivityV5 wanwan, VideoSource videoSource) {
        wanwan.switchVideoSource(videoSource);
    }

    public static boolean setSwitching(VideoPlayerActivityV5 wanwan, boolean switching) {
        wanwan.isSwitching = switching;
        return switching;
    }

    /**
     * Starts playback, or the VIP prompt, with the chosen subtitle URL, then seeks to a resume
     * position. The seek happens only while the network is available.
     */
    private void onPlayInfoLoaded(PlayInfo playInfo) {
        playOrPromptVip(selectSubtitleUrl(playInfo), currentVideo.getName(), currentVideo.getId());
        if (Utility.isNetworkAvailable()) {
            Float lastPlayTime = playInfo.getLast_play_at();
            // Reads the preference for remembering the global playback speed. It decides the
            // second resume branch below.
            boolean rememberGlobalSpeed = Preferences.getInstance(AppContext.getContext()).isSpeedRemembered();
            // Resume from a saved position, then from the play record, else from the start.
            if (hasSavedPosition && bufferStart > 0L) {
                // Converts milliseconds to seconds. For example, 90500 ms becomes 90.5 s.
                lastPlayTime = bufferStart / 1000.0F;
            } else if (rememberGlobalSpeed && defaultSubtitleMode > 1) {
                // With speed remembered and mode above 1, playback starts from zero whatever the
                // records say.
                lastPlayTime = 0.0F;
            } else if (lastPlayTime == null || lastPlayTime <= 0.0F) {
                int id;
                // The album id comes from currentAlbum, then from the video's own album id, and
                // otherwise falls back to 0.
                if (currentAlbum != null) {
                    id = currentAlbum.getId();
                } else {
                    if (currentVideo != null) {
                        id = currentVideo.getAlbumId();
                    } else {
                        id = 0;
                    }
                }
                // Only the first returned record is used.
                List mVideoBeanList = queryVideoInfo(currentVideo.getId(), id);
                if (null != mVideoBeanList && mVideoBeanList.size() > 0) {
                    VideoReportInfo videoReportInfo = (VideoReportInfo) mVideoBeanList.get(0);
                    if (null != videoReportInfo) {
                        long videoTotal = (long) currentVideo.getDuration();
                        long playAt = videoReportInfo.getPlay_at();
                        // The record is accepted only when strictly between zero and the video's
                        // duration. For example, a duration of 300 with play_at 300 restarts at 0,
                        // while play_at 120 resumes at 120.
                        if (playAt > 0L && playAt < videoTotal) {
                            lastPlayTime = (float) playAt;
                        } else {
                            lastPlayTime = 0.0F;
                        }
                    } else {
                        lastPlayTime = 0.0F;
                    }
                } else {
                    lastPlayTime = 0.0F;
                }
            }

            // Only the view that matches the current layout is seeked. Seconds are turned into
            // milliseconds, so 12.5 becomes 12500.
            if (isVerticalLayout()) {
                smallVideoView.seekTo((long) (lastPlayTime * 1000.0F));
            } else {
                videoView.seekTo((long) (lastPlayTime * 1000.0F));
            }
        }
    }

    public static boolean dismissOverlays(VideoPlayerActivityV5 wanwan) {
        // Returns whatever dismissOverlays reports.
        return wanwan.dismissOverlays();
    }

    public static boolean setBuffering(VideoPlayerActivityV5 wanwan, boolean buffering) {
        wanwan.isBuffering = buffering;
        return buffering;
    }

    public static String setCurrentKey(VideoPlayerActivityV5 param, String key) {
        // Writes currentSentence and returns the same key.
        param.currentSentence = key;
        return key;
    }

    public static void applySubtitle(VideoPlayerActivityV5 param, boolean flag) {
        param.applySubtitle(flag);
    }

    private void onCastClick(View view) {
        showDlnaDevices();
    }

    public static long getSavedPosition(VideoPlayerActivityV5 wanwan) {
        // Returns the saved position in milliseconds.
        return wanwan.bufferStart;
    }

    public static boolean isDirectPlayable(VideoPlayerActivityV5 wanwan) {
        return wanwan.directPlayable;
    }

    public static void hideLoading(VideoPlayerActivityV5 wanwan) {
        wanwan.hideLoading();
    }

    public static void disableCache(VideoPlayerActivityV5 param) {
        param.disableCache();
    }

    private void onDlnaCancelClick(View view) {
        // Stops DLNA with true before tracking. onDlnaCancelIconClick does the same, while
        // onDlnaExitClick stops without sending any event.
        stopDlna(true);
        if (currentVideo == null) {
            return;
        }
        Album album = getCurrentAlbum();
        int id = currentVideo.getId();
        TrackHelper trackHelper = TrackHelper.INSTANCE;
        // Unlike the lock events, this event also carries the track source and a null final
        // argument.
        TrackSdk.onEvent("function_video", "dlna", "cancel", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()), getTrackSource(), null);
    }

    public static long setSavedPosition(VideoPlayerActivityV5 wanwan, long position) {
        wanwan.bufferStart = position;
        return position;
    }

    public static boolean setDirectPlayable(VideoPlayerActivityV5 param, boolean playable) {
        param.directPlayable = playable;
        return playable;
    }

    public static void reportSpeed(VideoPlayerActivityV5 param, int speedIndex, float speed, String url) {
        param.setPlaybackSpeed(speedIndex, speed, url);
    }

    public static ImageView getCollectImage(VideoPlayerActivityV5 wanwan) {
        return wanwan.collectImage;
    }

    private void onCastIconClick(View view) {
        showDlnaDevices();
    }

    public static int nextErrorCount(VideoPlayerActivityV5 param) {
        // Post-increment returns the value before the increase. For example, an errorCount of 2
        // returns 2 and leaves the field at 3.
        return param.errorCount++;
    }

    public static void onEpisodeChanged(VideoPlayerActivityV5 wanwan) {
        wanwan.cancelPendingMessages();
    }

    public static String getPlayUrl(VideoPlayerActivityV5 wanwan) {
        // Returns the result of getOrientationLabel.
        return wanwan.getOrientationLabel();
    }

    public static View getLoadingView(VideoPlayerActivityV5 wanwan) {
        return wanwan.loadingView;
    }

    private void onDlnaCancelIconClick(View view) {
        stopDlna(true);
        if (currentVideo == null) {
            return;
        }
        Album album = getCurrentAlbum();
        int id = currentVideo.getId();
        TrackHelper trackHelper = TrackHelper.INSTANCE;
        TrackSdk.onEvent("function_video", "dlna", "cancel", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()), getTrackSource(), null);
    }

    public static long findNextPosition(VideoPlayerActivityV5 wanwan, List list, long position) {
        return wanwan.findNextPosition(list, position);
    }

    public static void handleAutoRuleResult(VideoPlayerActivityV5 param, Video video) {
        param.loadVideo(video);
    }

    public static View getMaskView(VideoPlayerActivityV5 wanwan) {
        return wanwan.hiddenPanel;
    }

    public static boolean isDownloadable(VideoPlayerActivityV5 wanwan) {
        return wanwan.isDownloadable;
    }

    private void onDlnaExitClick(View view) {
        stopDlna(true);
    }

    public static long findPreviousPosition(VideoPlayerActivityV5 wanwan, List list, long position) {
        return wanwan.findPreviousPosition(list, position);
    }

    public static boolean isCasting(VideoPlayerActivityV5 wanwan) {
        return wanwan.isCasting;
    }

    public static PlayerMoreDialog getMoreDialog(VideoPlayerActivityV5 wanwan) {
        return wanwan.moreDialog;
    }

    public static void onPlayComplete(VideoPlayerActivityV5 wanwan) {
        // Forwards to switchToLandscape.
        wanwan.switchToLandscape();
    }

    private void onAlbumItemClick(View view, Album album, int position, int type) {
        // Launches the player again for the tapped album through the static start method, using
        // mActivity as the context.
        start(mActivity, album);
    }

    public static void clearStatics() {
        // Clears the same three fields as resetPlaybackStatics.
        resetPlaybackStatics();
    }

    public static void onCastStopped(VideoPlayerActivityV5 wanwan) {
        wanwan.onCastStopped();
    }

    public static PlayerMoreDialog setMoreDialog(VideoPlayerActivityV5 wanwan, PlayerMoreDialog dialog) {
        wanwan.moreDialog = dialog;
        return dialog;
    }

    public static boolean setPreloaded(VideoPlayerActivityV5 wanwan, boolean preloaded) {
        wanwan.isCardTriggered = preloaded;
        return preloaded;
    }

    private void onContinuePlayClick(String url, String title, View view) {
        // Set before playback so that onContinueDialogDismiss, which resumes only when this flag
        // is false, skips resumeAfterDialog.
        playConfirmed = true;
        // Turns off the Wi-Fi-only preference before playing the URL.
        Preferences.getInstance(mActivity).setWifiOnly(false);
        playUrl(url, title);
    }

    public static void resetPlaybackStatics() {
        // Only these three fields are reset. The album list, index and launch flags keep their
        // values.
        startAlbumId = 0;
        targetVideoId = 0;
        pendingStartTime = 0.0F;
    }

    public static void startProgressTimer(VideoPlayerActivityV5 wanwan) {
        wanwan.startProgressTimer();
    }

    public static boolean setPlayingStarted(VideoPlayerActivityV5 wanwan, boolean isPlaying) {
        // Writes isCasting, which isCasting(...) then reports.
        wanwan.isCasting = isPlaying;
        return isPlaying;
    }

    public static int getPendingEpisodeIndex(VideoPlayerActivityV5 wanwan) {
        return wanwan.pendingEpisodeIndex;
    }

    public static void onRestart(VideoPlayerActivityV5 wanwan) {
        wanwan.restoreState();
    }

    private void onContinueDialogDismiss(DialogInterface dialog) {
        // Resumes only when the dialog closed without the continue button having set
        // playConfirmed.
        if (!playConfirmed) {
            resumeAfterDialog();
        }
    }

    public static void handlePlayError(VideoPlayerActivityV5 wanwan, ErrorInfo errorInfo) {
        wanwan.trackPlayerError(errorInfo);
    }

    public static void setLoadingState(VideoPlayerActivityV5 wanwan, boolean flag) {
        // Forwards the flag to setCollectionIcon.
        wanwan.setCollectionIcon(flag);
    }

    public static boolean hasBilingualSubtitle(VideoPlayerActivityV5 param) {
        return param.hasBilingualSubtitle;
    }

    public static void onRetry(VideoPlayerActivityV5 wanwan) {
        wanwan.retryPlay();
    }

    // Plays the VIP warning sound once unless the user is VIP or on a free trial.
    private void playVipWarning() {
        if (!isVipUser && !isFreeTrialActive) {
            SoundPlayer.play(com.lorvevia.ergedd.R.raw.open_vip_warn);
            // Set only on the path where the sound actually played.
            hasShownVipPrompt = true;
        }
    }

    public static boolean isAdShowing(VideoPlayerActivityV5 wanwan) {
        return wanwan.isAdShowing;
    }

    public static void releasePlayer(VideoPlayerActivityV5 wanwan) {
        wanwan.releasePlayer();
    }

    public static int getPlaybackSpeedMode(VideoPlayerActivityV5 wanwan) {
        // Returns defaultSubtitleMode.
        return wanwan.defaultSubtitleMode;
    }

    public static boolean setSubtitleLoaded(VideoPlayerActivityV5 wanwan, boolean loaded) {
        wanwan.isSubtitleLoaded = loaded;
        return loaded;
    }

    private g onDownloadStateChanged(Video video, List list) {
        // Uses reference equality, so it refreshes only when the exact same Video object is
        // current and a download is in progress. It always returns null.
        if (video == currentVideo && isDownloading) {
            refreshDownloadState(false);
        }
        return null;
    }

    public static HashMap getParamsMap(VideoPlayerActivityV5 wanwan) {
        return wanwan.cacheMap;
    }

    public static TextView getTotalTimeView(VideoPlayerActivityV5 wanwan) {
        return wanwan.totalTimeText;
    }

    public static void playVideo(VideoPlayerActivityV5 wanwan, boolean flag) {
        wanwan.playVideo(flag);
    }

    public static boolean isPrepared(VideoPlayerActivityV5 wanwan) {
        return wanwan.isPrepared;
    }

    // Fills both adapters and selects the target video, or the last played one.
    private void onEpisodesLoaded(List list) {
        // Clears and refills the adapter's own list instead of replacing it, so the adapter keeps
        // the same list object.
        videoAdapter.getDataList().clear();
        videoAdapter.getDataList().addAll(list);
        videoAdapter.notifyDataSetChanged();
        PlayerEpisodesAdapter adapter = episodesAdapter;
        // The episodes adapter may not exist yet, and in that case only the main adapter is
        // filled.
        if (adapter != null) {
            adapter.dataList.clear();
            episodesAdapter.dataList.addAll(list);
            episodesAdapter.notifyDataSetChanged();
        }
        int targetId = VideoPlayerActivityV5.targetVideoId;
        int index = 0;
        // With a positive target id, the first video whose id matches becomes current. If there
        // are duplicate ids, the earlier one wins.
        if (targetId > 0 && list != null && list.size() > 0) {
            for (; index < list.size(); index++) {
                Video video = (Video) list.get(index);
                if (video != null) {
                    int id = video.getId();
                    if (VideoPlayerActivityV5.targetVideoId == id) {
                        currentIndex = index;
                        break;
                    }
                }
            }
        } else {
            for (; index < list.size(); index++) {
                Video video = (Video) list.get(index);
                if (video != null) {
                    int id = video.getId();
                    // Without a target, the first video that isLastPlayed reports for the current
                    // album becomes current.
                    if (isLastPlayed(currentAlbum.getId(), id)) {
                        currentIndex = index;
                        break;
                    }
                }
            }
        }
        // Scrolls to currentIndex, which keeps its earlier value when nothing matched.
        scrollToCurrentEpisode();
    }

    public static Video resolveVideo(VideoPlayerActivityV5 wanwan, Video video) {
        // Returns the video found by queryVideoFromDb.
        return wanwan.queryVideoFromDb(video);
    }

    public static TextView getDurationTextView(VideoPlayerActivityV5 wanwan) {
        return wanwan.durationText;
    }

    public static void handleRetry(VideoPlayerActivityV5 param) {
        // Forwards to hideWordCard.
        param.hideWordCard();
    }

    public static int getCurrentIndex(VideoPlayerActivityV5 wanwan) {
        // Returns selectedSpeedIndex.
        return wanwan.selectedSpeedIndex;
    }

    private void postEpisodesLoaded(List list) {
        VideoPlayerActivityV5 activity = this;
        // Wraps the list in a TaskEvent posted on the default EventBus. The TaskEvent subscriber
        // runs the lambda, which calls onEpisodesLoaded with the same list.
        EventBus.getDefault().post(new TaskEvent(() -> activity.onEpisodesLoaded(list)));
    }

    public static void onPlayerReset(VideoPlayerActivityV5 wanwan) {
        wanwan.resetPlayer();
    }

    public static void seekTo(VideoPlayerActivityV5 wanwan, long track) {
        // Forwards the position to highlightSubtitleAt.
        wanwan.highlightSubtitleAt(track);
    }

    public static void setTipVisible(VideoPlayerActivityV5 wanwan, boolean tipVisible) {
        // Forwards the flag to setWordCardEnabled.
        wanwan.setWordCardEnabled(tipVisible);
    }

    public static int setSelectedSpeedIndex(VideoPlayerActivityV5 wanwan, int index) {
        wanwan.selectedSpeedIndex = index;
        return index;
    }

    // Loads a downloaded subtitle into the player, or shows the message when asked to.
    private g onSubtitleDownloaded(boolean showMessage, Subtitle subtitle, String message) {
        // When the local-path check passes, the subtitle is added to the player. Otherwise only a
        // message may be shown.
        if (i.k(subtitle.getLocalPath())) {
            // Ids are passed as strings and are empty when unknown. The album id comes from
            // currentAlbum, then from the video's album id.
            String videoId = currentVideo != null ? "" + currentVideo.getId() : "";
            String albumId;
            if (currentAlbum != null) {
                albumId = currentAlbum.getId() + "";
            } else if (currentVideo == null) {
                albumId = "";
            } else {
                albumId = currentVideo.getAlbumId() + "";
            }
            videoView.addSubtitle("" + subtitle.getId(), subtitle.getName(), subtitle.getUrl(), videoId, albumId, overlay);
            // The subtitle's id is the key both when adding it and when selecting it, so the track
            // just added becomes the active one.
            videoView.selectSubtitle("" + subtitle.getId());
        } else if (!TextUtils.isEmpty(message) && showMessage) {
            ToastUtil.show(message);
        }
        return null;
    }

    public static void refreshPlayState(VideoPlayerActivityV5 wanwan) {
        // Forwards to refreshPlayState.
        wanwan.refreshPlayState();
    }

    public static boolean isTrialEnded(VideoPlayerActivityV5 wanwan) {
        return wanwan.isTrialEnded;
    }

    public static void onMuteChanged(VideoPlayerActivityV5 wanwan, Boolean muted) {
        wanwan.onMuteChanged(muted);
    }

    public static Album getAlbum(VideoPlayerActivityV5 wanwan) {
        // Returns the album from getCurrentAlbum.
        return wanwan.getCurrentAlbum();
    }
}
