/*
 * Wires the video player screen's taps, long presses and seek-bar drags to the activity's player
 * actions. initClickListeners registers the player listeners first, then attaches handlers to the
 * root layout, lock mask, control, episode and album panels, favourite, cache and more buttons,
 * and both progress bars. The portrait set of handlers is attached only when isVerticalLayout() is
 * true. Most tap handlers pass the view to Utility.onViewClicked and then call one activity
 * method, so the behaviour lives in those methods. The more button opens a settings popup whose
 * callbacks route back into the same methods, and its mask blocks root-layout taps until the popup
 * is dismissed.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.base.OnSingleClickListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.MoreClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under the /home/video path, so the screen can be opened by that path
 * rather than by class.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * Static, so the selection indexes, the album and the auto-play, completed and live flags are
     * shared by every instance of the activity and outlive any one of them.
     */
    public static int selectedIndex;
    public static int lastIndex;
    public static Album currentAlbum;
    public static boolean isAutoPlaying = false;
    public static boolean isCompleted = false;
    public static boolean isLiveMode = false;
    public ImageView portraitPlayIcon;
    public View backPlayLayout;
    public View backPlayButton;
    public ImageView favoriteImage;
    public TextView titleText;
    public LinearLayout bottomControlsLayout;
    public LinearLayout moreLayout;
    public SmallAliVideoView smallVideoView;
    public View lockMask;
    public View cacheButton;
    public TextView openContentButton;
    public TextView recommendedContent;
    public View controlsView;
    public LinearLayout extraLayout;
    public LinearLayout backLayout;
    public LinearLayout nextLayout;
    public LinearLayout repeatLayout;
    public LinearLayout controlsLayout;
    public TextView currentTimeText;
    public ImageView collectImage;
    public ImageView playButtonSmall;
    public String currentSentence;
    public ImageView horizontalBeforeLineIcon;
    public ImageView horizontalNextLineIcon;
    public ImageView pauseImage;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public TextView smallCurrentTimeText;
    public PlayInfo playInfo;
    public TextView durationText;
    public ConstraintLayout rootLayout;
    public LinearLayout episodesLayout;
    public Video currentVideo;
    public CountDownTimer countDownTimer;
    public CountDownTimer tipCountDownTimer;
    public LinearLayout topBar;
    public LinearLayout rightPanel;
    public View hintView;
    public LinearLayout episodeEntryLayout;
    public WordDialog wordDialog;
    public LinearLayout albumListLayout;
    public WebDialog webDialog;
    public ProgressBar loadingProgress;
    public View backView;
    public VideoPlayerAdapter videoAdapter;
    public ProgressBar bufferProgress;
    public RelativeLayout bottomBar;
    public ImageView backIcon;
    public ImageView orientationImage;
    public RelativeLayout titleBar;
    public ImageView favoriteButton;
    public RelativeLayout controlBar;
    /**
     * Final and created with the activity; mainHandler is bound to the main looper, so anything
     * posted through it runs on the UI thread.
     */
    public final PlayActionHandler playActionHandler = new PlayActionHandler();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats times as 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so use it
     * from one thread only.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int playState = 0;
    public boolean isStarted = false;
    public boolean isPaused = false;
    public boolean isLocked = false;
    public boolean isSeeking = false;
    public boolean isFinished = false;
    /**
     * Starts at -1, outside any valid list index.
     */
    public int pendingCardIndex = -1;
    public PlayerMoreDialog moreDialog = null;
    public boolean isDialogShowing = false;
    public boolean isAutoPlay = false;
    public boolean isVip = false;
    /**
     * Playback speed multiplier, starting at normal speed 1.0.
     */
    public float playSpeed = 1.0F;
    public boolean isSubtitleShown = false;

    /**
     * 初始化所有点击监听器和交互事件
     */
    public final void initClickListeners() {
        initPlayerListeners();
        // 根布局点击监听器 - 用于显示/隐藏控制面板
        rootLayout.setOnClickListener(v -> {
            Utility.onViewClicked(v);
            // 检查遮罩是否可见
            if ((getCoverView() != null && getCoverView().getVisibility() == View.VISIBLE) || (getMoreMaskView() != null && getMoreMaskView().getVisibility() == View.VISIBLE)) {
                return;
            }
            // While buffering, a tap calls onRetry instead of showing or hiding the control panel.
            if(!isBuffering){
                togglePanel();
            }else{
                onRetry();
            }
        });
        
        lockMask.setOnClickListener(v -> {
            onLockMaskClick(v);
        });

        // The pause, portrait play, small seek bar, background-play, orientation, episode entry,
        // repeat and favourite-image handlers are attached only in the vertical layout. In any
        // other layout these views get no listener from here.
        if(isVerticalLayout()){
            controlsLayout.setOnClickListener(v -> {
                onControlsClick(v);
            });
            // 暂停按钮
            pauseImage.setOnClickListener(v -> {
                Utility.onViewClicked(v);
                // pauseImage and playButtonSmall both call togglePlayPause, so the two buttons
                // behave the same.
                togglePlayPause();
            });
            
            // 竖屏模式下底部播放按钮
            playButtonSmall.setOnClickListener(v -> {
                Utility.onViewClicked(v);
                togglePlayPause();
            });

            smallSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Progress when the drag began, compared with the final progress to label the drag
                // for tracking.
                public int mLastProgress = 0;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                    // Marks the controls as in use for the drag and records the starting progress
                    // before notifying onEpisodeChanged and onSpeedChanged.
                    setControlsVisible(true);
                    mLastProgress = seekBar.getProgress();
                    onEpisodeChanged();
                    onSpeedChanged();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clears the in-drag state and cancels auto-hide before any seek is issued.
                    setControlsVisible(false);
                    setPreloaded(false);
                    cancelAutoHide();
                    if (isDownloadable()) {
                        if (smallVideoView.getDuration() > 0) {
                            // The small bar is treated as a 0 to 100 percentage: a duration of
                            // 120000 with progress 25 seeks to 120000 * 25 / 100 = 30000. Nothing
                            // is sought while the duration is still 0 or less.
                            int seek = (int) (smallVideoView.getDuration() * seekBar.getProgress() * 1.0f / 100);
                            smallVideoView.seekTo(seek);
                        }
                    }
                    if(isFullScreen()){
                        // In full screen the target comes from the video's own duration with the
                        // same percentage: duration 300 and progress 40 give 120. A target at or
                        // past the duration ends playback through onPlaybackEnded instead of
                        // seeking, so a drag to 100 never seeks to the very end.
                        errorCount = (int) (currentVideo.getDuration()*getSmallSeekBar().getProgress()/(100* 1.0f));
                        LogUtil.log("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:" + errorCount);
                        int maxProgress = (int) currentVideo.getDuration();
                        if (errorCount >= maxProgress) {
                            onPlaybackEnded();

                        } else {
                            seekToPosition(errorCount);
                        }
                    }

                    if (currentVideo == null) {
                        return;
                    }
                    // The label is forward when the drag ended below its start and back otherwise,
                    // including when the progress did not change.
                    String behavior = "back";
                    if (mLastProgress > seekBar.getProgress()) {
                        behavior = "forward";
                    }
                    Album album = getAlbum();
                    // Reports the drag with the video and album ids and their encoded names.
                    TrackSdk.onEvent("function_video", "bardrag", behavior, "video_" + currentVideo.getId() + "_" + TrackHelper.params.encode(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.params.encode(album.getName()));
                }
            });
            backPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onViewClicked(v);
                    toggleAudioLock();
                }
            });
            backView.setOnClickListener((v) -> {onBackViewClick(v);});

            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBottomBarClick(v);
                }
            });

            orientationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onViewClicked(v);
                    // Flips between two modes: a current mode of 1 becomes 0, and any other value
                    // becomes 1.
                    int mode = getPlaybackMode()==1?0:1;
                    setPlayMode(mode);
                }
            });

            // Does not call Utility.onViewClicked itself and only toggles the episode panel.
            episodeEntryLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    toggleEpisodePanel();
                }
            });
            // repeatLayout and nextLayout both call startPlaybackSetup, so they act the same.
            repeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onViewClicked(v);
                    startPlaybackSetup();
                }
            });
            // favoriteImage and favoriteButton both call toggleFavorite.
            favoriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onViewClicked(v);
                    toggleFavorite();
                }
            });
        }

        backLayout.setOnClickListener((v) -> {
            onOverlayTap(v);
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                startPlaybackSetup();
            }
        });
        collectImage.setOnClickListener((v) -> {
            onReplayClick(v);
        });

        // Picking an episode hides the episode panel and clears the current playback state before
        // onLineItemClick receives the list, its layout manager and the picked position.
        videoAdapter.setOnClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Utility.onViewClicked(v);
                episodePanel.setVisibility(View.GONE);
                clearPlaybackState();
                onLineItemClick(episodeRecyclerView, episodeLayoutManager, position, v);
            }
        });

        // 控制面板长按和点击监听器
        View.OnLongClickListener lockMessage = v -> {
            return unlockScreen(v);
        };
        // One long-click handler is shared by controlsView and rightPanel. Returning
        // unlockScreen's result tells Android whether the long press was consumed, while a short
        // tap on rightPanel calls lockScreen instead.
        controlsView.setOnLongClickListener(lockMessage);
        rightPanel.setOnLongClickListener(lockMessage);
        rightPanel.setOnClickListener((v) -> {
            lockScreen(v);
        });

        // 进度条拖拽监听器
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // 拖拽的起止点
            public int mLastProgress = 0;
            // Follows the latest user-driven progress. A programmatic change is taken only while
            // the value is still -1, its initial state. It is also reset to the current progress
            // when a drag starts.
            public int position = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser || position == -1) {
                    position = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                setControlsVisible(true);
                mLastProgress = seekBar.getProgress();
                position = seekBar.getProgress();
                onEpisodeChanged();
                // Unlike the small bar, this drag cancels the auto-hide timer when it starts and
                // does not call onSpeedChanged.
                cancelAutoHideTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setControlsVisible(false);
                setPreloaded(false);
                // The panel is toggled once the drag ends, before any seek.
                togglePanel();
                if (isDownloadable()) {
                    if (getPlayer().getDuration() > 0) {
                        // Here the bar's own maximum is the divisor: a duration of 60000 with
                        // progress 50 of max 100 seeks to 30000. The duration is cast to int
                        // before multiplying, so any fraction is dropped first.
                        int seek = (int) ((int) getPlayer().getDuration() * seekBar.getProgress() * 1.0f / seekBar.getMax());
                        getPlayer().seekTo(seek);
                    }
                }
                if(isFullScreen()){
                    // The full-screen path divides by 100, not by getMax(), so it treats the bar
                    // as having a maximum of 100. Duration 200 with progress 75 gives 150, which
                    // is below 200 and so is passed to seekToPosition.
                    errorCount = (int) (currentVideo.getDuration()*getProgressSeekBar().getProgress()/(100* 1.0f));
                    int maxProgress = (int) currentVideo.getDuration();
                    LogUtil.log("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:" + errorCount);
                    if (errorCount >= maxProgress) {
                        onPlaybackEnded();
                    } else {
                        seekToPosition(errorCount);
                    }
                }

                if (currentVideo == null) {
                    return;
                }
                String behavior = "back";
                if (mLastProgress > seekBar.getProgress()) {
                    behavior = "forward";
                }
                Album album = getAlbum();
                TrackSdk.onEvent("function_video", "bardrag", behavior, "video_" + currentVideo.getId() + "_" + TrackHelper.params.encode(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.params.encode(album.getName()));
            }
        });


        hintView.setOnClickListener(v -> {
            onHintClick(v);
        });

        // 选集按钮点击监听器
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                // onRetry runs first, then the episode panel is shown. If the panel is already
                // visible, only onRetry takes effect.
                onRetry();
                if (episodePanel.getVisibility() == View.GONE) {
                    episodePanel.setVisibility(View.VISIBLE);
                }
            }
        });

        albumListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                // Toggles the panel and hides the episode panel, closing what the episodes button
                // opens.
                togglePanel();
                if (episodePanel.getVisibility() == View.VISIBLE) {
                    episodePanel.setVisibility(View.GONE);
                }
            }
        });


        // 背景播放切换布局点击监听器
        backPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                // backPlayLayout does the same as backPlayButton: both call toggleAudioLock.
                toggleAudioLock();
            }
        });

        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utility.onViewClicked(v);
                // The long press counts as consumed only when unlockBackgroundPlay returns true.
                return unlockBackgroundPlay();
            }
        });



        topBar.setOnClickListener(v -> {
            onTopBarClick(v);
        });

        // 更多按钮点击监听器
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                // The settings click is reported with the current play URL before the popup is
                // built.
                TrackSdk.onEvent("function_video", "player.settig.click", null, null, null, getPlayUrl(), "");
                List<VideoSource> sources = null;
                // Sources fall back to an empty list when there is no playInfo or it has no
                // subtitle sources, so the popup always receives a list.
                if (playInfo != null) {
                    sources = playInfo.getSrt_sources();
                }
                if (sources == null) {
                    sources = new ArrayList<>();
                }

                SubtitleDownloadUtil subtitleDownloadUtil = SubtitleDownloadUtil.INSTANCE;
                // Saved subtitles are looked up by video id, or by 0 when there is no current
                // video. Any saved entry makes the popup start with subtitles on.
                List<Subtitle> savedSubtitleList = subtitleDownloadUtil.getSubtitles(currentVideo != null ? currentVideo.getId() : 0);

                boolean defaultOpen = false;
                if (savedSubtitleList != null && savedSubtitleList.size() > 0) {
                    defaultOpen = true;
                }

                // A new popup is built on every click. It receives the video id, current index,
                // drag and speed settings, the inverse of isLaunchPending(), the sources and the
                // subtitle default.
                playerDialog = new AdPlayerController(getActivityContext(), currentVideo != null ? currentVideo.getId() : 0, getCurrentIndex(), isDragEnabled(), getPlaybackSpeedMode(), !isLaunchPending(), sources, defaultOpen);
                // Each popup callback forwards to one activity method, so choices made in the
                // popup take effect only through these calls.
                playerDialog.setOnPlayMoreListener(new PlayMoreListener() {
                    @Override
                    public void onAutoPlayEnabled() {
                        setAutoPlay(true);
                    }

                    @Override
                    public void onAutoPlayDisabled() {
                        setAutoPlay(false);
                    }

                    @Override
                    public void onSpeedSelected(TripeSpeed speed, int position) {
                        // The speed's list position, value and name are all passed to reportSpeed.
                        reportSpeed(position, speed.getValue(), speed.getName());
                    }

                    @Override
                    public void onSubtitleSelected(Subtitle subtitle) {

                    }

                    @Override
                    public void onSourceSelected(VideoSource videoSource) {
                        setVideoSource(videoSource);
                    }

                    @Override
                    public void onVipStateChanged(Boolean state) {
                        applyVipState(state);
                    }

                    @Override
                    public void onLiveFlagChanged(Boolean state) {
                        applyLiveFlag(state);
                    }

                    @Override
                    public void onPlayModeSelected(int mode) {
                        setPlayMode(mode);
                    }

                    @Override
                    public void onOtherSelected() {
                        reportOther("其它");
                    }

                    @Override
                    public void onSettingClick() {
                        onPlayerSetup();
                    }

                    @Override
                    public void onVipFlagChanged(Boolean state) {
                        setVipFlag(state);
                    }

                    @Override
                    public void onTipVisibilityChanged(Boolean state) {
                        setTipVisible(state);
                    }
                });
                playerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal toggles the panel back and hides the more mask, which lets
                        // root-layout taps through again.
                        togglePanel();
                        getMoreMaskView().setVisibility(View.GONE);
                    }
                });
                // Shown only when not already showing. onRetry runs first and the mask goes up
                // after show. Any exception from these steps is printed and does not propagate out
                // of the click handler.
                if ((playerDialog != null && !playerDialog.isShowing())) {
                    try {
                        onRetry();
                        playerDialog.show();
                        getMoreMaskView().setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        bottomControlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                onBottomBarClick(v);
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                toggleFavorite();
            }
        });
        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                startDownload();
            }
        });

        extraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                showMessage("");
            }
        });

        horizontalBeforeLineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFullScreen()){
                    // Full-screen line jumps start from getSavedPosition, other modes from the
                    // player's live position. resolveStartPosition picks the target time from the
                    // subtitles.
                    long tmp = getSavedPosition();
                    long seekTime = resolveStartPosition(getSubtitles(), tmp);
                    // The video duration is multiplied by 1000 to match the scale of seekTime, and
                    // a target below 0 or beyond that scaled duration is ignored. With no current
                    // video the bound is 0, so only a target of exactly 0 passes.
                    float duration = currentVideo != null ? currentVideo.getDuration()*1000.0f : 0;
                    if (seekTime < 0 || seekTime > duration) {
                        return;
                    }
                    // seekTime is divided by 1000 back to the duration's scale, truncating: 12500
                    // becomes 12.
                    seekToPosition(seekTime / 1000);
                }else {
                    long tmp = getPlayer().getPosition();
                    long seekTime = resolveStartPosition(getSubtitles(), tmp);
                    // Outside full screen, seekTime goes straight to the player, bounded by the
                    // player's own duration.
                    if (seekTime < 0 || seekTime > getPlayer().getDuration()) {
                        return;
                    }
                    getPlayer().seekTo(seekTime);
                }
            }
        });
        horizontalNextLineIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(isFullScreen()){
                    long tmp = getSavedPosition();
                    long seekTime = resolveSeekPosition(getSubtitles(), tmp);
                    float duration = currentVideo != null ? currentVideo.getDuration()*1000.0f : 0;
                    if (seekTime < 0 || seekTime > duration) {
                        return;
                    }
                    // One is added after the truncating division, so 12500 becomes 12 + 1 = 13,
                    // landing after 12.5 rather than before it.
                    seekToPosition((seekTime / 1000) + 1);
                }else {
                    long tmp = getPlayer().getPosition();
                    long seekTime = resolveSeekPosition(getSubtitles(), tmp);
                    // Unlike the previous-line handler, this check rejects a target of 0 as well
                    // as negative targets.
                    if (seekTime <= 0 || seekTime > getPlayer().getDuration()) {
                        return;
                    }
                    getPlayer().seekTo(seekTime);
                }
            }
        });
    }
}
