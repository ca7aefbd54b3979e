/*
 * Hosts a video player screen that works with one of two player views, a small one for the
 * vertical layout and a full one otherwise, and keeps a shared current album and play index in
 * static fields. Requests for play info, subtitles, collection status and user info go through the
 * app's Api or LoginHelper, and their callbacks update player and view state on this activity.
 * Helpers resolve the current video and album into tracking labels for TrackSdk events.
 * CountDownTimers handle delayed seeks, hiding the controls and an auto-play timeout; each timer
 * is kept in a field so other methods can cancel it. Fetched subtitle cues are matched to a
 * playback position and passed to a SubtitleCallback.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.content.res.Resources;
import android.os.CountDownTimer;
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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.event.AlbumEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SubtitleCallback;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.StringUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static, so the play indexes, display scale, album and collected flag are shared by every
     * instance of this activity and outlive any one of them.
     */
    public static int currentPlayIndex;
    public static int nextPlayIndex;
    public static float displayScale;
    /**
     * Read first by getCurrentAlbum, getAlbumTrackKey, reportVideo, trackCloseClick and
     * refreshCollectionStatus; when it is null, each of them falls back to data from currentVideo.
     */
    public static Album currentAlbum;
    public static boolean isCollected = false;

    public ImageView collectImage;
    public TextView timeText;
    public View lockView;
    public View hintView;
    public ImageView vipIcon;
    public SmallAliVideoView smallVideoView;
    public View loadingView;
    public AliVideoView videoView;
    public View vipBanner;
    public LinearLayout topBar;
    public View downloadView;
    public LinearLayout leftPanel;
    public boolean isAlbumLiked;
    public AliPlayer aliPlayer;
    public ImageView backButton;
    public VerticalPlayerFunctionView functionView;
    public TextView clarityText;
    public TextView durationText;
    public String pageSource;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public TextView portraitWordText;
    /**
     * Holds the latest result of requestPlayInfo, including a null result; getSrtSourceName reads
     * its subtitle sources.
     */
    public PlayInfo playInfo;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public Subtitle currentSubtitle;
    public boolean isAdPlaying;
    /**
     * Set by startAutoPlayTimer to a five-second timer.
     */
    public CountDownTimer bufferTimer;
    public ImageView openVipIcon;
    /**
     * Set by startHideControlsTimer and cancelled through cancelAutoHideTimer before it is
     * replaced.
     */
    public CountDownTimer autoHideTimer;
    public long bufferStart;
    public LinearLayout topLayout;
    /**
     * Set by seekAfterDelay to a one-second timer that seeks when it finishes.
     */
    public CountDownTimer controlTimer;
    public View vipLayout;
    public WebDialog webDialog;
    public RelativeLayout controlBar;
    public ImageView backIcon;
    public LinearLayoutManager episodesLayoutManager;
    public final PlayActionHandler cardHolder = new PlayActionHandler();
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats times as 24-hour hours and minutes.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int currentProgress = 0;
    public boolean isLayoutLocked = false;
    public boolean isPlayerReady = false;
    public boolean isFinished = false;
    public boolean isSubtitleRequested = false;
    public long playStartTime = 0L;
    public long totalWatchDuration = 0L;
    /**
     * Once startHideControlsTimer has run, this is true and later calls to it return at once until
     * the flag is cleared.
     */
    public boolean isSentenceLooping = false;
    /**
     * Starts at -1.
     */
    public int selectedSubtitleIndex = -1;
    /**
     * Raw list; dispatchSubtitle casts each element to SrtCue, so only SrtCue objects or nulls may
     * be stored here. When it is not empty, loadSubtitle uses it and skips the network.
     */
    public List collectionSentences = new ArrayList<>();
    /**
     * Starts at 1.
     */
    public int currentPage = 1;
    public boolean isEpisodeListShown = false;
    public boolean isPendingExit = false;

    /**
     * Sends a content report for the current video. A tracking event is sent only when
     * currentVideo is set. The API call is made only when a video id exists, and a failure is not
     * shown to the user.
     */
    public final void reportVideo(String reportedMessage) {
        if (currentVideo != null) {
            // getCurrentAlbum falls back to a database lookup and then to
            // Album.Companion.getNullAlbum(), so this does not read the static album directly.
            Album album = getCurrentAlbum();
            TrackSdk.onEvent("function_video", "tipoff", "click",
                    "video_" + currentVideo.getId() + "_" + TrackHelper.instance.encode(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + TrackHelper.instance.encode(album.getName()),
                    getOrientationLabel(),
                    null
            );

        }
        String videoId = "";
        if (currentVideo != null) {
            videoId = currentVideo.getId() + "";
        }
        // The album id comes from the static album first, then from the video's album id; with
        // neither it stays empty and the report is still sent.
        String albumId = "";
        if (currentAlbum != null) {
            albumId = currentAlbum.getId() + "";
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId() + "";
        }
        if (!TextUtils.isEmpty(videoId)) {
            Api.getVideoApi().reportContent(videoId, albumId, reportedMessage).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void responseBody) {
                    ToastUtil.show(com.lorvevia.ergedd.R.string.report_content_warn);
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                    if (errorMessage != null)
                        errorMessage.getMessage();
                }
            });
        }
    }


    /**
     * Returns "0" when the current video is cached and "1" otherwise, including when there is no
     * current video.
     */
    public final String getCacheFlag() {
        return currentVideo != null && currentVideo.isCached() ? "0" : "1";
    }


    /**
     * Sends a close-click event labelled with the tab, the given type, a portrait or landscape
     * label and the album. When no album can be found, the defaults "unknow" and 0 are sent.
     */
    public final void trackCloseClick(String type) {
        String albumName = "unknow";
        int albumId = 0;
        if (currentAlbum != null) {
            albumName = currentAlbum.getName();
            albumId = currentAlbum.getId();
        } else if (currentVideo != null) {
            // Any exception from the database lookup, including a null album from queryForId, is
            // swallowed, and the defaults are kept.
            try {
                Album album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                albumName = album.getName();
                albumId = album.getId();
            } catch (Exception e) {
            }
        }
        TrackSdk.onEvent("function_click",
                "vcard.video.close.click",
                "tab_" + TrackHelper.instance.getCategory() + "_" + TrackHelper.instance.encode(TrackHelper.instance.getTabName()),
                type,
                isVerticalLayout() ? "竖屏" : "横屏",
                "album_" + albumId + "_" + TrackHelper.instance.encode(albumName),
                null
        );
    }

    /**
     * Seeks to seekTime one second from now. The seek is made only if, at that moment, the small
     * view is already playing in the background-play branch, or the active view is prepared in the
     * other branch; otherwise the seek is dropped.
     */
    public final void seekAfterDelay(final long seekTime) {
        // The tick interval equals the duration and onTick does nothing, so only onFinish matters.
        controlTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                    if (smallVideoView.isPlaying()) {
                        smallVideoView.seekTo(seekTime);
                        smallVideoView.start();
                        VideoPlayerActivityV5.getPauseButton(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                        VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this)
                                .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                    }
                } else {
                    if (VideoPlayerActivityV5.getActiveVideoView(VideoPlayerActivityV5.this).isPrepared()) {
                        VideoPlayerActivityV5.getActiveVideoView(VideoPlayerActivityV5.this).seekTo(seekTime);
                        VideoPlayerActivityV5.updatePlayState(VideoPlayerActivityV5.this);
                    }
                }
            }
        }.start();
    }

    /**
     * Resolves the album in three steps: the static currentAlbum, then a database lookup by the
     * current video's album id, then Album.Companion.getNullAlbum(). Exceptions from the lookup,
     * including a null currentVideo, are caught, so the method goes on to the last step.
     */
    public final Album getCurrentAlbum() {
        if (currentAlbum != null) {
            return currentAlbum;
        }
        Album album = null;
        try {
            album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
            if (album != null) {
                return album;
            }
        } catch (Exception e) {
        }
        return Album.Companion.getNullAlbum();
    }

    /**
     * Static retry counter, shared by every instance.
     */
    public static int errorRetryCount = 0;
    /**
     * Static album id used by addCollection; values of zero or below stop the request.
     */
    public static int favoriteAlbumId = 0;

    /**
     * 添加收藏
     */
    public final void addCollection() {
        // Nothing is sent unless isFlagEnabled() passes and favoriteAlbumId is positive.
        if (!isFlagEnabled()) {
            return;
        }
        if (favoriteAlbumId > 0) {
            Api.getAlbumApi().addAlbumCollection(favoriteAlbumId, true, null, null, null).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void hasCollected) {
                    // On success, an AlbumEvent with the static current play index is posted so
                    // that EventBus subscribers can refresh. Failures are ignored.
                    EventBus.getDefault().post(new AlbumEvent(VideoPlayerActivityV5.getCurrentPlayIndex()));
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }


            });
        }
    }



    /**
     * 启动自动隐藏控制栏计时器
     */
    public final void startHideControlsTimer() {
        // Returns early while isSentenceLooping is true, so only one hide timer runs at a time.
        if (isSentenceLooping) {
            return;
        }

        // Cancels any earlier timer before replacing autoHideTimer, so two timers cannot both
        // fire.
        cancelAutoHideTimer();

        CountDownTimer timer = autoHideTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // After five seconds, the controls are hidden and the ad-playing flag is cleared.
                VideoPlayerActivityV5.setControlsVisible(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setAdPlaying(VideoPlayerActivityV5.this, false);
            }
        };

        isSentenceLooping = true;
        timer.start();
    }

    /**
     * 加载视频字幕
     */
    public final void loadSubtitle(final long position, final SubtitleCallback callback) {
        // Uses the cues already held in collectionSentences when there are any; otherwise it
        // downloads the subtitle file from currentSubtitle's URL. With no URL, nothing happens and
        // the callback is never called.
        List rows = collectionSentences;
        if (rows != null && rows.size() != 0) {
            dispatchSubtitle(collectionSentences, position, callback);
        } else {
            String subtitlePath = currentSubtitle != null ? currentSubtitle.getUrl() : "";
            if (!TextUtils.isEmpty(subtitlePath)) {
                Api.getVideoApi().getSubtitle(subtitlePath).enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Only a 2xx response with a non-empty body is parsed. Other responses and
                        // network failures end without calling the callback.
                        if (response.code() >= 200 && response.code() < 300) {
                            String subtitleContent = response.body();
                            if (!TextUtils.isEmpty(subtitleContent)) {
                                SrtParser srtParser = new SrtParser();
                                // The parsed cues are stored through setSubtitleCues and read back
                                // through getSubtitleCues before matching.
                                VideoPlayerActivityV5.setSubtitleCues(VideoPlayerActivityV5.this, srtParser.parse(subtitleContent));
                                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                                VideoPlayerActivityV5.dispatchSubtitleCues(activity,
                                        VideoPlayerActivityV5.getSubtitleCues(activity), position, callback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        }
    }

    /**
     * 埋点：创建播放器
     */
    public final void trackPlayerCreate() {
        String videoLabel = getVideoTrackKey();
        String albumLabel = getAlbumTrackKey();
        String cacheFlag = getCacheFlag();
        TrackSdk.onEvent("video.player.load", "video.player.create", cacheFlag, videoLabel, albumLabel);
    }

    public final void startAutoPlayTimer() {
        cancelControlTimer();
        showControls2();

        bufferTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                VideoPlayerActivityV5.onAutoPlayTimeout(VideoPlayerActivityV5.this);
            }
        };
        bufferTimer.start();
    }

    /**
     * Finds the cue whose range holds position and passes its joined top and bottom text, start
     * time and position to the callback. A cue covers the time from its start until the next cue's
     * start, so gaps between cues belong to the earlier cue. Example with cues 1000–3000 and
     * 3500–6000: position 500 shows the not-found toast; 3200 returns the first cue; 5000 returns
     * the second; 7000 falls past the last cue's end and shows the toast. A null or empty list
     * does nothing.
     */
    public final void dispatchSubtitle(List subtitles, long position, SubtitleCallback callback) {
        if (subtitles != null && subtitles.size() > 0) {
            boolean isFirst = true;
            for (int i2 = 0; i2 < subtitles.size(); i2++) {
                SrtCue cue = (SrtCue) subtitles.get(i2);
                if (cue != null) {
                    long startTime = cue.getStartTime();
                    long endTime = cue.getEndTime();
                    // Only the first non-null cue is checked here: a position before it means no
                    // cue can match.
                    if (isFirst) {
                        if (position < startTime) {
                            ToastUtil.showText("未获取到当前字幕！");
                            return;
                        }
                        isFirst = false;
                    }
                    int i3 = i2 + 1;
                    // The last cue has no next start to bound it, so its own end time is used,
                    // inclusive at both ends.
                    if (i3 >= subtitles.size()) {
                        if (position >= startTime && position <= endTime) {
                            String topText = TextUtils.isEmpty(cue.getTopText()) ? "" : cue.getTopText();
                            String bottomText = TextUtils.isEmpty(cue.getBottomText()) ? "" : cue.getBottomText();
                            String rawText = topText + bottomText;
                            if (callback != null) {
                                callback.onSubtitle(rawText, cue.startMillis, cue.position);
                            }
                        } else {
                            ToastUtil.showText("未获取到当前字幕！");
                            return;
                        }
                    } else {
                        SrtCue next = (SrtCue) subtitles.get(i3);
                        // A null next cue ends the search, and the current cue is returned without
                        // checking position against it.
                        if (next == null) {
                            String topText2 = TextUtils.isEmpty(cue.getTopText()) ? "" : cue.getTopText();
                            String bottomText2 = TextUtils.isEmpty(cue.getBottomText()) ? "" : cue.getBottomText();
                            String rawText2 = topText2 + bottomText2;
                            if (callback != null) {
                                callback.onSubtitle(rawText2, cue.startMillis, cue.position);
                            }
                            return;
                        }
                        long nextStart = next.startMillis;
                        // Compares with getStartTime() for this cue and with the startMillis field
                        // for the next one, and reports startMillis to the callback.
                        if (position >= startTime && position < nextStart) {
                            String topText3 = TextUtils.isEmpty(cue.getTopText()) ? "" : cue.getTopText();
                            String bottomText3 = TextUtils.isEmpty(cue.getBottomText()) ? "" : cue.getBottomText();
                            String rawText3 = topText3 + bottomText3;
                            if (callback != null) {
                                callback.onSubtitle(rawText3, cue.startMillis, cue.position);
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a player error event whose reason joins the code and the message, for example code 7
     * with message "x" gives "reason7_x". A null errorInfo gives "reason-1_unknown".
     */
    public final void trackPlayerError(ErrorInfo errorInfo) {
        String videoLabel = getVideoTrackKey();
        String albumLabel = getAlbumTrackKey();
        String cacheFlag = getCacheFlag();
        TrackSdk.onEvent("error", "videoplayer_error", cacheFlag, videoLabel, albumLabel,
                "reason" + (errorInfo != null ? errorInfo.getCode() : -1) + "_" + (errorInfo != null ? errorInfo.getMsg() : "unknown"), "");
    }

    /**
     * Zeroes the seek bar of the current layout and the progress, exit and buffer fields, then
     * hands over to resetPlayback.
     */
    public final void resetPlayback2() {
        LetsViewManager.getInstance(AppContext.getContext()).setPlayMode(3);
        if (isVerticalLayout()) {
            smallSeekBar.setProgress(0);
        } else {
            progressBar.setProgress(0);
        }
        currentProgress = 0;
        isPendingExit = false;
        bufferStart = 0L;
        resetPlayback();
    }


    @Override
    public void finish() {
        super.finish();
        // The proxy cache server is shut down after super.finish().
        ProxyCacheServerUtils.INSTANCE.shutdown();
    }

    /**
     * Returns the first non-empty name among the play info's subtitle sources, or an empty string
     * when playInfo is null or no source has a name.
     */
    public final String getSrtSourceName() {
        List<VideoSource> playInfoList = playInfo != null ? playInfo.getSrt_sources() : null;
        List<VideoSource> slist = playInfoList != null ? playInfoList : new ArrayList<>();
        String videoName = "";
        if (slist != null && slist.size() > 0) {
            for (int i = 0; i < slist.size(); i++) {
                VideoSource videoSource = slist.get(i);
                if (videoSource != null) {
                    String sourceName = videoSource.getName();
                    if (!TextUtils.isEmpty(sourceName)) {
                        videoName = sourceName;
                        break;
                    }
                }
            }
        }
        return videoName;
    }

    /**
     * Requests play info for the video at the given resolution. A null result or an empty URL
     * counts as a failure, just like an API failure. Each failure moves the retry index on. Once
     * getRequestAttempts is above 5, startPlaybackSetup runs; before that, only the requesting
     * flag is cleared.
     */
    public final void requestPlayInfo(Video video, int resolution) {
        Api.getVideoApi().getPlayInfo(video.getId(), resolution + "").enqueue(new BaseApiListener<PlayInfo>() {
            @Override
            public void onApiSuccess(PlayInfo result) {
                LogUtil.debug("VideoPlayerActivityV5", "reqPlayInfo.onApiSuccess");
                // playInfo is assigned before validation, so a null or empty result replaces the
                // previous info.
                playInfo = result;
                if (result == null || result.getUrl().isEmpty()) {
                    VideoPlayerActivityV5.nextRetryIndex(VideoPlayerActivityV5.this);
                    if (VideoPlayerActivityV5.getRequestAttempts(VideoPlayerActivityV5.this) > 5) {
                        startPlaybackSetup();
                    } else {
                        VideoPlayerActivityV5.setRequesting(VideoPlayerActivityV5.this, false);
                    }
                    return;
                }
                // Playback starts only with a result that has a non-empty URL.
                VideoPlayerActivityV5.startPlayWithInfo(VideoPlayerActivityV5.this, result);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                VideoPlayerActivityV5.nextRetryIndex(VideoPlayerActivityV5.this);
                if (VideoPlayerActivityV5.getRequestAttempts(VideoPlayerActivityV5.this) > 5) {
                    startPlaybackSetup();
                } else {
                    VideoPlayerActivityV5.setRequesting(VideoPlayerActivityV5.this, false);
                }
            }
        });
    }

    public final void stopPlayer() {
        if (aliPlayer != null) {
            aliPlayer.stop();
        }
    }

    @Override
    public String getDataName() {
        // Names this screen after the current video when there is one.
        if (currentVideo != null) {
            return currentVideo.getName();
        }
        return super.getDataName();
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Builds a label of the form "video_<id>_<name>", with the name passed through
     * StringUtils.truncate(name, 20); for video 42 the label starts with "video_42_".
     */
    public final String getVideoTrackKey() {
        String id = "";
        String name = "";
        if (currentVideo != null) {
            id = currentVideo.getId() + "";
            name = currentVideo.getName();
        }
        String prefix = "video";
        String lastzuhe = prefix + "_" + id + "_" + StringUtils.truncate(name, 20);
        return lastzuhe;
    }

    /**
     * Asks the server whether the current album is collected and shows the answer. In the
     * background-play branch it goes through setLoadingState; otherwise it sets the selected state
     * of the getCoverImage view. A null answer and a failed request are both shown as not
     * collected. It returns at once when there is no network.
     */
    public final void refreshCollectionStatus() {
        if (!Utility.isNetworkConnected()) {
            return;
        }
        String videoId = currentVideo != null ? currentVideo.getId() + "" : "";
        String albumId = "";
        if (currentAlbum != null) {
            albumId = currentAlbum.getId() + "";
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId() + "";
        }
        Api.getUserApi().getCollectionStatus(albumId).enqueue(new BaseApiListener<CollectionStatusData>() {
            @Override
            public void onApiSuccess(CollectionStatusData data) {
                if (data != null) {
                    if (data.isLiked()) {
                        VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, true);

                        if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, true);
                        } else {
                            VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(true);
                        }
                    } else {
                        VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                        if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, false);
                        } else {
                            VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(false);
                        }
                    }
                    return;
                }
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(false);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setLoadingState(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.getCoverImage(VideoPlayerActivityV5.this).setSelected(false);
                }
            }
        });
    }

    /**
     * Turns off caching only on the view for the current layout; the other view is left as it is.
     * A null view is skipped.
     */
    public final void disableCache2() {
        if (isVerticalLayout()) {
            if (smallVideoView != null) {
                smallVideoView.setCacheEnable(false);
            }
        } else {
            if (videoView != null) {
                videoView.setCacheEnable(false);
            }
        }
    }

    /**
     * Builds "videoalbum_<id>_<name>" from the static album, or else from the album embedded in
     * currentVideo. Unlike getCurrentAlbum, it never queries the database.
     */
    public final String getAlbumTrackKey() {
        String id = "";
        String name = "";
        if (currentAlbum != null) {
            id = currentAlbum.getId() + "";
            name = currentAlbum.getName();
        } else if (currentVideo != null) {
            if (currentVideo.getAlbum() != null) {
                id = currentVideo.getAlbum().getId() + "";
                name = currentVideo.getAlbum().getName();
            }
        }
        String prefix = "videoalbum";
        String lastzuhe = prefix + "_" + id + "_" + StringUtils.truncate(name, 20);
        return lastzuhe;
    }

    /**
     * Reloads the user and, when User.isVip() reports true, hides views depending on the layout
     * branch. The check uses the static User.isVip() and not the loaded data. A failed request or
     * no network changes nothing.
     */
    public final void refreshVipState() {
        if (!Utility.isNetworkConnected()) {
            return;
        }
        LoginHelper.requestUserInfo(new LoginHelper.UserInfoCallback() {
            @Override
            public void onFailure(ApiErrorMessage errorMessage) {
            }

            public void onUserLoaded(User data) {
                if (User.isVip()) {
                    if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.getControlLayer(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getLoadingView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.hideVipBanner(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.getVipLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getVipContainer(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getMaskView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.getVipEntryLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to User before being passed on; a result of another type
                // throws ClassCastException here.
                onUserLoaded((User) result);
            }
        });
    }

}
