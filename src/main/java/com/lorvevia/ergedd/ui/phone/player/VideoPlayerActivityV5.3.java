/*
 * Runs a video player screen that takes the video at the current list index, checks the play
 * limit, rest time and network, and then loads it. While the video plays, it keeps the time
 * labels, the seek bars and a subtitle cover sized to the video in step with the playback
 * position. When a word card appears, it shows the word and its translation, reports the show, and
 * plays the word's audio on a separate AliPlayer. It replays that audio once after a pause, then
 * closes the card or resumes the video. While casting, play/pause and start position go through
 * LetsViewManager instead of the local views. Static helpers let nested callbacks reach fields and
 * methods, and the wordCardDismissed and skipNextWordAudio flags are shared between the word card
 * path and those callbacks.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.NetworkUtils;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.base.ActionCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SubtitleCallback;
import com.lorvevia.ergedd.util.AnimUtil;
import com.lorvevia.ergedd.util.DisplayHelper;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ScreenUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import com.minyea.attribution.AttributionSdk;
import java.util.List;

import kotlin.g;

/**
 * Registered under an ARouter path, so other screens can open this activity by route instead of by
 * class. Nearly every visual step chooses between the vertical layout (small player, vertical
 * widgets) and the full layout by calling isVerticalLayout.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    public static int pendingIndex;
    /**
     * Static, so it is shared by every instance of this activity; showWordCard and updateProgress
     * read the album id from it first and fall back to currentVideo's album id when it is null.
     */
    public static Album currentAlbum;
    public static int launchMode = 0;
    public static boolean launchFlag = false;
    public TextView wordText;
    public View floatingPanel;
    public TextView translationText;
    public View verticalWordCard;
    public TextView verticalWordText;
    public CommonTextView commonTitleText;
    public TextView verticalTranslationText;
    public SmallAliVideoView smallVideoView;
    public View maskView;
    public AliVideoView videoView;
    public View subtitleCoverLayout;
    public LinearLayout contentLayout;
    public View subtitleCoverBar;
    public ImageView subtitleSwitchButton;
    /**
     * Its height, converted by Utility.getOverlayHeight, sizes the subtitle cover bar in
     * updateSubtitleCover, so it must be set before that method runs while the cover is enabled.
     */
    public Overlay overlay;
    public boolean isCasting;
    /**
     * Plays word-card audio apart from the video views; playAudio gives it a new data source and
     * new listeners on every call, so only the latest callback ever fires.
     */
    public AliPlayer audioPlayer;
    public VerticalPlayerFunctionView functionView;
    public TextView titleText;
    public String pageSource;
    public PlayerDialog castDialog;
    public MarkSeekBar seekBar;
    public MarkSeekBar verticalSeekBar;
    public TextView durationText;
    public TextView verticalDurationText;
    public TextView currentTimeText;
    public TextView verticalCurrentTimeText;
    public Video currentVideo;
    public CardView guideCard;
    /**
     * Reassigned to videoLayoutManager at the start of playCurrentIndex before it is used for
     * scrolling in the full layout.
     */
    public LinearLayoutManager layoutManager;
    public Subtitle subtitle;
    /**
     * Last reported playback position in milliseconds, written by updateProgress; playOnCast
     * divides it by 1000 to get the cast start second.
     */
    public long currentPosition;
    public LinearLayout menuLayout;
    public WebDialog webDialog;
    public RecyclerView videoRecyclerView;
    public ProgressBar loadingProgress;
    public LinearLayout controlLayout;
    public VideoPlayerAdapter videoAdapter;
    public ProgressBar verticalLoadingProgress;
    public RelativeLayout topBar;
    public TextView hintText;
    public PlayerEpisodesAdapter episodesAdapter;
    public ImageView backButton;
    public LinearLayout bottomBar;
    public TextView messageText;
    public PlayerLineAdapter lineAdapter;
    public ImageView playModeButton;
    public View wordCard;
    public LinearLayoutManager videoLayoutManager;
    public RelativeLayout speedMenu;
    public LinearLayout verticalControlLayout;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout lineMenu;
    public TextView albumNameText;
    public LinearLayoutManager lineLayoutManager;
    public RelativeLayout modeMenu;
    /**
     * Created once with the activity and final, so the same controller instance lasts for the
     * activity's whole life.
     */
    public final PlaybackController playbackController = new PlaybackController();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int currentIndex = 0;
    /**
     * Only the value 1 is treated specially here: updatePlayModeIcon shows the single-video icon
     * for 1 and the cycle icon for any other value.
     */
    public int playMode = 0;
    public int retryCount = 0;
    /**
     * While true, updateProgress still updates the time labels but leaves both seek bars alone, so
     * a drag in progress is not pulled back by playback ticks.
     */
    public boolean isSeeking = false;
    public boolean isLocked = false;
    public boolean isBackground = false;
    /**
     * When true, updateProgress skips onPlaybackProgress but still updates the labels and seek
     * bars.
     */
    public boolean progressCallbackPaused = false;
    /**
     * Once set, showWordCard returns early and the word-audio callback stops, so neither the card
     * nor its audio comes back until it is cleared.
     */
    public boolean wordCardDismissed = false;
    /**
     * A one-shot flag: showWordCard or the word-audio completion callback clears it and returns
     * early, so it suppresses exactly one show or one follow-up step.
     */
    public boolean skipNextWordAudio = false;
    /**
     * Holds the latest position in whole seconds, not a running total; updateWatchTime adds this
     * value to the stored watch seconds.
     */
    public long playedSeconds = 0L;
    public boolean controlsVisible = false;
    public boolean guideShown = false;
    public boolean isDragging = false;
    /**
     * -1 means no line has been chosen yet.
     */
    public int selectedLineIndex = -1;
    public boolean hasBilingualSubtitle = false;
    /**
     * The value 1 is one of the conditions for showing the subtitle cover in bilingual double-line
     * mode.
     */
    public int subtitleMode = 1;
    public boolean hasSubtitleCover = false;

    /**
     * Shows the word and translation in the layout currently in use and fades them in over 500 ms.
     * It then reports the show with the word id, video id and album id, and starts the word audio.
     * The card must be non-null, because getWord_id is called on it without a check.
     */
    private void showWordCard(String word, String translation, WordCard card, String audioUrl, boolean autoFinish) {
        // A pending skip is consumed here, so the call after this one shows the card normally;
        // nothing is displayed, reported or played for this call.
        boolean skip = skipNextWordAudio;
        int albumId = 0;
        if (skip) {
            skipNextWordAudio = false;
            return;
        }
        if (wordCardDismissed) {
            return;
        }
        if (isVerticalLayout()) {
            verticalWordText.setText(word);
            AnimUtil.fadeIn(verticalWordText, 500);
            verticalTranslationText.setText(translation);
            AnimUtil.fadeIn(verticalTranslationText, 500);
        } else {
            wordText.setText(word);
            AnimUtil.fadeIn(wordText, 500);
            translationText.setText(translation);
            AnimUtil.fadeIn(translationText, 500);
        }
        // Missing data falls back to 0: no current video gives videoId 0, and neither an album nor
        // a video gives albumId 0.
        Video video = currentVideo;
        int videoId = video != null ? video.getId() : 0;
        Album album = VideoPlayerActivityV5.currentAlbum;
        if (album != null) {
            albumId = album.getId();
        } else {
            Video albumVideo = currentVideo;
            if (albumVideo != null) {
                albumId = albumVideo.getAlbumId();
            }
        }
        Utility.reportWordCardShow(card.getWord_id(), videoId, albumId);
        // autoFinish is passed as both repeated and autoFinish. With true, the first audio
        // completion finishes the card at once. With false, the audio plays again after two
        // seconds and the card is then hidden and the video resumed.
        playWordAudio(audioUrl, autoFinish, autoFinish);
    }

    /**
     * This and the following static methods give the anonymous callbacks in this class an explicit
     * route to the activity's fields and methods through the instance passed in. The setters
     * return the value they store so they can be used inside expressions.
     */
    public static boolean isWordCardDismissed(VideoPlayerActivityV5 activity) {
        return activity.wordCardDismissed;
    }

    public static View getVerticalWordCard(VideoPlayerActivityV5 activity) {
        return activity.verticalWordCard;
    }

    public static void callSelectPosition(VideoPlayerActivityV5 activity, int position) {
        activity.selectPosition(position);
    }

    public static MarkSeekBar getVerticalSeekBar(VideoPlayerActivityV5 activity) {
        return activity.verticalSeekBar;
    }

    public static boolean setWordCardDismissed(VideoPlayerActivityV5 activity, boolean dismissed) {
        activity.wordCardDismissed = dismissed;
        return dismissed;
    }

    public static void callStopAudioPlayer(VideoPlayerActivityV5 activity) {
        activity.stopAudioPlayer();
    }

    public static void callOnSubtitleSelected(VideoPlayerActivityV5 activity, String name) {
        activity.onSubtitleSelected(name);
    }

    public static void callUpdateCastState(VideoPlayerActivityV5 activity) {
        activity.updateCastState();
    }

    public static boolean shouldSkipNextWordAudio(VideoPlayerActivityV5 activity) {
        return activity.skipNextWordAudio;
    }

    public static View getWordCard(VideoPlayerActivityV5 activity) {
        return activity.wordCard;
    }

    public static boolean areControlsVisible(VideoPlayerActivityV5 activity) {
        return activity.controlsVisible;
    }

    public static void callHideMenus(VideoPlayerActivityV5 activity) {
        activity.hideMenus();
    }

    public static boolean setSkipNextWordAudio(VideoPlayerActivityV5 activity, boolean skip) {
        activity.skipNextWordAudio = skip;
        return skip;
    }

    public static void callStartControlTimer(VideoPlayerActivityV5 activity) {
        activity.startControlTimer();
    }

    public static View getFloatingPanel(VideoPlayerActivityV5 activity) {
        return activity.floatingPanel;
    }

    public static int getPlayMode(VideoPlayerActivityV5 activity) {
        return activity.playMode;
    }

    /**
     * Forwards to onEpisodesLoaded and returns its result unchanged, typed as g.
     */
    public static g callOnEpisodesLoaded(VideoPlayerActivityV5 activity, Video video, List list) {
        return activity.onEpisodesLoaded(video, list);
    }

    public static void callRefreshControls(VideoPlayerActivityV5 activity) {
        activity.refreshControls();
    }

    public static void callPlayWordAudio(VideoPlayerActivityV5 activity, String url, boolean repeated, boolean autoFinish) {
        activity.playWordAudio(url, repeated, autoFinish);
    }

    public static void callShowTip(VideoPlayerActivityV5 activity, String tip) {
        activity.showTip(tip);
    }

    public static void callDismissPanels(VideoPlayerActivityV5 activity) {
        activity.dismissPanels();
    }

    public static PlayerEpisodesAdapter getEpisodesAdapter(VideoPlayerActivityV5 activity) {
        return activity.episodesAdapter;
    }

    public static boolean setDragging(VideoPlayerActivityV5 activity, boolean dragging) {
        activity.isDragging = dragging;
        return dragging;
    }

    public static MarkSeekBar getSeekBar(VideoPlayerActivityV5 activity) {
        return activity.seekBar;
    }

    public static void callRefreshPlayerState(VideoPlayerActivityV5 activity) {
        activity.refreshPlayerState();
    }

    public static void callPlayNext(VideoPlayerActivityV5 activity) {
        activity.playNext();
    }

    public static void callPlayOnCast(VideoPlayerActivityV5 activity, String url, boolean flag) {
        activity.playOnCast(url, flag);
    }

    public static void callLoadSubtitleAt(VideoPlayerActivityV5 activity, long position, SubtitleCallback callback) {
        activity.loadSubtitleAt(position, callback);
    }

    public static LinearLayout getMenuLayout(VideoPlayerActivityV5 activity) {
        return activity.menuLayout;
    }

    /**
     * Hides both the progress bar and its parent container, so the parent must be a View. Only the
     * widgets of the layout in use are touched.
     */
    public final void hideLoading() {
        if (isVerticalLayout()) {
            verticalLoadingProgress.setVisibility(View.GONE);
            ((View) verticalLoadingProgress.getParent()).setVisibility(View.GONE);
        } else {
            loadingProgress.setVisibility(View.GONE);
            ((View) loadingProgress.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Plays a single audio URL on audioPlayer and reports its end through callback. Normal
     * completion, a player error, an exception while setting up, and an empty URL all call
     * onFinish, so callers can treat every outcome as the end of playback. A null callback is
     * allowed in every path.
     */
    public final void playAudio(String url, ActionCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            try {
                DisplayHelper.init();
                // The player is given the proxy cache server's URL for the source, not the
                // original URL, so repeated plays of the same word can go through that cache.
                String proxyUrl = ProxyCacheServerUtils.INSTANCE.getProxy().getProxyUrl(url);
                UrlSource source = new UrlSource();
                source.setUri(proxyUrl);
                audioPlayer.setDataSource(source);
                audioPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        ActionCallback finishCallback = callback;
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
                audioPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {}
                });
                audioPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo info) {
                        ActionCallback finishCallback = callback;
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
                audioPlayer.prepare();
            } catch (Exception e) {
                stopAudioPlayer();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        } else if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Shows the guide card with a 500 ms fade only the first time in this activity instance;
     * guideShown is never reset in the code shown.
     */
    public final void showGuideCard() {
        if (!guideShown) {
            guideShown = true;
            guideCard.setVisibility(View.VISIBLE);
            AnimUtil.fadeIn(guideCard, 500);
        }
    }

    public final void updateSubtitleButton() {
        Subtitle current = this.subtitle;
        if (!TextUtils.isEmpty(current != null ? current.getUrl() : "")) {
            subtitleSwitchButton.setVisibility(View.GONE);
        } else {
            subtitleSwitchButton.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the auto-hide timer first so it cannot fire during or after this fade.
     * controlsVisible becomes false at once, before the 500 ms fade-outs of the bottom and top
     * bars finish.
     */
    public final void hideControls() {
        cancelControlTimer();
        controlsVisible = false;
        LinearLayout bottom = this.bottomBar;
        AnimUtil.fadeOut(bottom, 500, createHideAnimatorListener(bottom));
        RelativeLayout top = topBar;
        AnimUtil.fadeOut(top, 500, createHideAnimatorListener(top));
    }

    /**
     * Plays the word audio and decides what happens when it ends. Trace for repeated=false and
     * autoFinish=false: the first play ends, then two seconds later the same URL plays with
     * repeated=true. When that one ends, the card is hidden, the audio player is stopped and a
     * paused video is resumed. With autoFinish=true, the second end calls callFinishWordCard
     * instead.
     */
    public final void playWordAudio(String url, boolean repeated, boolean autoFinish) {
        playAudio(url, new ActionCallback() {
            private void playAgain(String audioUrl, boolean finish) {
                VideoPlayerActivityV5.callPlayWordAudio(VideoPlayerActivityV5.this, audioUrl, true, finish);
            }

            @Override
            public void onFinish() {
                // Nothing follows the audio once the card has been dismissed, so closing the card
                // also stops the replay chain.
                if (!VideoPlayerActivityV5.shouldSkipWordAudio(VideoPlayerActivityV5.this)
                        && !VideoPlayerActivityV5.isWordCardDismissed(VideoPlayerActivityV5.this)) {
                    // A pending skip is consumed by the end of this audio instead of closing the
                    // card or scheduling a replay.
                    if (VideoPlayerActivityV5.shouldSkipNextWordAudio(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.setSkipNextWordAudio(VideoPlayerActivityV5.this, false);
                        return;
                    }
                    if (repeated) {
                        // autoFinish takes priority over layout: the card is finished the same way
                        // in both layouts, without the explicit hide-and-resume steps below.
                        if (autoFinish) {
                            VideoPlayerActivityV5.callFinishWordCard(VideoPlayerActivityV5.this);
                        } else if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                            // Hide the word card and resume the small player
                            VideoPlayerActivityV5.getVerticalWordCard(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                            VideoPlayerActivityV5.callStopAudioPlayer(VideoPlayerActivityV5.this);
                            // The small player is resumed and its buttons switched to the pause
                            // images only when it is paused, so a video that is already playing
                            // keeps its current state.
                            if (VideoPlayerActivityV5.this.smallVideoView.isPaused()) {
                                VideoPlayerActivityV5.this.smallVideoView.resume();
                                VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                                        .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                                VideoPlayerActivityV5.getSmallPlayBackground(VideoPlayerActivityV5.this)
                                        .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                            }
                        } else {
                            VideoPlayerActivityV5.getWordCard(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                            VideoPlayerActivityV5.callStopAudioPlayer(VideoPlayerActivityV5.this);
                            // Resumes only when the full video view exists and is paused, so a
                            // null view or a playing video is left alone.
                            if (VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this) != null
                                    && VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).isPaused()) {
                                VideoPlayerActivityV5.callResumeVideo(VideoPlayerActivityV5.this);
                            }
                        }
                    } else {
                        // Play the word once more after two seconds
                        new Handler(Looper.getMainLooper()).postDelayed(() -> playAgain(url, autoFinish), 2000L);
                    }
                }
            }
        });
    }

    /**
     * Returns true only while casting, after making sure a cast dialog holds this URL and is
     * shown. If no dialog exists yet, showCastDialog is asked to create one; show is called only
     * if castDialog is non-null afterwards. When not casting, it returns false and changes
     * nothing.
     */
    public final boolean showCastDialogIfCasting(String url) {
        boolean shown;
        if (isCasting) {
            PlayerDialog dialog = castDialog;
            if (dialog == null) {
                showCastDialog(url);
            } else {
                dialog.setUrl(url);
            }
            PlayerDialog currentDialog = castDialog;
            if (currentDialog != null) {
                currentDialog.show();
            }
            shown = true;
        } else {
            shown = false;
        }
        return shown;
    }

    /**
     * Shows the subtitle cover when the cover preference is on and this video has a cover. It also
     * shows it in bilingual double-line mode (preference on, subtitleMode 1, bilingual subtitles,
     * a cover) unless the subtitle option named by that literal is selected. Otherwise it hides
     * the cover and lets updateSubtitleButton set the switch button.
     */
    public final void updateSubtitleCover() {
        boolean doubleLine = Preferences.getInstance(AppContext.getContext()).isDoubleLineSubtitle();
        if (Preferences.getInstance(AppContext.getContext()).isSubtitleCoverEnabled() && hasSubtitleCover
                || doubleLine && subtitleMode == 1 && hasBilingualSubtitle && hasSubtitleCover && !isSubtitleSelected("\u65e0\u5b57\u5e55")) {
            int videoWidth = videoView.getVideoWidth();
            int videoHeight = videoView.getVideoHeight();
            int screenWidth = ScreenUtil.getScreenWidth();
            int screenHeight = ScreenUtil.getScreenHeight();
            // Screen size is always treated as landscape, so the comparison is the same in either
            // orientation; for example 1080x2340 becomes width 2340 and height 1080.
            if (screenHeight > screenWidth) {
                int swap = screenHeight;
                screenHeight = screenWidth;
                screenWidth = swap;
            }
            // Compares the video's width-to-height ratio with the screen's. For example, a
            // 2400x1000 video (2.4) on a 2340x1080 screen (about 2.17) takes the first branch: it
            // spans the parent's width with ratio "w,1000:2400". A 1920x1080 video (about 1.78)
            // takes the second branch with "h,1080:1920".
            if ((float) videoWidth / videoHeight > (float) screenWidth / screenHeight) {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                params.dimensionRatio = "w," + videoHeight + ":" + videoWidth;
                subtitleCoverLayout.setLayoutParams(params);
            } else {
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT);
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                params.dimensionRatio = "h," + videoHeight + ":" + videoWidth;
                subtitleCoverLayout.setLayoutParams(params);
            }
            // The cover bar gets the overlay's converted height only when that is above 76 dp; at
            // or below that, the bar keeps the layout params it already had.
            int coverHeight = Utility.getOverlayHeight(mActivity, overlay.getHeight());
            if (coverHeight > Utility.dp2px(76)) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, coverHeight);
                params.gravity = Gravity.BOTTOM;
                subtitleCoverBar.setLayoutParams(params);
            }
            subtitleCoverLayout.setVisibility(View.VISIBLE);
            // The subtitle switch button is hidden whenever the cover is shown.
            subtitleSwitchButton.setVisibility(View.GONE);
        } else {
            subtitleCoverLayout.setVisibility(View.GONE);
            updateSubtitleButton();
        }
    }

    public final void hideBars() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    /**
     * Plays the video at currentIndex. It resets the player, marks and scrolls the lists, then
     * stops early for the play limit (RestActivity mode 2), rest time (mode 1) or no network
     * before loading. List selection happens before these checks, so the highlighted item moves
     * even when nothing is then played.
     */
    public final void playCurrentIndex() {
        resetPlayer();
        layoutManager = videoLayoutManager;
        currentVideo = getVideoAt(currentIndex);
        if (isVerticalLayout()) {
            PlayerEpisodesAdapter adapter = episodesAdapter;
            if (adapter != null) {
                adapter.setSelectedIndex(currentIndex);
            }
        }
        videoAdapter.setSelectedIndex(currentIndex);
        // Scrolls so the item before the current one is at the top, keeping one previous item
        // visible; index 5 scrolls to 4, and index 0 scrolls to 0.
        if (currentIndex - 1 >= 0) {
            if (isVerticalLayout()) {
                episodesLayoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(currentIndex - 1, 0);
            }
        } else if (isVerticalLayout()) {
            episodesLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
        if (Utility.isPlayLimitOn(mActivity) && Utility.isPlayLimitReached(mActivity)) {
            RestActivity.start(mActivity, 2);
            return;
        }
        if (Utility.isRestTime()) {
            RestActivity.start(mActivity, 1);
            return;
        }
        // currentVideo was already set from currentIndex above; it is fetched again here only if
        // it is still null.
        if (currentVideo == null) {
            currentVideo = getVideoAt(currentIndex);
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showMessage("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u3002");
            showNetworkError();
            return;
        }
        Video video = currentVideo;
        if (video != null) {
            loadVideo(video);
        } else {
            showVideoError(-10004);
        }
    }

    /**
     * The vertical control layout is shown only in vertical mode, but the main control layout is
     * always shown. The loading indicator is hidden and the play button refreshed to match.
     */
    public final void showControlLayout() {
        if (isVerticalLayout()) {
            verticalControlLayout.setVisibility(View.VISIBLE);
        }
        controlLayout.setVisibility(View.VISIBLE);
        updateLoading(false);
        refreshPlayButton();
    }

    /**
     * Does nothing when the button is not available, for example before it has been bound.
     */
    public final void updatePlayModeIcon() {
        ImageView button = this.playModeButton;
        if (button == null) {
            return;
        }
        if (playMode == 1) {
            button.setImageResource(com.lorvevia.ergedd.R.drawable.ic_vertical_play_list_single);
        } else {
            button.setImageResource(com.lorvevia.ergedd.R.drawable.ic_vertical_play_list_cycler);
        }
    }

    /**
     * Adds playedSeconds to the stored watch total and saves it. For example, a stored 200 plus 45
     * gives 245, and 245 / 60 = 4 minutes, so the key action is tracked. trackOnce is called on
     * every later update as well, and the SDK decides whether a repeat counts.
     */
    public final void updateWatchTime() {
        long savedSeconds = Preferences.getInstance(AppContext.getContext()).getWatchSeconds();
        Preferences.getInstance(AppContext.getContext()).setWatchSeconds(playedSeconds + savedSeconds);
        long totalSeconds = Preferences.getInstance(AppContext.getContext()).getWatchSeconds();
        // Report the key action once four minutes have been watched in total
        if (totalSeconds >= 0L && totalSeconds / 60L >= 4L) {
            AttributionSdk.getAttributionManger().trackOnce("key_action");
        }
    }

    /**
     * While casting, LetsViewManager state 2 makes the button resume casting and any other state
     * pauses it; the local video view is not touched. Otherwise the full video view is paused if
     * playing and resumed if not. Each branch sends a play or pause event only when currentVideo
     * is non-null; the album from getCurrentAlbum is used in that event.
     */
    public final void togglePlayPause() {
        Album album = getCurrentAlbum();
        if (isCasting) {
            if (LetsViewManager.getInstance(AppContext.getContext()).getState() == 2) {
                // The URL can be null here, because with state 2 playOnCast only resumes and never
                // uses the URL.
                playOnCast(null, true);
                if (currentVideo == null) {
                    return;
                }
                int id = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "playbutton", "play", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            } else {
                pauseCasting();
                if (currentVideo == null) {
                    return;
                }
                int id = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "playbutton", "pause", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            }
            return;
        }
        if (videoView.isPlaying()) {
            LogUtil.d("VideoPlayerActivityV5", "pause.click");
            pauseVideo();
            if (currentVideo != null) {
                int id = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "playbutton", "pause", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            }
        } else {
            LogUtil.d("VideoPlayerActivityV5", "play.click");
            resumeVideo();
            if (currentVideo != null) {
                int id = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "playbutton", "play", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            }
        }
    }

    /**
     * Updates the duration label from the video's length in seconds as mm:ss; for example 125 s
     * gives "02:05", and 6000 s gives "100:00" because minutes are not capped. If the cast state
     * is 2, casting resumes. Otherwise the cast device plays url from currentPosition converted to
     * seconds, with 0 used when that is negative. Nothing happens when there is no current video,
     * apart from hiding the loading view.
     */
    public final void playOnCast(String url, boolean flag) {
        int startSeconds = 0;
        updateLoading(false);
        Video video = currentVideo;
        if (video != null) {
            int duration = (int) video.getDuration();
            String durationLabel = String.format("%02d:%02d", Integer.valueOf(duration / 60), Integer.valueOf(duration % 60));
            durationText.setText(durationLabel);
            if (LetsViewManager.getInstance(AppContext.getContext()).getState() == 2) {
                LetsViewManager.getInstance(AppContext.getContext()).resume();
            } else {
                int positionSeconds = (int) (currentPosition / 1000L);
                int position = positionSeconds >= 0 ? positionSeconds : startSeconds;
                LetsViewManager.getInstance(AppContext.getContext()).play(url, position, currentVideo.getName(), flag);
            }
        }
    }

    /**
     * Routes to showLoading or hideLoading, which both pick the widgets for the layout in use.
     */
    public final void updateLoading(boolean show) {
        if (show) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /**
     * Takes a position in milliseconds and updates the time labels and seek bar for the layout in
     * use. The percentage is integer math: 90500 ms is 90 s, and against a 300 s duration it gives
     * 30. A duration of 0 leaves the percentage at 0 instead of dividing by zero. Subtitles are
     * highlighted only in the vertical layout.
     */
    public void updateProgress(long position) {
        currentPosition = position;
        boolean vertical = isVerticalLayout();
        int percent = 0;
        if (vertical) {
            verticalDurationText.setVisibility(View.VISIBLE);
        } else {
            durationText.setVisibility(View.VISIBLE);
        }
        // Duration comes from the small player in the vertical layout and from the full video view
        // otherwise, converted from milliseconds to whole seconds.
        int durationSeconds = (int) (isVerticalLayout() ? smallVideoView.getDuration() / 1000L : videoView.getDuration() / 1000L);
        String durationLabel = Utility.formatTime(durationSeconds);
        int positionSeconds = (int) (position / 1000L);
        String positionLabel = Utility.formatTime(positionSeconds);
        playedSeconds = positionSeconds;
        Album album = VideoPlayerActivityV5.currentAlbum;
        if (album != null) {
            album.getId();
        } else {
            Video video = currentVideo;
            if (video != null) {
                video.getAlbumId();
            }
        }
        if (!progressCallbackPaused) {
            onPlaybackProgress(position);
        }
        // Long positions are cast to int seconds before this multiply, so positionSeconds * 100
        // stays within int range for any realistic video length.
        if (durationSeconds > 0) {
            percent = positionSeconds * 100 / durationSeconds;
        }
        if (isVerticalLayout()) {
            verticalDurationText.setText(durationLabel);
            verticalCurrentTimeText.setText(positionLabel);
            highlightSubtitleAt(position);
        } else {
            durationText.setText(durationLabel);
            currentTimeText.setText(positionLabel);
        }
        if (!isSeeking) {
            if (isVerticalLayout()) {
                verticalSeekBar.setProgress(percent);
            } else {
                seekBar.setProgress(percent);
            }
        }
    }
}
