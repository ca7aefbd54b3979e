/*
 * Plays a video and handles the subtitle features around it: collecting and uncollecting
 * sentences, jumping between subtitle cues, looking up words, and switching from landscape to
 * portrait. Most state sits in public fields that the methods here and the timer and network
 * callbacks share. The static album fields are shared by every instance, and when currentAlbum is
 * set it wins over currentVideo.getAlbumId() in every album-id lookup. Play time and play records
 * go to the server when the network is up. Otherwise they are stored locally through Preferences
 * or LocalDatabaseHelper, and album listeners are told through EventBus events.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.event.AlbumUpdatedEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.JsonUtils;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Registered with ARouter under this path, so other screens can open the player by path instead of
 * by class.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * Static, so the value outlives one activity instance and is shared with any other code that
     * reads VideoPlayerActivityV5.albumId.
     */
    public static int albumId;
    public static int albumIndex;
    /**
     * When non-null, this album supplies the id and name for tracking and reports; when null, the
     * code falls back to the current video's album id.
     */
    public static Album currentAlbum;
    public static int errorRetryCount = 0;
    public static boolean autoPlayEnabled = false;
    public static boolean dlnaConnected = false;
    /**
     * Some of these view references are null-checked before use (cacheButton, albumInfoLayout,
     * rootLayout, hiddenPanel), while others such as smallSeekBar and fullscreenMask are used as
     * if always bound.
     */
    public View cacheButton;
    public RelativeLayout bottomControlLayout;
    public TextView backgroundMaskUnlock;
    public LinearLayout albumInfoLayout;
    public View fullscreenMask;
    public SmallAliVideoView smallVideoView;
    public View playerRootView;
    public TextView currentTimeText;
    public AliVideoView videoView;
    public TextView dismissView;
    public LinearLayout topBar;
    public RelativeLayout centerLayout;
    public ImageView aiButton;
    public boolean isCasting;
    public RelativeLayout albumLayout;
    public AliPlayer aliPlayer;
    public LinearLayout bottomControlLayout2;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButtonSmall;
    public String currentSentence;
    public ImageView pauseImage;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    /**
     * Paused by switchToPortrait when it is playing, so it does not keep running after the layout
     * changes.
     */
    public AdPlayerController cacheManager;
    public AccompanyPopup avatarPopup;
    public ConstraintLayout rootLayout;
    /**
     * May be null; the reporting methods then fall back to id 0, "0" or an empty string instead of
     * failing.
     */
    public Video currentVideo;
    public Subtitle currentSubtitle;
    public View hiddenPanel;
    /**
     * Created by restartHideTimer; its onFinish calls onRetry for this activity.
     */
    public CountDownTimer hideTimer;
    /**
     * Set by switchToPortrait to the playback position worked out from the landscape progress
     * bar's percentage.
     */
    public long bufferStart;
    /**
     * Created by startHintHideTimer, which cancels the previous instance before making a new one.
     */
    public CountDownTimer autoHideTimer2;
    public LinearLayout controlsLayout;
    public View lockMask;
    public View landscapeCardView;
    public WebDialog webDialog;
    public RelativeLayout topControlLayout;
    public PlayerLineAdapter lineAdapter;
    public RelativeLayout rereadTip;
    public boolean verticalMode = false;
    public boolean isRetrying = false;
    public boolean wordMarksShown = false;
    public boolean isCollected = false;
    public boolean hasSavedPosition = false;
    public boolean hasSubtitle = false;
    public boolean hasBilingualSubtitle = false;
    /**
     * Passed to selectSubtitleMode when both subtitle kinds exist and the preference asks for
     * automatic selection.
     */
    public int defaultSubtitleMode = 1;
    public boolean isAlbumListShown = false;
    public boolean exitRequested = false;
    public boolean isFirstLoad = true;

    /**
     * Safe to call more than once: the null check returns early, and setting the field to null
     * after release makes the next call a no-op.
     */
    public final void releasePlayer() {
        if (aliPlayer == null) {
            return;
        }
        // Playback is stopped before the native player is released, so nothing is still running
        // when the instance is freed.
        stopPlayer();
        aliPlayer.release();
        aliPlayer = null;
    }

    /**
     * 收藏或取消收藏句子
     */
    public final void toggleSentenceCollection() {
        // When isCollectable() is true, this branch removes the sentence from the collection by
        // its like id; otherwise the else branch adds it. The tracking value "0_0" marks removal
        // and "1_0" marks adding.
        if (videoView.isCollectable()) {
            Album album = getCurrentAlbum();
            if (currentVideo != null) {
                int videoId = currentVideo.getId();
                TrackHelper params = TrackHelper.instance;
                TrackSdk.onEvent(
                        "function_video",
                        "caption.collect.click",
                        "0_0",
                        "video_" + videoId + "_" + params.encodeValue(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.encodeValue(album.getName()),
                        videoView.getSentence(),
                        null
                );
            }
            // The delete endpoint takes a JSON body with a list of keys; here the list holds only
            // the like id of the sentence on screen.
            List<Integer> ids = new ArrayList<>();
            ids.add(videoView.getLikeId());
            DeleteContentData data = new DeleteContentData();
            data.setKeys(ids);
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJson(data));
            Api.userApi().deleteSentenceCollections(body).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer data) {
                    // The response comes back asynchronously, so the video view is fetched again
                    // through the accessor and null-checked before it is updated.
                    if (getVideoView(VideoPlayerActivityV5.this) != null) {
                        getVideoView(VideoPlayerActivityV5.this).setSentenceCollected(false);
                    }
                    getCollectionIcon(VideoPlayerActivityV5.this).setImageResource(R.drawable.sentence_uncollection_horizontal);
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        // The server's message is preferred, and the fixed string is used only
                        // when no error object arrives. Any exception raised while showing the
                        // toast is caught and logged.
                        ToastUtil.show(error != null ? error.getMessage() : VideoPlayerActivityV5.this.getString(R.string.film_calcel_collection_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Both ids are sent as strings. If there is no video, the video id stays empty; if
            // there is no album and no video, the album id stays empty.
            String albumId = "";
            String getId = "";
            if (currentVideo != null) {
                getId = currentVideo.getId() + "";
            }

            // The album id comes from the static album first, else from the video; for example,
            // with no static album and a video in album 12, albumId becomes "12".
            if (VideoPlayerActivityV5.currentAlbum != null) {
                albumId += VideoPlayerActivityV5.currentAlbum.getId() + "";
            } else {
                if (currentVideo != null) {
                    albumId += currentVideo.getAlbumId() + "";
                }
            }
            // Integer division by 1000 truncates, so a start of 83500 becomes 83.
            long startTime = videoView.getStartAt() / 1000L;
            String sentence = videoView.getSentence();
            Album album = getCurrentAlbum();
            if (currentVideo != null) {
                int videoId = currentVideo.getId();
                TrackHelper params = TrackHelper.instance;
                TrackSdk.onEvent(
                        "function_video",
                        "caption.collect.click",
                        "1_0",
                        "video_" + videoId + "_" + params.encodeValue(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.encodeValue(album.getName()),
                        sentence,
                        null
                );
            }
            Api.userApi().addSentenceCollection(albumId, getId, startTime, sentence)
                    .enqueue(new BaseApiListener<Integer>() {
                        @Override
                        public void onApiSuccess(Integer data) {
                            if (getVideoView(VideoPlayerActivityV5.this) != null) {
                                getVideoView(VideoPlayerActivityV5.this).setSentenceCollected(true);
                            }
                            // The icon switches to the collected image only after the server
                            // accepts the request; on failure the icon is left unchanged.
                            getCollectionIcon(VideoPlayerActivityV5.this).setImageResource(R.drawable.sentence_collectioned_horizontal);
                        }

                        @Override
                        public void onApiFailure(ApiErrorMessage error) {
                            try {
                                ToastUtil.show(error != null ? error.getMessage() : VideoPlayerActivityV5.this.getString(R.string.film_collection_fail));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Returns true only when it actually requests portrait orientation. It returns false if the
     * layout is already vertical or if rootLayout is missing or not visible, and then changes no
     * layout.
     */
    public final boolean switchToPortrait() {
        if (isVerticalLayout()) {
            return false;
        }
        Album album = getCurrentAlbum();
        if (currentVideo != null) {
            // The orientation name is read before any change, so the event records the screen
            // being left.
            String value = getOrientationName();
            int videoId = currentVideo.getId();
            TrackHelper params = TrackHelper.instance;
            TrackSdk.onEvent(
                    "function_video",
                    "screen_change",
                    value,
                    "video_" + videoId + "_" + params.encodeValue(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.encodeValue(album.getName())
            );
        }
        hasSavedPosition = true;
        reportPlayerShow("竖屏");
        AdPlayerController manager = cacheManager;

        if (manager != null && manager.isPlaying()) {
            manager.pause();
        }

        AccompanyPopup popup = avatarPopup;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            // Word marks on the small seek bar follow the word-card preference each time the
            // screen switches, not the value used before.
            wordMarksShown = Preferences.getInstance(AppContext.getContext()).isWordCardOpen();
            if (!wordMarksShown) {
                smallSeekBar.hideMarks();
            } else {
                smallSeekBar.showMarks();
            }
            // With hiddenPanel visible, the landscape card is shown and the controls are hidden,
            // and playback is not paused. Without it, the video is paused and its position is
            // saved.
            if (hiddenPanel != null && hiddenPanel.getVisibility() == View.VISIBLE) {
                landscapeCardView.setVisibility(View.VISIBLE);
                bottomControlLayout.setVisibility(View.GONE);
                hideFunctionViews();
                rootLayout.setVisibility(View.GONE);
                fullscreenMask.setVisibility(View.VISIBLE);
                if (cacheButton != null) {
                    cacheButton.setVisibility(View.GONE);
                }
                if (albumInfoLayout != null) {
                    albumInfoLayout.setVisibility(View.GONE);
                }
            } else {
                rootLayout.setVisibility(View.GONE);
                fullscreenMask.setVisibility(View.VISIBLE);
                if (cacheButton != null) {
                    cacheButton.setVisibility(View.GONE);
                }
                if (albumInfoLayout != null) {
                    albumInfoLayout.setVisibility(View.GONE);
                }
                // Progress is a percentage of duration. For example, a duration of 180000 at
                // progress 40 gives 180000 * 40 / 100 = 72000.
                bufferStart = (int) (videoView.getDuration() * progressBar.getProgress() * 1.0F / 100.0F);
                AliVideoView videoViewLocal = videoView;

                // A local copy is null-checked before pausing, then the pause state is drawn
                // whatever the result.
                if (videoViewLocal != null) {
                    videoViewLocal.pausePlayback();
                }
                showPauseState();
            }

            // The collection icon is refreshed from isCollected so the portrait controls show the
            // right state.
            setCollectionIcon(isCollected);

            // The orientation request comes last, after every view change above has been applied.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /**
     * Resets all subtitle state: hides the reread tip, clears the flag and cancels the related
     * timer. It then clears the shown text before disabling subtitles on the view and drops the
     * current subtitle.
     */
    public final void removeSubtitle() {
        LogUtil.log("subtile", "removeSubtitle");
        rereadTip.setVisibility(View.GONE);
        hasSubtitle = false;
        cancelControlTimer2();
        videoView.clearSubtitle();
        videoView.disableSubtitle();
        currentSubtitle = null;
    }

    /**
     * The other two timers are cancelled first, so only this countdown is active. It runs 5 s with
     * 1 s ticks that do nothing, then calls onRetry.
     */
    public final void restartHideTimer() {
        cancelNextVideoTimer();
        cancelHintTimer();
        hideTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                onRetry(VideoPlayerActivityV5.this);
            }
        };
        hideTimer.start();
    }


    /**
     * Setting isFirstLoad to true makes the next load count as a first load again. The recycle
     * flag goes to resetUi, and the cast is stopped both locally and through LetsViewManager.
     */
    public void exitPlayback(boolean recycle) {
        isFirstLoad = true;
        resetUi(recycle);
        stopLetsViewCast();
        LetsViewManager.getInstance(AppContext.getContext()).stopCast();
    }

    /**
     * Parses the SRT file at path. A non-empty cue list goes to lineAdapter with the video and
     * album ids and names, and the subtitle-line panels replace the album info. A null or empty
     * list falls back to refreshAlbumList.
     */
    public final void loadSubtitleFile(String path, String name) {
        SrtParser parser = new SrtParser();
        List<SrtCue> cues = parser.parse(path);
        if (cues != null && cues.size() > 0) {
            String videoId = "";
            String albumId = "";
            String videoName = "";
            String albumName = "";
            if (currentVideo != null) {
                videoId = currentVideo.getId() + "";
            }
            // The album id and name follow the same priority as elsewhere; albumName stays empty
            // when there is only a video.
            if (VideoPlayerActivityV5.currentAlbum != null) {
                albumId += VideoPlayerActivityV5.currentAlbum.getId() + "";
            } else {
                if (currentVideo != null) {
                    albumId += currentVideo.getAlbumId() + "";
                }
            }
            if (currentVideo != null) {
                videoName = currentVideo.getName();
            }
            if (VideoPlayerActivityV5.currentAlbum != null) {
                albumName = VideoPlayerActivityV5.currentAlbum.getName();
            }

            lineAdapter.setData(cues, name, videoId, albumId, videoName, albumName);
            albumLayout.setVisibility(View.VISIBLE);
            bottomControlLayout2.setVisibility(View.VISIBLE);
            functionView.setVisibility(View.VISIBLE);
            centerLayout.setVisibility(View.GONE);

            albumInfoLayout.setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
        } else {
            refreshAlbumList();
        }
    }

    /**
     * Finds where the cue after the current one starts. With cues 1000–3000, 4000–6000 and
     * 7000–9000, a time of 4500 gives 7000, a time of 500 gives the first start (1000), and a time
     * of 8000 inside the last cue gives 7000 again. A time of 3500, in a gap between cues, gives
     * 0.
     */
    public final long findNextSubtitleStart(List cues, long currentTime) {
        long result = 0;
        long defaultStart = 0;
        if (cues != null && cues.size() > 0) {
            for (int i = 0; i < cues.size(); i++) {
                SrtCue cue = (SrtCue) cues.get(i);
                if (cue != null) {
                    // The field is overwritten while it is still 0 or below, so it ends up as the
                    // first cue start that is above zero.
                    if (defaultStart <= 0) defaultStart = cue.getStartTime();
                    long startTime = cue.getStartTime();
                    long endTime = cue.getEndTime();
                    // This branch does not return: the loop keeps scanning, and result is returned
                    // only if no later cue contains the time.
                    if (currentTime < defaultStart) {
                        result = defaultStart;
                    } else if (currentTime >= startTime && currentTime < endTime) {
                        // Cue ends are exclusive: a time equal to endTime does not count as inside
                        // that cue.
                        int index = i + 1;
                        // At the last cue, the index is clamped back to i, so the current cue's
                        // own start is returned.
                        SrtCue next = (SrtCue) cues.get(index < cues.size() ? index : i);
                        return next.getStartTime();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Sends the first-play event; the third argument comes from getCacheFlag.
     */
    public final void reportFirstPlay() {
        String videoTrack = getVideoTrackKey();
        String albumTrack = getAlbumTrackKey();
        TrackSdk.onEvent("video.player.load", "video.player.firstplay", getCacheFlag(), videoTrack, albumTrack);
    }

    /**
     * Works like findNextSubtitleStart but moves back one cue. With the cues above, 4500 gives
     * 1000, and a time inside the first cue gives that cue's own start, because index -1 is
     * clamped to 0.
     */
    public final long findPreviousSubtitleStart(List cues, long currentTime) {
        long result = 0;
        long defaultStart = 0;
        if (cues != null && cues.size() > 0) {
            for (int i = 0; i < cues.size(); i++) {
                SrtCue cue = (SrtCue) cues.get(i);
                if (cue != null) {
                    if (defaultStart <= 0) defaultStart = cue.getStartTime();
                    long startTime = cue.getStartTime();
                    long endTime = cue.getEndTime();
                    if (currentTime < defaultStart) {
                        result = defaultStart;
                    } else if (currentTime >= startTime && currentTime < endTime) {
                        int index = i - 1;
                        SrtCue previous = (SrtCue) cues.get(index >= 0 ? index : 0);
                        return previous.getStartTime();
                    }
                }
            }
        }
        return result;
    }

    /**
     * The parameter is the orientation label sent with the event, such as "竖屏" from
     * switchToPortrait.
     */
    public final void reportPlayerShow(String s) {
        String name = "unknow";
        int id = 0;
        if (VideoPlayerActivityV5.currentAlbum != null) {
            name = VideoPlayerActivityV5.currentAlbum.getName();
            id = VideoPlayerActivityV5.currentAlbum.getId();
        } else if (currentVideo != null) {
            // If the database lookup fails or returns no album, the exception is caught. name
            // stays "unknow" and id is 0.
            try {
                Album album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                name = album.getName();
                id = album.getId();
            } catch (Exception e) {
                id = 0;
            }
        }

        TrackHelper p = TrackHelper.instance;
        String version = p.getVersionName();
        String channel = p.getChannel();
        // The album goes into one value "album_<id>_<encoded name>"; the last argument is always
        // an empty string.
        TrackSdk.onEvent("player_show", "videoplayer_show", "album_" + id + "_" + p.encodeValue(name), version, channel, s, "");
    }

    /**
     * Runs 10 s with 1 s ticks that do nothing, then hides the unlock mask in vertical mode or the
     * hint text otherwise.
     */
    public final void startHintHideTimer() {
        cancelAutoHideTimer2();
        autoHideTimer2 = new CountDownTimer(10000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isVerticalMode(VideoPlayerActivityV5.this)) {
                    getBackgroundMaskUnlock(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                } else {
                    getHintTextView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            }
        };
        autoHideTimer2.start();
    }

    public final void exitPlayer() {
        // Casting is stopped only when a cast is active, and the activity finishes in both cases.
        if (isCasting) {
            exitPlayback(false);
        }
        finish();
    }

    /**
     * With network, the time is sent as a string with type "1" and the video id, or "0" when there
     * is no video. On success, the current user's study-hour texts are updated and an ExitEvent is
     * posted; on failure nothing is stored. Without network, the time is added to today's and
     * total durations in Preferences.
     */
    public final void reportPlayTime(long time) {
        if (Utility.isNetworkAvailable()) {
            Api.studyApi().reportStudyTime("1", time + "", null, currentVideo != null ? currentVideo.getId() + "" : "0").enqueue(new BaseApiListener<TimeReportResp>() {
                @Override
                public void onApiSuccess(TimeReportResp data) {
                    User.getCurrent().today_study_hours_text = data.getToday_study_hours_text();
                    User.getCurrent().study_hours_text = data.getStudy_hours_text();
                    EventBus.getDefault().post(new ExitEvent());
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {

                }
            });
        } else {
            Preferences.getInstance(this).addTodayStudyDuration(time);
            Preferences.getInstance(this).addTotalStudyDuration(time);
        }
    }

    //查询单词前的埋点与暂停操作
    public final void lookUpWord(final String word) {
        // Returns early so no tracking, pausing or request happens for a destroyed activity.
        if (Utility.isActivityDestroyed(mActivity)) {
            return;
        }
        String name = "unknow";
        int id = 0;
        // The album lookup is the same as in reportPlayerShow: static album first, then a database
        // query, with "unknow" and 0 when the lookup fails.
        if (VideoPlayerActivityV5.currentAlbum != null) {
            name = VideoPlayerActivityV5.currentAlbum.getName();
            id = VideoPlayerActivityV5.currentAlbum.getId();
        } else if (currentVideo != null) {
            try {
                Album album = LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                name = album.getName();
                id = album.getId();
            } catch (Exception e) {
                id = 0;
            }
        }
        TrackHelper params = TrackHelper.instance;
        // The tab value is built as "tab_<prefix>_<encoded suffix>" from TrackHelper.
        String tagTrack = "tab_" + params.getTabPrefix() + "_" + params.encodeValue(params.getTabSuffix());
        TrackSdk.onEvent("function_click", "vcard.video.open.click", tagTrack, word,
                isVerticalLayout() ? "竖屏" : "横屏", "album_" + id + "_" + params.encodeValue(name), null);
        // In the vertical layout, onUserPause is called only if the small view was playing. The
        // small view is then paused and both play icons are set whatever its state.
        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                onUserPause();
            }
            smallVideoView.pausePlayback();
            playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
            pauseImage.setImageResource(R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                onUserPause();
            }
            resumeVideo();
        }
        // A redirect with a non-empty link opens that link. A redirect without a link, null data
        // or a failed request shows the fallback for the word. Any other response opens the word
        // card.
        Api.userApi().getWordInterpretation(word).enqueue(new BaseApiListener<WordInterpretationData>() {
            @Override
            public void onApiSuccess(WordInterpretationData data) {
                if (data != null) {
                    if (data.isIs_redirect()) {
                        String link = data.getRedirect_link();
                        if (!TextUtils.isEmpty(link)) {
                            openRedirectLink(VideoPlayerActivityV5.this, link);
                        } else {
                            showWordFallback(VideoPlayerActivityV5.this, word);
                        }
                    } else {
                        showWordCard(VideoPlayerActivityV5.this, data, word);
                    }
                } else {
                    showWordFallback(VideoPlayerActivityV5.this, word);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                showWordFallback(VideoPlayerActivityV5.this, word);
            }
        });
    }

    /**
     * Changes and returns the same list. For [英文, 中文, 双语], the 中文 entry is removed at i=1, and i--
     * makes the loop read 双语 next at index 1. The result is [英文 rank 0, 双语 rank 1].
     */
    public final List processSubtitles(List sub) {
        boolean hasEn = false;
        boolean hasZh = false;
        if (sub != null && sub.size() > 0) {
            for (int i = 0; i < sub.size(); i++) {
                Subtitle s = (Subtitle) sub.get(i);
                if (s != null) {
                    String name = s.getName();
                    if (TextUtils.equals(name, "中文")) {
                        // Stepping i back after the removal stops the loop from skipping the
                        // element that moved into this index.
                        sub.remove(i);
                        i--;
                    } else {
                        if ("英文".equals(name)) {
                            hasEn = true;
                        }
                        if ("双语".equals(name)) {
                            hasZh = true;
                        }
                        // The rank is the entry's index after earlier removals; null entries are
                        // skipped and get no rank.
                        s.setRank(i);
                    }
                }
            }
        }
        // The bilingual flag needs both an entry named "英文" and one named "双语"; with only one of
        // them, the matching time or dismiss view is hidden for the current layout.
        if (hasEn && hasZh) {
            hasBilingualSubtitle = true;
            if (Preferences.getInstance(AppContext.getContext()).isSubtitleAutoSelect() && hasBilingualSubtitle) {
                selectSubtitleMode(defaultSubtitleMode);
            }
        } else {
            hasBilingualSubtitle = false;
            if (isVerticalLayout()) {
                dismissView.setVisibility(View.GONE);
            } else {
                currentTimeText.setVisibility(View.GONE);
            }
        }
        if (functionView != null) {
            // The function view gets the filtered list, so 中文 entries never appear there.
            functionView.setSubtitleData(sub);
        }
        return sub;
    }


    /**
     * 上报视频播放记录
     */
    public final void reportVideoPlayRecord(int play_time, int play_at, float total_time) {
        //上报服务器和数据库记录
        int videoId = 0;
        // Ids default to 0 when there is no video and no album.
        if (currentVideo != null) videoId = currentVideo.getId();
        int albumId = 0;

        // The static album wins over the video's own album id, as in the other reports.
        if (VideoPlayerActivityV5.currentAlbum != null) {
            albumId = VideoPlayerActivityV5.currentAlbum.getId();
        } else {
            if (currentVideo != null) {
                albumId = currentVideo.getAlbumId();
            }
        }
        // With network, one record is sent as a JSON list, and AlbumUpdatedEvent is posted only on
        // success. A failed request drops the record.
        if (Utility.isNetworkAvailable()) {
            VideoReportInfo info = new VideoReportInfo();
            info.setVideo_id(videoId);
            info.setAlbum_id(albumId);
            info.setPlay_at(play_at);
            info.setPlay_time(play_time);
            info.setTotal_time(total_time);

            List<VideoReportInfo> videoReportInfoList = new ArrayList<>();
            videoReportInfoList.add(info);
            Api.userApi().reportVideoPlay(JsonUtils.toJson(videoReportInfoList)).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void data) {
                    EventBus.getDefault().post(new AlbumUpdatedEvent());
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {

                }
            });
        } else {
            // Offline, the record is written with createOrUpdate, and the event is posted right
            // away so listeners refresh from local data.
            VideoReportInfo info = new VideoReportInfo();
            info.setVideo_id(videoId);
            info.setAlbum_id(albumId);
            info.setPlay_at(play_at);
            info.setPlay_time(play_time);
            info.setTotal_time(total_time);
            LocalDatabaseHelper.getHelper().getVideoInfoDAO().createOrUpdate(info);

            EventBus.getDefault().post(new AlbumUpdatedEvent());
        }
    }
}
