/*
 * Runs a video player screen with two layouts: a vertical one built on smallVideoView,
 * smallSeekBar and playButtonSmall, and another built on videoView, progressBar and collectImage.
 * Almost every method checks isVerticalLayout() to choose which set to use. Switching the video
 * source or the subtitle saves a resume point in bufferStart from the seek-bar percentage, stops
 * the player, and starts the new URL. Subtitle cues held by lineAdapter follow the playback
 * position, and the flags isHorizontalFullscreen, endTime and rereadStartTime control looping over
 * one line. Event-bus handlers hide panels for VIP users and refresh screen state.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.event.PauseEvent;
import com.lorvevia.ergedd.event.PlayerRefreshEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.ResumeEvent;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.AnimUtil;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered under this route path, so other screens can open the player by path instead of naming
 * the class.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * These fields are static, so they belong to the class rather than to one screen instance and
     * keep their values across instances in the same process.
     */
    public static int savedIndex;
    public static int savedPosition;
    public static Album currentAlbum;
    public static int playMode = 0;
    public static boolean isRestored = false;
    public View backgroundMaskView;
    public ImageView ivLockOverlay;
    public RelativeLayout bottomPanel;
    public View smallControlView;
    public View backPlayLayout;
    public View cacheButton;
    public View nextView;
    public RelativeLayout bottomControlLayout;
    public LinearLayout bottomControlsLayout;
    public LinearLayout moreLayout;
    public SmallAliVideoView smallVideoView;
    public AliVideoView videoView;
    public LinearLayout rightLayout;
    public ImageView aiButton;
    public LinearLayout nextLayout;
    public Overlay overlay;
    public ImageView collectImage;
    public VerticalPlayerFunctionView functionView;
    public ImageView playButtonSmall;
    public String currentSentence;
    public ImageView deviceStatusText;
    public ImageView pauseImage;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public PlayInfo playInfo;
    public Video currentVideo;
    public CardView cardView;
    public View hiddenPanel;
    public boolean isCardShowing;
    public long bufferStart;
    public LinearLayout topBar;
    public LinearLayout rightPanel;
    public LinearLayout castPanel;
    public View landscapeCardView;
    public LinearLayout dlnaContainer;
    public RelativeLayout topBar2;
    public ImageView backIcon;
    public PlayerLineAdapter lineAdapter;
    public RelativeLayout rereadTip;
    public LinearLayout dlnaContainerVertical;
    public ImageView portraitPlayIcon;
    /**
     * Formats times as 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so use this
     * instance from one thread only.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * One shared Runnable hides whatever view getHideTargetView returns for this activity, so the
     * same reference can be posted and removed again.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            getHideTargetView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
        }
    };
    /**
     * Counts calls to retryPlay. The fifth call exits the player instead of retrying.
     */
    public int retryCount = 0;
    public boolean isCasting = false;
    public boolean isCacheEnabled = true;
    /**
     * Filled from the play info's word cards in applyPlayInfo2 and can become null if the play
     * info has none.
     */
    public List wordCards = new ArrayList();
    public boolean isRetrying = false;
    public boolean isLoadingState = false;
    public boolean isBuffering = false;
    public boolean isAbLoopEnabled = false;
    public boolean hasSubtitle = false;
    /**
     * The names are reversed from what they hold: seekToSubtitleLine stores the selected cue's end
     * here and its start in endTime. enterRereadMode then looks up the cue that contains endTime.
     */
    public long rereadStartTime = 0L;
    public long endTime = 0L;
    public boolean isHorizontalFullscreen = false;
    /**
     * Applied with setSpeed on every new URL in setVideoPath, so a chosen speed carries over to
     * each source.
     */
    public float playbackSpeed = 1.0f;
    /**
     * Reset to an empty list at the start of every loadSubtitle request. enterRereadMode searches
     * it for the cue to select.
     */
    public List collectionSentences = new ArrayList();
    /**
     * Becomes true for any source name other than the literal "无字幕" label, and is also taken from
     * the play info's with_srt flag.
     */
    public boolean hasSubtitle2 = false;
    /**
     * When false, switchSubtitle keeps the existing bufferStart instead of recomputing it from the
     * seek bar.
     */
    public boolean directPlayable = true;

    public final void switchVideoSource(VideoSource videoSource) {
        // Clears caption repeat, refinement, the guide and the current subtitle before the
        // preference changes, so no state from the old source is left behind.
        onCaptionRepeatClick();
        turnOffRefinement();
        dismissGuide();
        removeSubtitle();
        String name = videoSource.getName();
        // The source name is saved even when the URL turns out to be empty, in which case the
        // current playback continues untouched.
        Preferences.getInstance(this).setCurrentVideoSource(name);
        if (!isVerticalLayout()) {
            videoView.resetView();
            aiButton.setVisibility(View.GONE);
        }
        hasSubtitle2 = !"无字幕".equals(name);
        String url = videoSource.getUrl();
        if (!TextUtils.isEmpty(url)) {
            if (isVerticalLayout()) {
                // Remember the current position so the new source resumes there
                long duration = smallVideoView.getDuration();
                int progress = smallSeekBar.getProgress();
                if (duration > 0 && progress >= 0) {
                    // The seek bar holds a percentage from 0 to 100, turned here into
                    // milliseconds: duration 200000 at progress 25 gives 200000*25/100 = 50000. A
                    // duration of 0 leaves the earlier bufferStart in place.
                    bufferStart = (long) (duration * progress * 1.0f / 100.0f);
                }
                SmallAliVideoView smallView = smallVideoView;
                if (smallView != null) {
                    // Stops the old stream before a new URL is loaded, so two streams never
                    // overlap.
                    smallView.stopPlayback();
                }
                // Shows the pause-state icons, because the new source will start playing.
                playButtonSmall.setImageResource(R.drawable.player_pause_vertical_small);
                pauseImage.setImageResource(R.drawable.player_pause_vertical_background);
            } else {
                long duration = videoView.getDuration();
                int progress = progressBar.getProgress();
                if (duration > 0 && progress >= 0) {
                    bufferStart = (long) (duration * progress * 1.0f / 100.0f);
                }
                AliVideoView aliView = videoView;
                if (aliView != null) {
                    aliView.stopPlayback();
                }
                collectImage.setImageResource(R.drawable.player_pause_background);
            }
            // Raised before setVideoPath, so loading is already flagged when the player begins
            // opening the URL.
            isLoadingState = true;
            setVideoPath(url);
        }
    }

    public final void retryPlay() {
        // The counter is increased before the check, so calls 1 to 4 retry and the fifth call goes
        // to exitPlayer.
        int cnt = this.retryCount + 1;
        this.retryCount = cnt;
        if (cnt < 5) {
            trackPlayerCreate();
            if (isVerticalLayout()) {
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                // Posting to the view's queue runs the UI change after the work now running on the
                // main thread.
                smallVideoView.post(() -> activity.hideControls());
            } else {
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                videoView.post(() -> activity.hideNetworkTip());
            }
        } else {
            exitPlayer();
        }
    }

    public final void loadSubtitle(String str) {
        // An empty address does nothing, and the previous collectionSentences stays as it was.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // Cleared before the request, so cues from an earlier video are not used while the new
        // file downloads.
        collectionSentences = new ArrayList();
        Api.getDefault().downloadFile(str).enqueue(new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Only a 2xx response with a non-empty body is parsed. Failures and other
                // responses are ignored and leave the list empty.
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        SrtParser parser = new SrtParser();
                        // Retrofit on Android delivers callbacks on the main thread, so
                        // applySubtitles can update views directly.
                        applySubtitles(VideoPlayerActivityV5.this, parser.parse(body));
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    public final void highlightSubtitleAt(long position) {
        // When set, the position is not used to move the selection. Instead, the selected cue
        // plays in a loop.
        if (isHorizontalFullscreen) {
            // Reread mode: pause at the end of the selected line and seek back to its start
            PlayerLineAdapter adapter = lineAdapter;
            List subtitles = adapter.list;
            int current = adapter.getSelectedPosition();

            if (subtitles == null || subtitles.size() <= 0) {
                return;
            }
            // If the selection is out of range, for example -1 when no line is selected, nothing
            // happens.
            if (current >= 0 && current < subtitles.size()) {
                SrtCue subtitle = (SrtCue) subtitles.get(current);
                long lastStart = subtitle.getStart();
                long lastEnd = subtitle.getEnd();

                // Example: for a selected cue from 12000 to 15500, a position of 15600 pauses the
                // small player and schedules a seek back to 12000. Only the vertical player is
                // handled in this branch.
                if (position >= lastEnd) {
                    smallVideoView.pause();
                    playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
                    pauseImage.setImageResource(R.drawable.player_play_vertical_background);
                    seekAfterDelay(lastStart);
                }
            }
            return;
        }

        // While A-B looping is on, the selection does not follow playback.
        if (isAbLoopEnabled) {
            return;
        }
        List subtitles = lineAdapter.list;
        if (subtitles == null || subtitles.size() <= 0) {
            return;
        }

        for (int i = 0; i < subtitles.size(); i++) {
            SrtCue subtitle = (SrtCue) subtitles.get(i);
            if (subtitle != null) {
                long start = subtitle.getStart();
                long end = subtitle.getEnd();
                // Cue ranges are half-open. With cues [0,2000) and [2000,5000), position 2000
                // selects index 1. A position in a gap between cues matches nothing and keeps the
                // old selection.
                if (position >= start && position < end) {
                    // The selection is reset and scrolled only when the line changes, so repeated
                    // ticks inside the same cue cause no redraw or scroll.
                    if (lineAdapter.getSelectedPosition() != i) {
                        clearSubtitleSelection(subtitles);
                        lineAdapter.setSelectedPosition(i);
                        smoothScrollToEpisode(i);
                    }
                    break;
                }
            }
        }
    }

    public final void switchSubtitle(String sourceName) {
        onCaptionRepeatClick();
        removeSubtitle();
        // With no name given, the stored subtitle source name is used.
        if (TextUtils.isEmpty(sourceName)) {
            sourceName = getSrtSourceName();
        }
        PlayInfo info = playInfo;
        List<VideoSource> sources;
        if (info != null) {
            sources = info.getSrt_sources();
        } else {
            sources = null;
        }
        // A missing play info or source list becomes an empty list, so the loop does not run and
        // nothing is played.
        if (sources == null) {
            sources = new ArrayList<>();
        }
        if (sources != null && sources.size() > 0) {
            for (int i = 0; i < sources.size(); i++) {
                VideoSource src = sources.get(i);
                if (src != null) {
                    String name = src.getName();
                    // Only the first source whose name matches exactly is used. The loop stops at
                    // that match even if its URL is empty.
                    if (!TextUtils.isEmpty(name) && name.equals(sourceName)) {
                        String url = src.getUrl();
                        hasSubtitle2 = !"无字幕".equals(name);
                        if (!TextUtils.isEmpty(url)) {
                            long prevBuffer = bufferStart;
                            if (isVerticalLayout()) {
                                if (directPlayable) {
                                    long duration = smallVideoView.getDuration();
                                    int progress = smallSeekBar.getProgress();
                                    if (duration > 0 && progress >= 0) {
                                        bufferStart = (long) (duration * progress * 1.0f / 100.0f);
                                    } else if (duration == 0 && prevBuffer > 0) {
                                        bufferStart = prevBuffer;
                                    }
                                }
                                SmallAliVideoView smallView = smallVideoView;
                                if (smallView != null) {
                                    smallView.stopPlayback();
                                }
                                playButtonSmall.setImageResource(R.drawable.player_pause_vertical_small);
                                pauseImage.setImageResource(R.drawable.player_pause_vertical_background);
                            } else {
                                if (directPlayable) {
                                    long duration = videoView.getDuration();
                                    int progress = progressBar.getProgress();
                                    if (duration > 0 && progress >= 0) {
                                        bufferStart = (long) (duration * progress * 1.0f / 100.0f);
                                    } else if (duration == 0 && prevBuffer > 0) {
                                        bufferStart = prevBuffer;
                                    }
                                }
                                AliVideoView aliView = videoView;
                                if (aliView != null) {
                                    aliView.stopPlayback();
                                }
                                collectImage.setImageResource(R.drawable.player_pause_background);
                            }
                            isLoadingState = true;
                            // Unlike switchVideoSource, this path starts playback through playUri.
                            playUri(url);
                        }
                        break;
                    }
                }
            }
        }
    }

    public final void applyPlayInfo2(PlayInfo playInfo) {
        // Nothing is applied until a current video exists. The database copy of the video is
        // updated with the duration and subtitle background before anything else.
        if (currentVideo == null) {
            return;
        }
        hasSubtitle2 = playInfo.getWith_srt();
        currentVideo.setDuration(playInfo.getDuration());
        currentVideo.setSubTitleBgUrl(playInfo.getSrt_bg_url());
        currentVideo.saveDb();
        List<WordCard> cards = playInfo.getWord_cards();
        wordCards = cards;
        // Null or empty word cards clear the marks on the seek bar of the active layout. Otherwise
        // marks are placed from the cards.
        if (cards == null || cards.size() == 0) {
            if (isVerticalLayout()) {
                smallSeekBar.clearMarks();
            } else {
                progressBar.clearMarks();
            }
        } else {
            setWordMarks(wordCards);
        }
        overlay = playInfo.getOverlay();
        List subtitles = playInfo.getSrts();
        // Subtitles are handed off for download before applyPlayInfo runs, and applyPlayInfo is
        // called last.
        SubtitleDownloadUtil.INSTANCE.downloadSubtitles(processSubtitles(subtitles), currentVideo);
        preDownloadSubtitles();

        VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
        activity.applyPlayInfo(playInfo);
    }

    public final void fetchSubtitleFile(String url, String name) {
        Api.getDefault().downloadFile(url).enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                // Exactly one of the two handlers runs per request. A failed call, a non-2xx code
                // or an empty body all go to onSubtitleLoadFailed.
                onSubtitleLoadFailed(VideoPlayerActivityV5.this);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.code() >= 200 && response.code() < 300) {
                    String body = (String) response.body();
                    if (!TextUtils.isEmpty(body)) {
                        onSubtitleFileLoaded(VideoPlayerActivityV5.this, body, name);
                        return;
                    }
                }
                onSubtitleLoadFailed(VideoPlayerActivityV5.this);
            }
        });
    }

    public final void setVideoPath(String str) {
        LogUtil.debug("VideoPlayerActivityV5", "setVideoPath:-->" + str);
        // Stops the audio service first, so audio and video do not play at the same time.
        AudioService.controller.stopAudio();

        if (isVerticalLayout()) {
            startAutoPlayTimer();
            // The speed is set before playUrl, so the new stream starts at the chosen speed. The
            // vertical layout starts the auto-play timer, and the other layout restarts the hide
            // timer instead.
            smallVideoView.setSpeed(playbackSpeed);
            smallVideoView.playUrl(str);
        } else {
            restartHideTimer();
            videoView.setSpeed(playbackSpeed);
            videoView.playUrl(str);
        }
    }

    public final void setWordCardEnabled(boolean enabled) {
        // The preference and the isRetrying flag both take the new value even when no video is
        // loaded. Marks and tracking happen only when currentVideo is set.
        Preferences.getInstance(AppContext.getContext()).setWordCardOpen(enabled);
        isRetrying = enabled;
        Album album = getCurrentAlbum();
        if (currentVideo != null) {
            if (enabled) {
                if (isVerticalLayout()) {
                    MarkSeekBar seekBar = smallSeekBar;
                    if (seekBar != null) {
                        seekBar.showMarks();
                    }
                } else {
                    MarkSeekBar seekBar = progressBar;
                    if (seekBar != null) {
                        seekBar.showMarks();
                    }
                }
                int videoId = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.params;
                String params = trackHelper.encode(currentVideo.getName());
                String albumParams = trackHelper.encode(album.getName());
                // The event differs only in its "on" or "off" value. For video id 42, the video
                // label is "video_42_" followed by the encoded name.
                TrackSdk.onEvent("function_video", "vcard_icon.click", "on",
                        "video_" + videoId + "_" + params,
                        "videoalbum_" + album.getId() + "_" + albumParams,
                        getOrientationLabel(), null);
            } else {
                if (isVerticalLayout()) {
                    MarkSeekBar seekBar = smallSeekBar;
                    if (seekBar != null) {
                        seekBar.hideMarks();
                    }
                } else {
                    MarkSeekBar seekBar = progressBar;
                    if (seekBar != null) {
                        seekBar.hideMarks();
                    }
                }
                int videoId = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.params;
                String params = trackHelper.encode(currentVideo.getName());
                String albumParams = trackHelper.encode(album.getName());
                TrackSdk.onEvent("function_video", "vcard_icon.click", "off",
                        "video_" + videoId + "_" + params,
                        "videoalbum_" + album.getId() + "_" + albumParams,
                        getOrientationLabel(), null);
            }
        }
    }

    public final void hideWordCard() {
        // Cancels the next-video timer before the card animates out over 500 ms. The listener
        // built for the card runs when the animation ends.
        cancelNextVideoTimer();
        isBuffering = false;

        CardView card = cardView;
        AnimatorListenerAdapter listener = createHideAnimatorListener(card);
        AnimUtil.animateOut(card, 500, listener);
    }

    public final void openBuyPage(String trackPosition) {
        // The album id comes from the static currentAlbum first, then from the current video's
        // album, and is otherwise an empty string.
        Album album = currentAlbum;
        String albumIdStr;
        if (album != null) {
            albumIdStr = "" + currentAlbum.getId();
        } else if (currentVideo == null || currentVideo.getAlbum() == null) {
            albumIdStr = "";
        } else {
            albumIdStr = "" + currentVideo.getAlbum().getId();
        }

        String entity = "video";
        String entityId = getVideoTrackKey();
        // An empty position falls back to the album track key. The same entity id and location are
        // passed to both the pay page and the event.
        String location = TextUtils.isEmpty(trackPosition) ? getAlbumTrackKey() : trackPosition;

        Utility.openPayPage(VideoPlayerActivityV5.this, albumIdStr, entity, entityId, location);
        TrackSdk.onEvent("buy", "buypage_click", "click", entityId, location);
    }

    /**
     * Pauses the non-vertical player, shows its play icon and cancels the pending next-video
     * timer.
     */
    public void resumeVideo() {
        videoView.pause();
        collectImage.setImageResource(R.drawable.player_play_background);
        cancelNextVideoTimer();
    }

    public final void enterRereadMode() {
        // Set first, so highlightSubtitleAt starts looping the selected line from the next
        // position update.
        isHorizontalFullscreen = true;

        // Find the subtitle line that contains the saved position
        int targetIndex = -1;
        List subtitles = collectionSentences;
        // An endTime of 0 counts as "no saved point", so no line is selected and no seek happens.
        if (subtitles != null && !subtitles.isEmpty() && endTime > 0) {
            for (int i = 0; i < collectionSentences.size(); i++) {
                SrtCue subtitle = (SrtCue) collectionSentences.get(i);
                if (subtitle == null) {
                    continue;
                }
                long start = subtitle.getStart();
                long end = subtitle.getEnd();
                if (endTime >= start && endTime < end) {
                    targetIndex = i;
                    break;
                }
            }
        }

        PlayerLineAdapter adapter = lineAdapter;
        // The index found in collectionSentences is applied to adapter.list, so both lists must
        // hold the same cues in the same order.
        if (adapter != null && targetIndex >= 0 && targetIndex < adapter.list.size()) {
            adapter.setSelectedPosition(targetIndex);
            smoothScrollToEpisode(targetIndex);
        }

        VerticalPlayerFunctionView functionPanel = functionView;
        if (functionPanel != null) {
            functionPanel.setPlayerLineReread(true);
        }

        SmallAliVideoView smallView = smallVideoView;
        if (smallView != null && endTime > 0) {
            smallView.seekTo(endTime);
            // Only a paused player is started again, and the icons are switched to the playing
            // state to match.
            if (smallVideoView.isPaused()) {
                smallVideoView.start();
                ImageView playIcon = playButtonSmall;
                if (playIcon != null) {
                    playIcon.setImageResource(R.drawable.player_pause_vertical_small);
                }
                ImageView pauseIcon = pauseImage;
                if (pauseIcon != null) {
                    pauseIcon.setImageResource(R.drawable.player_pause_vertical_background);
                }
            }
        }
    }

    public void hideFunctionPanel() {
        // The vertical layout hides both containers. The other layout hides only dlnaContainer.
        if (isVerticalLayout()) {
            dlnaContainerVertical.setVisibility(View.GONE);
        }
        dlnaContainer.setVisibility(View.GONE);
    }

    public boolean unlockBackgroundPlay() {
        // Returns false and changes nothing when the card is not showing. Otherwise it returns
        // true, even if no video is loaded.
        if (!isCardShowing) {
            return false;
        }

        isCardShowing = false;
        if (isVerticalLayout()) {
            smallControlView.setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
        } else {
            backgroundMaskView.setVisibility(View.GONE);
            updatePlaybackControls();
        }

        VerticalPlayerFunctionView functionPanel = functionView;
        if (functionPanel != null) {
            functionPanel.setBackgroundPlayVideo(false);
        }

        Video video = currentVideo;
        // The video is loaded again only when it is missing from the database.
        if (video != null && queryVideoFromDb(video) == null) {
            loadVideo(currentVideo);
        }

        if (currentVideo == null) {
            return true;
        }

        Album album = getCurrentAlbum();
        int videoId = currentVideo.getId();
        TrackHelper trackHelper = TrackHelper.params;
        String params = trackHelper.encode(currentVideo.getName());
        String albumParams = trackHelper.encode(album.getName());
        TrackSdk.onEvent("function_video", "toaudio", "unlock",
                "video_" + videoId + "_" + params,
                "videoalbum_" + album.getId() + "_" + albumParams,
                getOrientationName(), null);

        return true;
    }

    public final void pauseVideo() {
        // Starts the non-vertical player, shows its pause icon and restarts the auto-hide timer.
        videoView.start();
        collectImage.setImageResource(R.drawable.player_pause_background);
        restartHideTimer();
    }

    public final void seekToSubtitleLine() {
        PlayerLineAdapter adapter = lineAdapter;
        if (adapter == null) {
            return;
        }

        List subtitles = adapter.list;
        if (subtitles == null || subtitles.isEmpty()) {
            return;
        }

        int current = adapter.getSelectedPosition();
        // If there is no adapter, no cues, no valid selection or a null cue, the method returns
        // before any state changes.
        if (current < 0 || current >= subtitles.size()) {
            return;
        }

        SrtCue subtitle = (SrtCue) subtitles.get(current);
        if (subtitle == null) {
            return;
        }

        // Example: a cue from 8000 to 11000 sets endTime to 8000 and rereadStartTime to 11000.
        endTime = subtitle.getStart();
        rereadStartTime = subtitle.getEnd();
        hasSubtitle = true;

        ImageView lockIcon = ivLockOverlay;
        if (lockIcon != null) {
            lockIcon.setSelected(true);
        }

        if (rereadTip != null && rereadTip.getVisibility() != View.VISIBLE) {
            rereadTip.setVisibility(View.VISIBLE);
        }

        // Cleared so highlightSubtitleAt goes back to following playback instead of looping.
        isHorizontalFullscreen = false;

        VerticalPlayerFunctionView functionPanel = functionView;
        if (functionPanel != null) {
            functionPanel.setPlayerLineReread(false);
        }

        AliVideoView aliView = videoView;
        if (aliView != null) {
            aliView.seekTo(endTime);
            // The player is moved to the cue start, then pauseVideo resumes playback from there.
            pauseVideo();
        }
    }

    public final void hideAllControls() {
        // Hides every control group of the non-vertical layout.
        backPlayLayout.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        bottomControlsLayout.setVisibility(View.GONE);
        castPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        aiButton.setVisibility(View.GONE);
    }

    public final void stopCasting() {
        // Disconnects through the shared manager instance. The isCasting flag is not changed here.
        LetsViewManager.getInstance(AppContext.getContext()).disconnect();
    }

    public final void showControls3() {
        // The vertical layout shows its small control view. The other layout shows the mask and
        // hides all controls.
        if (isVerticalLayout()) {
            smallControlView.setVisibility(View.VISIBLE);
            cacheButton.setVisibility(View.GONE);
        } else {
            backgroundMaskView.setVisibility(View.VISIBLE);
            hideAllControls();
        }
    }

    public final void refreshPlayer() {
        disableCache2();
    }

    public void onEventMainThread(PlayerRefreshEvent playerRefreshEvent) {
        trackPlayerCreate();
        refreshPlayerUi();
    }

    public void onEventMainThread(MuteEvent muteEvent) {
        // Acts only when the event reports muted. VIP users lose the extra panels of the active
        // layout, and other users lose the top bar only when the pay entry is to be hidden.
        if (muteEvent.muted) {
            if (User.isVip()) {
                if (isVerticalLayout()) {
                    bottomControlLayout.setVisibility(View.GONE);
                    landscapeCardView.setVisibility(View.GONE);
                    showOperationLayout();
                } else {
                    rightLayout.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    hiddenPanel.setVisibility(View.GONE);
                    nextLayout.setVisibility(View.GONE);
                }
            } else if (Utility.shouldHidePayEntry()) {
                topBar.setVisibility(View.GONE);
            }
            refreshCollectionStatus();
            // Redraws the subtitle lines so their look matches the new state.
            RecyclerView.Adapter adapter = lineAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void onEventMainThread(LogoutEvent logoutEvent) {
        refreshVipState();
    }

    /**
     * The pause and resume handlers hide the same VIP panels as the mute handler.
     */
    public void onEventMainThread(PauseEvent pauseEvent) {
        if (User.isVip()) {
            if (isVerticalLayout()) {
                bottomControlLayout.setVisibility(View.GONE);
                landscapeCardView.setVisibility(View.GONE);
                showOperationLayout();
            } else {
                rightLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                hiddenPanel.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
            }
        }
    }

    public void onEventMainThread(ResumeEvent resumeEvent) {
        if (User.isVip()) {
            if (isVerticalLayout()) {
                bottomControlLayout.setVisibility(View.GONE);
                landscapeCardView.setVisibility(View.GONE);
                showOperationLayout();
            } else {
                rightLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.GONE);
                hiddenPanel.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Left empty, so this screen ignores network changes.
     */
    @Override
    public void onNetworkChanged(boolean z, int i) {
    }

}
