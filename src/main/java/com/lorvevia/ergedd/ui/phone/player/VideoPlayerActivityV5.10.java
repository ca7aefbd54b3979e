/*
 * Loads a player screen's episodes, runs DLNA casting through LetsViewManager, shows the accompany
 * popup and switches the player from portrait to landscape. loadEpisodes fills the adapters from
 * static launch state, either an album fetched through EpisodeRepository or a preset video list,
 * and then starts playback. showDlnaDialog opens a device picker and installs a LetsViewCallback
 * before it starts the device search; the callback's events set the cast flags and copy remote
 * progress and play/pause state onto the seek bar, time label and buttons of the current screen
 * mode. restoreLocalPlayback leaves cast mode and can reload the current video. Listener code
 * reaches activity state through static helpers that take the activity, and the small-screen or
 * portrait check is made again at each step rather than cached.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.apowersoft.dlnasender.api.bean.DeviceInfo;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.letsview.LetsViewCallback;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.EpisodeRepository;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import java.util.ArrayList;
import java.util.List;

/*
 * This section covers loading the episode list, the DLNA device picker with its LetsView
 * callbacks, leaving cast mode, the accompany popup and the switch to landscape.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int sLaunchType;
    /**
     * Static launch input read by loadEpisodes; a non-null album wins over sVideoList, so when
     * both are set the list is ignored.
     */
    public static Album sAlbum;
    /**
     * Copied into the adapters and then cleared by loadEpisodes, so it feeds one load only; an
     * empty list with no album ends in showLoadError.
     */
    public static ArrayList<Video> sVideoList = new ArrayList<>();
    /**
     * Copied to currentIndex only when it is smaller than the adapter's item count; otherwise
     * currentIndex keeps its previous value.
     */
    public static int sStartIndex = 0;
    /**
     * Passed unchanged into each AccompanyPopup that showAccompanyPopup builds.
     */
    public static boolean sFromOutside = false;
    public static boolean sResumed = false;
    public ImageView backButton;
    public RelativeLayout portraitTopLayout;
    public View statusBarView;
    public LinearLayout titleLayout;
    public View smallCastView;
    public ImageView shareButton;
    public ImageView castButton;
    public TextView titleText;
    public TextView subtitleText;
    public LinearLayout smallCastLayout;
    public LinearLayout menuLayout;
    public ImageView lockButton;
    public View portraitLayout;
    public SmallAliVideoView smallVideoView;
    public View popupMaskView;
    public TextView castDeviceText;
    public AliVideoView videoView;
    public TextView castStatusText;
    public LinearLayout episodeLayout;
    public LinearLayout settingLayout;
    public RelativeLayout controlLayout;
    public LinearLayout landscapeTipPanel;
    /**
     * Cleared, together with isCastPaused, when restoreLocalPlayback leaves cast mode.
     */
    public boolean isCastLoading;
    public LinearLayout speedLayout;
    public VerticalPlayerFunctionView verticalFunctionView;
    public TextView smallTitleText;
    /**
     * Replaced by a new picker on every showDlnaDialog call; the LetsView callbacks null-check it
     * before dismissing it or pushing devices.
     */
    public DlnaDevicesDialog dlnaDialog;
    public String sourceName;
    public ImageView smallPlayButton;
    public ImageView verticalPlayButton;
    public PlayerDialog playerDialog;
    public MarkSeekBar seekBar;
    public MarkSeekBar smallSeekBar;
    public PlayerOverlay playerOverlay;
    /**
     * The most recently built popup; it is reassigned each time the avatar check in
     * showAccompanyPopup passes.
     */
    public AccompanyPopup accompanyPopup;
    /**
     * Source of the accompany avatar id; when it is null the id counts as 0 and no popup is shown.
     */
    public PlayInfo playInfo;
    public ConstraintLayout landscapeLayout;
    public Video currentVideo;
    public View landscapeTipView;
    public boolean isPrepared;
    /**
     * Set by switchToLandscape from the small player's seek position, before playCurrentVideo
     * starts the landscape player.
     */
    public long resumePosition;
    public LinearLayout castControlLayout;
    public LinearLayout smallCastControlLayout;
    public LinearLayout smallControlLayout;
    public View portraitTipView;
    public WebDialog webDialog;
    public VideoPlayerAdapter videoAdapter;
    public RelativeLayout videoContainer;
    public PlayerEpisodesAdapter episodesAdapter;
    public ImageView favoriteButton;
    public TextView timeText;
    public RelativeLayout smallVideoContainer;
    /**
     * Told through onCastPlaying when the cast device reports successful playback.
     */
    public final PlaybackController playbackController = new PlaybackController();
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Index of the episode to play; it changes only when sStartIndex is within the item count.
     */
    public int currentIndex = 0;
    public int retryCount = 0;
    public boolean isBuffering = false;
    /**
     * Remote progress as a whole percentage, 0 to 100 for positions within the duration, computed
     * in onProgress and shown on a seek bar whose max is 100.
     */
    public int castProgress = 0;
    public String resolutionText = "N/A";
    /**
     * Pushed into whichever video view is active when restoreLocalPlayback runs.
     */
    public boolean cacheEnabled = true;
    public boolean isBackgroundPlay = false;
    public boolean isAlbumMode = false;
    public boolean showSeekMarks = false;
    public boolean hasPendingSeek = false;
    public boolean isAlbumListShown = false;
    /**
     * Re-applied to lockButton at the end of switchToLandscape.
     */
    public boolean lockSelected = false;
    public boolean switchedToLandscape = false;
    public float playbackSpeed = 1.0F;
    public boolean isCastPaused = false;

    /**
     * Picks the episode source: no intent exits the player, an album starts an asynchronous fetch,
     * a non-empty static list is copied and played at once, and anything else shows a load error.
     */
    public final void loadEpisodes() {
        if (getIntent() == null) {
            exitPlayer();
            return;
        }
        if (sAlbum != null) {
            // The fetch result goes to onAlbumVideosLoaded, so playback for the album case does
            // not start in this method.
            EpisodeRepository.getInstance().loadAlbumVideos(sAlbum.getId(), list -> onAlbumVideosLoaded(list));
        } else if (sVideoList.size() > 0) {
            // The episodes adapter is optional; when it exists it gets its own copy of the list
            // and its size bounds sStartIndex.
            PlayerEpisodesAdapter adapter = episodesAdapter;
            if (adapter != null) {
                adapter.items.clear();
                episodesAdapter.items.addAll(sVideoList);
                episodesAdapter.notifyDataSetChanged();
                // Example: with 5 items, sStartIndex 2 sets currentIndex to 2, while sStartIndex 7
                // leaves currentIndex unchanged.
                if (sStartIndex < episodesAdapter.items.size()) {
                    currentIndex = sStartIndex;
                }
            } else if (sStartIndex < videoAdapter.getItems().size()) {
                currentIndex = sStartIndex;
            }
            videoAdapter.getItems().clear();
            videoAdapter.getItems().addAll(sVideoList);
            videoAdapter.notifyDataSetChanged();
            // The adapters hold their own references after addAll, so clearing the static list
            // here does not empty them.
            sVideoList.clear();
            // Starts playback only after both adapters hold the new list.
            playCurrentVideo();
        } else {
            showLoadError(-10001);
        }
    }

    public final void showDlnaDialog() {
        // The click event is logged only when a video is loaded; the network and activity checks
        // below run either way.
        if (currentVideo != null) {
            Album album = getCurrentAlbum();
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "dlna", "click", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()), getOrientationName(), null);
        }
        // When NetworkUtils.e() returns false, only a toast is shown: no picker, callback or
        // search is set up.
        if (!NetworkUtils.e()) {
            ToastUtil.show("\u8bf7\u5148\u8fde\u63a5WIFI");
            return;
        }
        // Stops before any dialog or callback is created when the activity cannot host a dialog.
        if (Utility.isActivityUnavailable(mActivity)) {
            return;
        }
        if (dlnaDialog != null) {
            dlnaDialog = null;
        }
        dlnaDialog = new DlnaDevicesDialog(mActivity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The search stops on every dismiss, whether or not a device was picked.
                LetsViewManager.getInstance(AppContext.getContext()).stopSearch();
                // Resume local playback when the picker closes without a cast connection
                if (!VideoPlayerActivityV5.isCastConnected(VideoPlayerActivityV5.this)) {
                    // The resume target follows the current screen mode: the small player or the
                    // full one.
                    if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.resumeSmallPlayer(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.resumeFullPlayer(VideoPlayerActivityV5.this);
                    }
                }
            }
        }, new ItemClickListener<DeviceInfo>() {
            @Override
            public void onItemClick(View view, DeviceInfo info, int position, int type) {
                // preventDoubleClick runs first so a double tap does not start two connections.
                Utility.preventDoubleClick(view);
                // Picking the device that is already connected shows a toast and keeps the current
                // session.
                if (LetsViewManager.isSameDevice(LetsViewManager.getInstance(AppContext.getContext()).getConnectedDevice(), info)) {
                    ToastUtils.A("\u5f53\u524d\u8bbe\u5907");
                    return;
                }
                // Dismissing here also runs the dismiss listener above, which stops the device
                // search.
                if (VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).isShowing()) {
                    VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).dismiss();
                }
                // The full device label is always updated; the small label is updated only in
                // small-screen mode.
                VideoPlayerActivityV5.showCastPanel(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallDeviceText(VideoPlayerActivityV5.this)
                            .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                            info.getName()));
                }
                VideoPlayerActivityV5.getDeviceText(VideoPlayerActivityV5.this)
                        .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                        info.getName()));
                // Marks a device switch, so the stop event caused by disconnecting the old device
                // is swallowed once in onStop.
                VideoPlayerActivityV5.setSwitchingDevice(VideoPlayerActivityV5.this, true);
                // Clearing the stopped flag lets onConnectFail show its toast again for the new
                // session.
                VideoPlayerActivityV5.setCastStopped(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.updateCastViews(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo != null) {
                    Album album = VideoPlayerActivityV5.getTrackAlbum(activity);
                    int id = VideoPlayerActivityV5.this.currentVideo.getId();
                    TrackHelper trackHelper = TrackHelper.INSTANCE;
                    TrackSdk.onEvent("function_video", "dlna", "clickdevice",
                            "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                            "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                            VideoPlayerActivityV5.getTrackOrientation(VideoPlayerActivityV5.this), null);
                }
                // Local playback stops before the connection starts, so the phone and the device
                // do not both play.
                VideoPlayerActivityV5.stopLocalPlayback(VideoPlayerActivityV5.this);
                // The old device is disconnected first; its stop event is the one that the
                // switching flag makes onStop ignore.
                if (LetsViewManager.getInstance(AppContext.getContext()).getConnectedDevice() != null) {
                    LetsViewManager.getInstance(AppContext.getContext()).disconnect();
                }
                LetsViewManager.getInstance(AppContext.getContext()).connect(info);
                VideoPlayerActivityV5 target = VideoPlayerActivityV5.this;
                // The current video is sent straight after connect, without waiting for a
                // connection callback.
                VideoPlayerActivityV5.castVideo(target, target.currentVideo);
            }
        });
        // A new callback bound to this activity is installed on every showDlnaDialog call, before
        // the search starts.
        LetsViewManager.getInstance(AppContext.getContext()).setCallback(new LetsViewCallback() {
            @Override
            public void onLoading() {
                // Marking the cast as connected while it loads lets the progress events that
                // follow pass the isCastConnected check.
                VideoPlayerActivityV5.setCastConnected(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LogUtil.d("LetsViewHelper_v5", "onLeboLoading");
            }

            @Override
            public void onProgress(int duration, int position) {
                // Progress events are ignored unless the cast is marked connected.
                if (VideoPlayerActivityV5.isCastConnected(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    // Needs a current video, the time label for the current screen mode and a
                    // duration of at least 1; that last check prevents a division by zero below.
                    if (activity.currentVideo != null && (VideoPlayerActivityV5.isSmallScreen(activity)
                            ? VideoPlayerActivityV5.getSmallTimeText(VideoPlayerActivityV5.this) != null
                            : VideoPlayerActivityV5.getTimeText(VideoPlayerActivityV5.this) != null) && duration >= 1) {
                        // Integer percentage: position 31 of duration 120 gives 3100/120, which
                        // truncates to 25.
                        VideoPlayerActivityV5.setCastProgress(VideoPlayerActivityV5.this, position * 100 / duration);
                        if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                            // Max is set to 100 on every event, so the bar reads castProgress as a
                            // percentage whatever max local playback used.
                            VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setMax(100);
                            VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this)
                                    .setProgress(VideoPlayerActivityV5.getCastProgress(VideoPlayerActivityV5.this));
                        } else {
                            VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this).setMax(100);
                            VideoPlayerActivityV5.getSeekBar(VideoPlayerActivityV5.this)
                                    .setProgress(VideoPlayerActivityV5.getCastProgress(VideoPlayerActivityV5.this));
                        }
                        // Scales the remote position to the video's own duration: a video duration
                        // of 240 with position 30 of 120 gives 240*30/120 = 60 for the label.
                        int playedTime = (int) (VideoPlayerActivityV5.this.currentVideo.getDuration() * position / duration);
                        VideoPlayerActivityV5 target = VideoPlayerActivityV5.this;
                        // The stored cast position is the remote position times 1000, while the
                        // label is built from playedTime.
                        long positionMs = position * 1000;
                        VideoPlayerActivityV5.setCastPosition(target, positionMs);
                        String timeLabel = Utility.formatTime(playedTime);
                        // Small-screen mode also records the position for the small cast view.
                        if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getSmallTimeText(VideoPlayerActivityV5.this).setText(timeLabel);
                            VideoPlayerActivityV5.setSmallCastPosition(VideoPlayerActivityV5.this, positionMs);
                        } else {
                            VideoPlayerActivityV5.getTimeText(VideoPlayerActivityV5.this).setText(timeLabel);
                        }
                        Album album = VideoPlayerActivityV5.sAlbum;
                        if (album != null) {
                            album.getId();
                        } else {
                            Video video = VideoPlayerActivityV5.this.currentVideo;
                            if (video != null) {
                                video.getAlbumId();
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlaySuccess(boolean success) {
                LogUtil.d("VideoPlayerActivityV5", "else play success, current thread: " + Thread.currentThread().getName());
                // A successful play ends the device switch, so later stop events are handled
                // normally.
                VideoPlayerActivityV5.setCastConnected(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.setSwitchingDevice(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LogUtil.d("VideoPlayerActivityV5", "Execute PLAY_ACTION");
                VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).onCastPlaying();
                // Shows pause icons because the remote is now playing; small-screen mode has two
                // buttons to update.
                if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onPause() {
                // A remote pause only swaps icons to the play state; no cast flag changes.
                LogUtil.d("VideoPlayerActivityV5", "Execute PAUSE_ACTION");
                if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
                }
            }

            @Override
            public void onDevicesFound(List list, int count) {
                // Devices found while no picker exists are dropped.
                if (VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this) != null) {
                    VideoPlayerActivityV5.getDlnaDialog(VideoPlayerActivityV5.this).setDevices(list);
                }
            }

            @Override
            public void onResume() {
                // A remote resume marks the cast as connected again and switches the icons back to
                // pause.
                VideoPlayerActivityV5.setCastConnected(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LetsViewManager.getInstance(AppContext.getContext()).setPlayState(1);
                if (VideoPlayerActivityV5.isSmallScreen(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onConnectFail() {
                LogUtil.d("LetsViewHelper_v5", "onLeboConnectFail");
                // The toast is skipped only when the cast is both not connected and marked
                // stopped; any other mix shows it.
                if (VideoPlayerActivityV5.isCastConnected(VideoPlayerActivityV5.this)
                        || !VideoPlayerActivityV5.isCastStopped(VideoPlayerActivityV5.this)) {
                    ToastUtil.show("\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5");
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                // Nothing is logged without a current video; the last event field is the
                // orientation followed by a fixed suffix.
                Album album = VideoPlayerActivityV5.getTrackAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        VideoPlayerActivityV5.getTrackOrientation(VideoPlayerActivityV5.this)
                        + "_0_\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5", null);
            }

            @Override
            public void onComplete() {
                // Completion handling is delegated entirely to onCastComplete.
                VideoPlayerActivityV5.onCastComplete(VideoPlayerActivityV5.this);
            }

            @Override
            public void onError() {
                LogUtil.d("VideoPlayerActivityV5", "Execute ERROR_ACTION");
                // Casting stops before the currentVideo check, so the player returns to local mode
                // even when there is no video to log.
                VideoPlayerActivityV5.this.stopCasting(true);
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                Album album = VideoPlayerActivityV5.getTrackAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        VideoPlayerActivityV5.getTrackOrientation(VideoPlayerActivityV5.this) + "_0_\u6295\u653e\u5931\u8d25", null);
            }

            @Override
            public void onStop() {
                LogUtil.d("VideoPlayerActivityV5", "Execute STOP_ACTION");
                // A stop caused by switching to another device is ignored once
                if (VideoPlayerActivityV5.isSwitchingDevice(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setSwitchingDevice(VideoPlayerActivityV5.this, false);
                    return;
                }
                // Only a stop while connected marks the cast as stopped, updates the cast UI and
                // resumes local playback; a stop while not connected changes nothing.
                if (VideoPlayerActivityV5.isCastConnected(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCastStopped(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.updateCastUi(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.resumeLocalPlayback(VideoPlayerActivityV5.this);
                }
            }
        });
        // The search starts after the callback is installed, so found devices reach
        // onDevicesFound.
        LetsViewManager.getInstance(AppContext.getContext()).startSearch();
    }

    /**
     * Leaves cast mode: clears the cast flags, re-enables the cast button, reports play duration,
     * restores the controls for the current orientation and hides the function panel; reload true
     * also loads currentVideo again.
     */
    public final void restoreLocalPlayback(boolean reload) {
        isCastLoading = false;
        isCastPaused = false;
        castButton.setEnabled(true);
        // The play duration is reported before any reload below starts a new load.
        reportPlayDuration();
        // The cache setting is pushed only when it is enabled; when it is false the views keep
        // whatever they had.
        if (cacheEnabled) {
            if (isPortraitScreen()) {
                smallVideoView.setCacheEnable(cacheEnabled);
            } else {
                videoView.setCacheEnable(cacheEnabled);
            }
        }
        // Portrait mode shows the small controls and hides the small cast view and layout;
        // landscape delegates to updatePlaybackControls.
        if (isPortraitScreen()) {
            smallCastView.setEnabled(true);
            smallControlLayout.setVisibility(0);
            smallCastView.setVisibility(8);
            smallCastLayout.setVisibility(8);
        } else {
            updatePlaybackControls();
        }
        // With reload false the player is left as it is, with only the controls changed.
        if (reload) {
            loadVideo(currentVideo);
        }
        hideFunctionPanel();
    }

    /**
     * Does nothing unless playInfo has an accompany avatar id above 0; when it does, local
     * playback pauses, the click is logged and a new popup is built and shown over a mask.
     */
    public final void showAccompanyPopup(String lang) {
        PlayInfo info = playInfo;
        int accompany_avatar_id;
        if (info != null) {
            accompany_avatar_id = info.getAccompany_avatar_id();
        } else {
            accompany_avatar_id = 0;
        }
        if (accompany_avatar_id > 0) {
            if (videoView.isPlaying()) {
                pauseVideo();
            }
            TrackSdk.onEvent("function_video", "player.settig.click", null, null, null, getOrientationLabel(), "");
            AccompanyPopup popup;
            // Ids are passed as strings; with no current video the video id is "0".
            popup = new AccompanyPopup(mActivity, "" + accompany_avatar_id,
                    currentVideo != null ? "" + currentVideo.getId() : "0", lang, sFromOutside);
            accompanyPopup = popup;
            // Closing the popup resumes the full player and hides the mask again.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    VideoPlayerActivityV5.resumeFullPlayer(VideoPlayerActivityV5.this);
                    if (VideoPlayerActivityV5.getPopupMask(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getPopupMask(VideoPlayerActivityV5.this).setVisibility(8);
                    }
                }
            });
            AccompanyPopup current = accompanyPopup;
            // The check keeps an already showing popup from being shown twice.
            if (current != null && !current.isPopupShowing()) {
                // If showPopup throws, the exception is printed and the mask stays hidden, because
                // the mask is shown only after the popup.
                try {
                    hideWordCard();
                    accompanyPopup.showPopup();
                    View view = popupMaskView;
                    if (view != null) {
                        view.setVisibility(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stops early when showCastingTip returns true; otherwise it logs the change, applies the
     * seek-mark setting, swaps the portrait layout for the landscape one and requests landscape
     * orientation.
     */
    public final void switchToLandscape() {
        if (showCastingTip(getResources().getString(com.lorvevia.ergedd.R.string.dlna_exit_other_text))) {
            return;
        }
        Album album = getCurrentAlbum();
        // The screen-change event is logged only when a video is loaded.
        if (currentVideo != null) {
            String orientation = getOrientationName();
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "screen_change", orientation,
                    "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
        }
        switchedToLandscape = true;
        trackOrientationChange("\u6a2a\u5c4f");
        // The assignment inside the condition stores the preference in showSeekMarks and chooses
        // between hiding and showing the marks.
        if (!(showSeekMarks = Preferences.getInstance(AppContext.getContext()).isSeekMarksEnabled())) {
            seekBar.hideMarks();
        } else {
            seekBar.showMarks();
        }
        View portraitTipView = this.portraitTipView;
        // While the portrait tip is visible, the landscape tip is shown in its place, and the
        // playback position is neither carried over nor restarted.
        if (portraitTipView != null && portraitTipView.getVisibility() == 0) {
            landscapeTipView.setVisibility(0);
            landscapeTipPanel.setVisibility(0);
            portraitTopLayout.setVisibility(8);
            portraitLayout.setVisibility(8);
            landscapeLayout.setVisibility(0);
        } else {
            portraitLayout.setVisibility(8);
            landscapeLayout.setVisibility(0);
            // Carry the portrait player's position over to the landscape player
            resumePosition = (int) (smallVideoView.getDuration() * smallSeekBar.getProgress() * 1.0F / 100.0F);
            SmallAliVideoView view = smallVideoView;
            if (view != null) {
                // The small player is paused before playCurrentVideo, so two players do not run at
                // once.
                view.pause();
            }
            playCurrentVideo();
        }
        lockButton.setSelected(lockSelected);
        // 6 is Android's sensor-landscape orientation constant, so the screen can turn between
        // both landscape directions.
        setRequestedOrientation(6);
    }
}
