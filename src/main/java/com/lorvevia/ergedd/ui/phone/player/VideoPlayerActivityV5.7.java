package com.lorvevia.ergedd.ui.phone.player;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.AlbumUpdatedEvent;
import com.lorvevia.ergedd.event.NetworkEvent;
import com.lorvevia.ergedd.event.ProgressEvent;
import com.lorvevia.ergedd.event.VideoCachedEvent;
import com.lorvevia.ergedd.event.VideoSavedEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceCollectionListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceMoreListener;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.minyea.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

import java.io.File;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int albumIndex;
    public static Album currentAlbum;
    public static boolean autoPlayEnabled = false;
    public ImageView backButton;
    public TextView timeText;
    public TextView videoTitleText;
    public ImageView lockButton;
    public RelativeLayout bottomPanel;
    public CommonTextView nextText;
    public ImageView playPauseButton;
    public CommonTextView previousText;
    public RelativeLayout bottomControlLayout;
    public CommonTextView speedText;
    public TextView subtitleText;
    public ImageView previousButton;
    public View fullscreenMask;
    public SmallAliVideoView smallVideoView;
    public ImageView nextButton;
    public TextView progressText;
    public AliVideoView videoView;
    public TextView durationText;
    public RecyclerView episodesRecyclerView;
    public RecyclerView albumRecycler;
    public LinearLayout playAndPauseLayout;
    public LinearLayout topControlsLayout;
    public LinearLayout progressLayout;
    public ImageView backIcon;
    public RelativeLayout emptyLayout;
    public RecyclerView episodeRecycler;
    public HomeAlbumListAdapter albumListAdapter;
    public RelativeLayout albumListLayout;
    public ImageView fullscreenButton;
    public VerticalPlayerFunctionView functionView;
    public TextView bufferText;
    public ImageView collectButton;
    public TextView progressTimeText;
    public Video currentVideo;
    public CountDownTimer hideTimer;
    public boolean isCardShowing;
    public CountDownTimer controlsHideTimer;
    public boolean hasSubtitle;
    public WebDialog webDialog;
    public ImageView collectImage;
    public View loadingView;
    public ImageView ivLockOverlay;
    public TextView currentDeviceVerticalView;
    public ImageView horizontalBeforeLineIcon;
    public RelativeLayout landscapeOverlayLayout;
    public TextView switchDeviceVerticalView;
    public RelativeLayout topBarLayout;
    public boolean isFullscreen = false;
    public int selectedPosition = 0;
    public PlayerMoreDialog moreDialog = null;
    public boolean isAbLoopEnabled = false;
    public boolean isControlsTimerRunning = false;
    public boolean isCollected = false;
    public long endTime = 0L;
    public boolean isSwitchingVideo = false;

    public final void initPlayerListeners() {

        videoView.setOnSentenceMoreListener(new SentenceMoreListener() {
            @Override
            public void onMoreClick() {
                if (VideoPlayerActivityV5.getSentenceLayout(VideoPlayerActivityV5.this) == null
                        || VideoPlayerActivityV5.getSentenceLayout(VideoPlayerActivityV5.this).getVisibility() != View.VISIBLE) {
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).isPlaying()) {
                        resumeVideo();
                    }
                    if (VideoPlayerActivityV5.getLockIcon(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        VideoPlayerActivityV5.getLockIcon(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.setSentenceLooping(VideoPlayerActivityV5.this, false);
                        VideoPlayerActivityV5.hideSentenceView(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.getLockIcon(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        videoView.setOnSentenceCollectionListener(new SentenceCollectionListener() {
            @Override
            public void onCollectionChanged(boolean isCollect) {
                if (isCollect) {
                    VideoPlayerActivityV5.getCollectImageView(VideoPlayerActivityV5.this)
                            .setImageResource(R.drawable.sentence_collectioned_horizontal);
                } else {
                    VideoPlayerActivityV5.getCollectImageView(VideoPlayerActivityV5.this)
                            .setImageResource(R.drawable.sentence_uncollection_horizontal);
                }
            }
        });

        videoView.setVideoViewListener(new VideoPlayerListener() {
            @Override
            public void onCacheAvailable(File file, String url) {
                if (file.getAbsolutePath().endsWith(".download")) {
                    return;
                }
                if (currentVideo == null) {
                    return;
                }
                if (VideoPlayerActivityV5.getCurrentVideoUrl(VideoPlayerActivityV5.this) != null
                        && VideoPlayerActivityV5.getCurrentVideoUrl(VideoPlayerActivityV5.this).equals(url)) {
                    if (!file.exists()) {
                        return;
                    }
                    // Files under 10 KB are treated as incomplete downloads
                    if (file.exists()) {
                        if (file.length() < 10 * 1024L) {
                            return;
                        }
                    }
                    try {
                        if (currentVideo != null) {
                            currentVideo.setLocalPath(file.getAbsolutePath());
                            currentVideo.saveDb();
                        }
                    } catch (Exception e) {
                    }
                    VideoPlayerActivityV5.getVideoPlayerAdapter(VideoPlayerActivityV5.this).notifyDataSetChanged();
                    EventBus.getDefault().post(new VideoCachedEvent());
                }
            }

            @Override
            public void onCacheUpdate(File videoFile, String url, int percent) {
                LogUtil.log("VideoPlayerActivityV5", "onCacheUpdate：" + percent);
                VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                if (VideoPlayerActivityV5.isRetryAllowed(VideoPlayerActivityV5.this)
                        && (percent > VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).getProgress() + 8
                        || percent == 100)) {
                    VideoPlayerActivityV5.getNextButton(VideoPlayerActivityV5.this).setEnabled(true);
                    VideoPlayerActivityV5.setSeekingState(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onFirstFrameRendered() {
                LogUtil.log("VideoPlayerActivityV5", "firstFrame");
                VideoPlayerActivityV5.onFirstFrame(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isFirstFrameReady(VideoPlayerActivityV5.this)) {
                    if (isCardShowing) {
                        isCardShowing = false;
                        toggleAudioLock();
                    } else {
                        isCardShowing = true;
                        unlockBackgroundPlay();
                    }
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0
                            && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this)
                                .seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setAutoPlayPending(VideoPlayerActivityV5.this, false);
                } else if (VideoPlayerActivityV5.isResumePending(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0
                            && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this)
                                .seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                    }
                    VideoPlayerActivityV5.setResumePending(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (isFinishing()) {
                    return;
                }
                VideoPlayerActivityV5.onRefresh(VideoPlayerActivityV5.this);
                LogUtil.log("VideoPlayerActivityV5", "video.handlerError:" +
                        errorInfo.getCode() + ":" + errorInfo.getExtra() + ":" + errorInfo.getMsg());
                VideoPlayerActivityV5.handlePlayError(VideoPlayerActivityV5.this, errorInfo);
                if (!VideoPlayerActivityV5.isTrialEnded(VideoPlayerActivityV5.this)) {
                    // After two failures for the same video, its cached file is deleted
                    Integer times = (Integer) VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                            .get(currentVideo != null ? currentVideo.getId() : 0);
                    if (times == null) {
                        times = 0;
                    }
                    times += 1;
                    VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                            .put(currentVideo != null ? currentVideo.getId() : 0, times);
                    if (times >= 2) {
                        Video hdv = VideoPlayerActivityV5.resolveVideo(VideoPlayerActivityV5.this, currentVideo);
                        if (hdv != null) {
                            try {
                                File file = new File(hdv.getLocalPath());
                                file.delete();
                                VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                                        .put(currentVideo != null ? currentVideo.getId() : 0, 0);
                                ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                VideoPlayerActivityV5.onPlayerReset(VideoPlayerActivityV5.this);
            }

            @Override
            public void onLoadingBegin() {
                VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).showLoading();
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, true);
            }

            @Override
            public void onLoadingEnd() {
                VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).hideLoading();
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPositionUpdate(long position) {
                LogUtil.log("VideoPlayerActivityV5", "onPositionUpdate：" + position);
                // Past the loop end: jump back to the loop start
                if (VideoPlayerActivityV5.isAbLoopActive(VideoPlayerActivityV5.this)
                        && VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).isPlaying()) {
                    if (position >= VideoPlayerActivityV5.getEndTime(VideoPlayerActivityV5.this)
                            && VideoPlayerActivityV5.getSubtitleOffset(VideoPlayerActivityV5.this) > 0
                            && VideoPlayerActivityV5.getEndTime(VideoPlayerActivityV5.this) > 0) {
                        resumeVideo();
                        VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this,
                                VideoPlayerActivityV5.getSubtitleOffset(VideoPlayerActivityV5.this));
                    }
                }
                updateProgress((int) position);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPrepared() {
                LogUtil.log("VideoPlayerActivityV5", "onPrepared");
                VideoPlayerActivityV5.onRestart(VideoPlayerActivityV5.this);
                if (currentVideo != null) {
                    Preferences.getInstance(AppContext.a()).setLastPlayVideoId(currentVideo.getId());
                    EventBus.getDefault().post(new ProgressEvent(currentVideo.getId()));
                }
                VideoPlayerActivityV5.setProgressVisible(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setBufferingVisible(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.onPlayerReady(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.onVideoLoaded(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.onVideoStarted(VideoPlayerActivityV5.this);

                VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).setMax(100);
                // 归因数据统计
                AttributionSdk.getAttributionManger().trackOnce("play_callback");
                VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                VideoPlayerActivityV5.onEpisodeChanged(VideoPlayerActivityV5.this);
                if (User.isVip()) {
                    Preferences.getInstance(VideoPlayerActivityV5.getVipContext(VideoPlayerActivityV5.this))
                            .incrementVipVideoPlayCount();
                    int count = Preferences.getInstance(VideoPlayerActivityV5.getVipCountContext(VideoPlayerActivityV5.this))
                            .getVipVideoPlayCount();
                    if (count == ConfigUtils.Companion.getInt("", -1)) {
                        EventBus.getDefault().post(new NetworkEvent());
                    }
                }
                VideoPlayerActivityV5.onPlayerStarted(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                try {
                    if (currentVideo != null) {
                        if (currentAlbum != null) {
                            currentVideo.setAlbumId(currentAlbum.getId());
                            currentAlbum.saveDb();
                        } else {
                            if (currentVideo.getAlbumId() != 0) {
                                Album album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                                album.saveDb();
                            }
                        }
                        currentVideo.saveDb();
                        EventBus.getDefault().post(new AlbumUpdatedEvent());
                        EventBus.getDefault().post(new VideoSavedEvent());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCompletion() {
                LogUtil.log("VideoPlayerActivityV5", "onCompletion");
                if (VideoPlayerActivityV5.isLoopPlaying(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setLooping(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.onLoopRestart(VideoPlayerActivityV5.this);
                } else {
                    VideoPlayerActivityV5.onPlaybackFinished(VideoPlayerActivityV5.this);
                }
            }

            @Override
            public void onInfo(InfoBean infoBean) {

            }

            @Override
            public void onStateChanged(int state) {
                LogUtil.log("VideoPlayerActivityV5", "onStateChanged:" + state);
                if (state == 3) {
                    VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).hideLoading();
                } else if (state == 4) {
                    VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).showLoading();
                }
            }
        });
        if (isVerticalLayout()) {
            smallVideoView.setVideoViewListener(new VideoPlayerListener() {

                @Override
                public void onCacheAvailable(File file, String url) {
                    if (file.getAbsolutePath().endsWith(".download")) {
                        return;
                    }
                    if (currentVideo == null) {
                        return;
                    }
                    if (VideoPlayerActivityV5.getCurrentVideoUrl(VideoPlayerActivityV5.this) != null
                            && VideoPlayerActivityV5.getCurrentVideoUrl(VideoPlayerActivityV5.this).equals(url)) {
                        if (!file.exists()) {
                            return;
                        }
                        // Files under 10 KB are treated as incomplete downloads
                        if (file.exists()) {
                            if (file.length() < 10 * 1024L) {
                                return;
                            }
                        }
                        try {
                            if (currentVideo != null) {
                                currentVideo.setLocalPath(file.getAbsolutePath());
                                currentVideo.saveDb();
                            }
                        } catch (Exception e) {
                        }
                        VideoPlayerActivityV5.getVideoPlayerAdapter(VideoPlayerActivityV5.this).notifyDataSetChanged();
                        EventBus.getDefault().post(new VideoCachedEvent());
                    }
                }

                @Override
                public void onCacheUpdate(File videoFile, String url, int percent) {
                    LogUtil.log("VideoPlayerActivityV5", "onCacheUpdate：" + percent);
                    VideoPlayerActivityV5.getSecondaryProgressBar(VideoPlayerActivityV5.this).setSecondaryProgress(percent);
                    if (VideoPlayerActivityV5.isRetryAllowed(VideoPlayerActivityV5.this)
                            && (percent > VideoPlayerActivityV5.getSecondaryProgressBar(VideoPlayerActivityV5.this).getProgress() + 8
                            || percent == 100)) {
                        VideoPlayerActivityV5.getPreviousButton(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.setSeekingState(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onFirstFrameRendered() {
                    LogUtil.log("VideoPlayerActivityV5", "firstFrame");
                    VideoPlayerActivityV5.onFirstFrame(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isFirstFrameReady(VideoPlayerActivityV5.this)) {
                        if (isCardShowing) {
                            isCardShowing = false;
                            toggleAudioLock();
                        } else {
                            isCardShowing = true;
                            unlockBackgroundPlay();
                        }
                        if (smallVideoView.getDuration() > 0
                                && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                            smallVideoView.seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                        }
                        VideoPlayerActivityV5.setAutoPlayPending(VideoPlayerActivityV5.this, false);
                    } else if (VideoPlayerActivityV5.isResumePending(VideoPlayerActivityV5.this)) {
                        if (smallVideoView.getDuration() > 0
                                && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                            smallVideoView.seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                        }
                        VideoPlayerActivityV5.setResumePending(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (isFinishing()) {
                        return;
                    }
                    VideoPlayerActivityV5.onRefresh(VideoPlayerActivityV5.this);
                    LogUtil.log("VideoPlayerActivityV5", "video.handlerError:" +
                            errorInfo.getCode() + ":" + errorInfo.getExtra() + ":" + errorInfo.getMsg());
                    VideoPlayerActivityV5.handlePlayError(VideoPlayerActivityV5.this, errorInfo);
                    if (!VideoPlayerActivityV5.isTrialEnded(VideoPlayerActivityV5.this)) {
                        // After two failures for the same video, its cached file is deleted
                        Integer times = (Integer) VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                                .get(currentVideo != null ? currentVideo.getId() : 0);
                        if (times == null) {
                            times = 0;
                        }
                        times += 1;
                        VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                                .put(currentVideo != null ? currentVideo.getId() : 0, times);
                        if (times >= 2) {
                            Video hdv = VideoPlayerActivityV5.resolveVideo(VideoPlayerActivityV5.this, currentVideo);
                            if (hdv != null) {
                                try {
                                    File file = new File(hdv.getLocalPath());
                                    file.delete();
                                    VideoPlayerActivityV5.getParamsMap(VideoPlayerActivityV5.this)
                                            .put(currentVideo != null ? currentVideo.getId() : 0, 0);
                                    ToastUtil.show("\u6587\u4ef6\u9519\u8bef,\u8bf7\u91cd\u65b0\u4e0b\u8f7d~");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    VideoPlayerActivityV5.onPlayerReset(VideoPlayerActivityV5.this);
                }

                @Override
                public void onInfo(InfoBean infoBean) {

                }

                @Override
                public void onLoadingBegin() {
                    VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).showLoading();
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, true);
                }

                @Override
                public void onLoadingEnd() {
                    VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).hideLoading();
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                }

                @Override
                public void onPositionUpdate(long position) {
                    LogUtil.log("VideoPlayerActivityV5", "onPositionUpdate：" + position);
                    updateProgress(position);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                }

                @Override
                public void onPrepared() {
                    LogUtil.log("VideoPlayerActivityV5", "onPrepared");
                    if (currentVideo != null) {
                        Preferences.getInstance(AppContext.a()).setLastPlayVideoId(currentVideo.getId());
                        EventBus.getDefault().post(new ProgressEvent(currentVideo.getId()));
                    }
                    VideoPlayerActivityV5.setProgressVisible(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.setBufferingVisible(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.onPlayerReady(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.onVideoLoaded(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.onDlnaStart(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.getSecondaryProgressBar(VideoPlayerActivityV5.this).setMax(100);
                    // 归因数据统计
                    AttributionSdk.getAttributionManger().trackOnce("play_callback");
                    VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                    VideoPlayerActivityV5.onEpisodeChanged(VideoPlayerActivityV5.this);
                    if (User.isVip()) {
                        Preferences.getInstance(VideoPlayerActivityV5.getTrialContext(VideoPlayerActivityV5.this))
                                .incrementVipVideoPlayCount();
                        int count = Preferences.getInstance(VideoPlayerActivityV5.getTrialCountContext(VideoPlayerActivityV5.this))
                                .getVipVideoPlayCount();
                        if (count == ConfigUtils.Companion.getInt("", -1)) {
                            EventBus.getDefault().post(new NetworkEvent());
                        }
                    }
                    VideoPlayerActivityV5.onPlayerStarted(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    try {
                        if (currentVideo != null) {
                            if (currentAlbum != null) {
                                currentVideo.setAlbumId(currentAlbum.getId());
                                currentAlbum.saveDb();
                            } else {
                                if (currentVideo.getAlbumId() != 0) {
                                    Album album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                                    album.saveDb();
                                }
                            }
                            currentVideo.saveDb();
                            EventBus.getDefault().post(new AlbumUpdatedEvent());
                            EventBus.getDefault().post(new VideoSavedEvent());
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCompletion() {
                    LogUtil.log("VideoPlayerActivityV5", "onCompletion");
                    if (VideoPlayerActivityV5.isLoopPlaying(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setLooping(VideoPlayerActivityV5.this, true);
                        VideoPlayerActivityV5.onLoopRestart(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.onPlaybackFinished(VideoPlayerActivityV5.this);
                    }
                }

                @Override
                public void onStateChanged(int state) {
                    LogUtil.log("VideoPlayerActivityV5", "onStateChanged:" + state);
                    if (state == 3) {
                        VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).hideLoading();
                    } else if (state == 4) {
                        VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).showLoading();
                    }
                }
            });
        }
    }

}
