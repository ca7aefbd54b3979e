/*
 * Runs the video player screen, which exists twice: a portrait layout built on smallVideoView and
 * smallSeekBar, and a landscape one built on videoView and progressBar. Nearly every method picks
 * one of them through isVerticalLayout. loadVideo resets the controls and restores a start
 * position, from pendingStartTime or the stored play report. It then requests play info over the
 * network, or falls back to a cached local copy when offline. Progress callbacks drive word-card
 * pauses, with matching marks on the seek bars. Subtitle, refinement and ad-free decisions combine
 * Preferences with per-instance flags, and onBackAction tears everything down in a fixed order.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnCollectionWordListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnDialogDismissListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnPlayAudioListener;
import com.lorvevia.ergedd.util.AnimUtil;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.NetworkStateUtil;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.seekbar.Mark;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.track.TrackSdk;
import java.util.ArrayList;
import java.util.List;

/**
 * The static fields below are shared by every instance of this activity rather than held per
 * screen, so a value left by one screen is still seen by the next one.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * Static and shared, like the four fields after it; it is not reset anywhere in this class.
     */
    public static int albumIndex;
    /**
     * Start offset in seconds; loadVideo multiplies it by 1000 for seekTo, so 12.5 seeks to 12500
     * ms, and any value above zero takes priority over the stored play report.
     */
    public static float pendingStartTime;
    public static Album currentAlbum;
    public static int errorRetryCount = 0;
    public static boolean autoPlayEnabled = false;
    public ImageView wordCardImage;
    public TextView wordText;
    public TextView translateText;
    public RelativeLayout finishLayout;
    public View verticalWordCardPanel;
    public View cacheButton;
    public ImageView verticalCardIcon;
    public ImageView cacheIcon;
    public ImageView verticalWordCardImage;
    public RelativeLayout verticalOverlayLayout;
    public TextView verticalWordText;
    public TextView verticalTranslateText;
    public LinearLayout verticalActionLayout;
    public LinearLayout controlsLayout;
    public View verticalContainer;
    public SmallAliVideoView smallVideoView;
    public TextView refinementLabel;
    public AliVideoView videoView;
    public TextView verticalRefinementLabel;
    public View guideView;
    public LinearLayout bottomLayout;
    public LinearLayout nextLayout;
    public boolean isRestricted;
    public LinearLayout sideLayout;
    public ImageView backIcon;
    public ImageView playButtonSmall;
    public DlnaDevicesDialog dlnaDialog;
    public String sourceTag;
    public ImageView playButtonBackground;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public AdPlayerController adPlayerController;
    public AccompanyPopup accompanyPopup;
    public PlayInfo playInfo;
    public ConstraintLayout rootLayout;
    public Video currentVideo;
    public CardView cardView;
    public boolean isPlayRequested;
    public View hiddenPanel;
    public CountDownTimer countDownTimer;
    public boolean wordCardsPaused;
    public LinearLayout headerLayout;
    public boolean isLocked;
    public LinearLayout episodePanel;
    public WordDialog wordDialog;
    public View verticalOverlay;
    public boolean isAutoPlayPending;
    public WebDialog webDialog;
    public RelativeLayout bottomPanel;
    public ImageView actionImage;
    public LinearLayout bottomControls;
    public View wordCardPanel;
    public ImageView cardIcon;
    public RelativeLayout bottomControlLayout;
    /**
     * Final helper whose reset is called just before playback restarts in resumePlayback.
     */
    public final PlayActionHandler playActionHandler = new PlayActionHandler();
    /**
     * Main-looper handler owned by the activity; showWordCard and scheduleDelayedTask create their
     * own main-looper handlers instead of using this one.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public int currentIndex = 0;
    /**
     * Holds the last URL given to loadSubtitleUrl and stays at the placeholder until a non-empty
     * URL arrives.
     */
    public String subtitleUrl = "N/A";
    /**
     * Starts true and is re-checked in loadVideo only while still true, so once a check reports no
     * Wi-Fi it stays false for the life of the activity.
     */
    public boolean isWifi = true;
    public boolean subtitleEnabled = false;
    public boolean subtitlesPreloaded = false;
    public boolean isDelayedTaskPosted = false;
    public boolean isDelayedTaskPending = false;
    public boolean hasPendingCard = false;
    public boolean hasStarted = false;
    public boolean skipDelayedTask = false;
    /**
     * Raw list of WordCard objects; onPlaybackProgress and setWordMarks cast each element and skip
     * null entries.
     */
    public List wordCards = new ArrayList<>();
    public boolean wordCardsEnabled = false;
    public boolean isCardTriggered = false;
    /**
     * Whole second at which the last card fired; onPlaybackProgress re-arms isCardTriggered once
     * playback is more than one second past it.
     */
    public long lastCardSecond = 0L;
    public boolean wordCardSkipped = false;
    /**
     * Starts at -1 (none); resumePlayback shows the pending card instead of resuming only when
     * hasPendingCard is set and this index is 0.
     */
    public int pendingCardIndex = -1;
    public boolean isCollected = false;
    public List subtitleList = new ArrayList<>();
    public boolean refinementSupported = false;
    /**
     * 1 hides subtitles while refinement is on, 2 and 3 are the single-language and bilingual
     * modes tested in shouldShowSubtitle; turnOffRefinement resets it to 1.
     */
    public int subtitleMode = 1;
    public boolean adFreeGranted = false;
    public boolean cacheDisabled = false;
    /**
     * When false, isPlaybackLocked reports true and loadVideo skips resetHideTimer.
     */
    public boolean directPlayable = true;
    public boolean isPlayCompleted = false;
    public boolean stopCastOnExit = true;

    /**
     * A null URL hides the loading indicator and subtitles and leaves subtitleEnabled unchanged;
     * otherwise the flag is stored before loadSubtitle runs, so the loader sees the new value.
     */
    public final void applySubtitle(String title, String url, boolean enabled) {
        if (url == null) {
            hideLoading();
            setSubtitleShown(false);
            return;
        }
        subtitleEnabled = enabled;
        loadSubtitle(title, url);
    }

    /**
     * Shows a word card in two stages. It clears both texts and fades them in over 500 ms, loads
     * the card image with word_card_default as the placeholder, and swaps the card panel in for
     * the normal controls. After a 1000 ms delay it calls showWordCardContent with the card's
     * text, translation and audio URL. The image is left unchanged when the card has no image.
     */
    public final void showWordCard(WordCard card, boolean showIcon) {
        if (isVerticalLayout()) {
            verticalWordText.setText("");
            AnimUtil.fadeIn(verticalWordText, 500);
            verticalTranslateText.setText("");
            AnimUtil.fadeIn(verticalTranslateText, 500);
        } else {
            wordText.setText("");
            AnimUtil.fadeIn(wordText, 500);
            translateText.setText("");
            AnimUtil.fadeIn(translateText, 500);
        }
        String cardImage = card.getImage();
        String cardText = card.getText();
        String cardTranslation = card.getTranslate_text();
        String cardAudio = card.getAudio_url();
        if (!TextUtils.isEmpty(cardImage)) {
            ImageLoader.load(cardImage, isVerticalLayout() ? verticalWordCardImage : wordCardImage, true, com.lorvevia.ergedd.R.drawable.word_card_default);
        }
        if (isVerticalLayout()) {
            if (showIcon) {
                verticalCardIcon.setVisibility(View.VISIBLE);
            } else {
                verticalCardIcon.setVisibility(View.GONE);
            }
            verticalWordCardPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
        } else {
            if (showIcon) {
                cardIcon.setVisibility(View.VISIBLE);
            } else {
                cardIcon.setVisibility(View.GONE);
            }
            wordCardPanel.setVisibility(View.VISIBLE);
            cardView.setVisibility(View.GONE);
        }
        // Fresh main-looper handler, so this delayed call is not removed by anything that clears
        // mainHandler or other handlers.
        new Handler(Looper.getMainLooper()).postDelayed(() -> showWordCardContent(cardText, cardTranslation, card, cardAudio, showIcon), 1000L);
    }

    // Pauses playback and shows the word card whose start time the position has just passed.
    public final void onPlaybackProgress(long position) {
        // Returns at once while cards are disabled or paused, the list is empty, or the position
        // is zero or negative.
        if (!wordCardsEnabled) return;
        if (wordCardsPaused) return;
        List cards = wordCards;
        if (cards == null || cards.size() == 0) return;
        if (position <= 0) return;
        long currentSecond = position / 1000;
        // Re-arms triggering only after more than one whole second has passed since the last card,
        // so repeated progress callbacks inside the same card window fire it once.
        if (currentSecond - lastCardSecond > 1) {
            isCardTriggered = false;
        }
        for (int i = 0; i < wordCards.size(); i++) {
            WordCard card = (WordCard) wordCards.get(i);
            if (card == null) continue;
            // The window is the 1000 ms after start_at_ms times 1000: a card with start_at_ms 12
            // fires for 12000 < position <= 13000, and the first matching card wins.
            double diff = position - card.getStart_at_ms() * 1000.0;
            if (diff > 0 && diff <= 1000 && !isCardTriggered) {
                isCardTriggered = true;
                lastCardSecond = currentSecond;
                if (isVerticalLayout()) {
                    // Portrait pause is done inline and swaps both play icons; landscape goes
                    // through pauseVideo, and neither pauses when the view is already stopped.
                    if (smallVideoView.isPlaying()) {
                        smallVideoView.pause();
                        playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                        playButtonBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                    }
                } else if (videoView.isPlaying()) {
                    pauseVideo();
                }
                // Passes false, so the card icon is hidden for cards reached by playback.
                showWordCard(card, false);
                return;
            }
        }
    }

    /**
     * True when the user is VIP, the stored flag is on, or adFreeGranted was set on this instance;
     * any one of them is enough.
     */
    public final boolean isAdFree() {
        return Preferences.getInstance(AppContext.getContext()).isVip() || isFlagEnabled() || adFreeGranted;
    }

    /**
     * Empty or null URLs end loading and hide subtitles without touching subtitleUrl. A
     * NullPointerException while applying the subtitle closes the player through exitPlayer, while
     * any other exception is only printed.
     */
    public final void loadSubtitleUrl(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            hideLoading();
            setSubtitleShown(false);
            return;
        }
        try {
            subtitleUrl = url;
            Video video = currentVideo;
            if (video != null) {
                videoView.setSubBgUrl(video.getSubTitleBgUrl());
            }
            applySubtitle(title, url, true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            exitPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales each card's start_at_ms to seek-bar units as start times max divided by
     * currentVideo's duration. For example, start 30 on a bar with max 1000 and a duration of 300
     * gives mark 100. currentVideo must be non-null here. The first load (wordCardsEnabled false)
     * sets and refreshes the marks, and later calls use updateMarks.
     */
    public final void setWordMarks(List cards) {
        ArrayList<Mark> marks = new ArrayList<>();
        if (isVerticalLayout()) {
            for (WordCard card : (List<WordCard>) cards) {
                if (card == null) continue;
                int position = (int) (Double.valueOf(card.getStart_at_ms()) * smallSeekBar.getMax() / currentVideo.getDuration());
                marks.add(new Mark(position));
            }
            if (!wordCardsEnabled) {
                smallSeekBar.setmMarks(marks);
                smallSeekBar.refreshMarks();
            } else {
                smallSeekBar.updateMarks(marks);
            }
            // Fresh list so the landscape bar below never shares the portrait bar's Mark objects;
            // in portrait both bars end up marked.
            marks = new ArrayList<>();
        }
        for (WordCard card : (List<WordCard>) cards) {
            if (card == null) continue;
            int position = (int) (Double.valueOf(card.getStart_at_ms()) * progressBar.getMax() / currentVideo.getDuration());
            marks.add(new Mark(position));
        }
        if (!wordCardsEnabled) {
            progressBar.setmMarks(marks);
            progressBar.refreshMarks();
        } else {
            progressBar.updateMarks(marks);
        }
    }

    /**
     * Any exception from stopping the cast is swallowed, so callers continue even when no cast
     * session exists.
     */
    public final void stopLetsViewCast() {
        try {
            LetsViewManager.getInstance(AppContext.getContext()).stopCast(null);
        } catch (Exception e) {
        }
    }

    /**
     * Locked if caching was disabled through disableCache, the content is restricted, or direct
     * play is not allowed.
     */
    public boolean isPlaybackLocked() {
        return cacheDisabled || isRestricted || !directPlayable;
    }

    /**
     * Resets controls and panels, then, for real (non-fake) videos, chooses a start position and
     * starts loading. The album id comes from currentAlbum first, then from the video, else 0.
     * Null or fake videos only hide loading and subtitles.
     */
    public final void loadVideo(Video video) {
        resetControls();
        int albumId = 0;
        Album album = currentAlbum;
        if (album != null) {
            albumId = album.getId();
        } else if (video != null) {
            albumId = video.getAlbumId();
        }
        refreshCollectionStatus();
        if (isVerticalLayout()) {
            verticalOverlay.setVisibility(View.GONE);
            showOperationLayout();
            verticalOverlayLayout.setVisibility(View.GONE);
        }
        hiddenPanel.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        finishLayout.setVisibility(View.GONE);
        if (video == null || video.isFakeData()) {
            hideLoading();
            setSubtitleShown(false);
        } else {
            scrollToPreviousEpisode();
            // pendingStartTime wins over the saved report; the report is only consulted when it is
            // zero or less.
            if (pendingStartTime > 0) {
                if (isVerticalLayout()) {
                    smallVideoView.seekTo((long) (pendingStartTime * 1000.0F));
                } else {
                    videoView.seekTo((long) (pendingStartTime * 1000.0F));
                }
            } else {
                List reports = queryVideoInfo(video.getId(), albumId);
                if (reports != null && reports.size() > 0) {
                    VideoReportInfo reportInfo = (VideoReportInfo) reports.get(0);
                    if (reportInfo != null) {
                        long videoDuration = (long) video.getDuration();
                        long playAt = reportInfo.getPlay_at();
                        // play_at and the video duration are compared in the same unit, seconds,
                        // so a report of 45 on a 180-second video seeks to 45000 ms, while 0 or
                        // any value at or past the end starts from the beginning.
                        if (playAt > 0 && playAt < videoDuration) {
                            long seekTime = playAt * 1000L;
                            if (isVerticalLayout()) {
                                smallVideoView.seekTo(seekTime);
                            } else {
                                videoView.seekTo(seekTime);
                            }
                        }
                    }
                }
            }
            if (directPlayable) {
                resetHideTimer();
            }
            // With any connection, the flags are set before requestPlayInfo so the loading state
            // and autoplay intent are in place when the result returns. Without a connection, only
            // a cached copy from the local database can play; otherwise the offline state is shown
            // with a no-network toast.
            if (Utility.isWifiAvailable(this) || Utility.isMobileAvailable(this)) {
                if (isWifi) {
                    try {
                        isWifi = NetworkStateUtil.isWifiConnected(mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isAutoPlayPending = true;
                setLoadingState(true);
                isPlayRequested = true;
                requestPlayInfo(video, albumId);
            } else {
                // Looks up currentVideo rather than the video argument, so this branch depends on
                // currentVideo having been set to the same video.
                Video local = queryVideoFromDb(currentVideo);
                if (local != null && local.isCached()) {
                    playLocalVideo(local);
                } else {
                    showOfflineState();
                    ToastUtil.show("当前无网络");
                }
            }
        }
    }

    /**
     * Opens the word dialog for a word's interpretation. Its collect listener drops the subtitle
     * flag and dismisses the dialog for logged-out users. Its audio listener logs a tracking event
     * and plays the pronunciation URL. Its dismiss listener restores the title and then toggles
     * play in portrait or runs the DLNA click handler in landscape. position is passed through to
     * tracking unchanged.
     */
    public final void showWordInterpretation(WordInterpretationData data, String position) {
        wordDialog = WordDialog.createInstance(data, isVerticalLayout());
        wordDialog.setOnCollctionWordListener(new OnCollectionWordListener() {
            @Override
            public void onCollect(boolean collect, String word, int action) {
                if (!Utility.isLoggedIn()) {
                    VideoPlayerActivityV5.setSubtitleFlag(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).dismiss();
                    }
                } else {
                    VideoPlayerActivityV5.updatePlayState(VideoPlayerActivityV5.this, collect, word, action);
                }
            }
        });
        wordDialog.setOnPlayAudioListener(new OnPlayAudioListener() {
            @Override
            public void onPlayAudio(String url) {
                // Fallbacks used when there is no current album and the database lookup fails or
                // throws; the exception is ignored so the tracking event and audio still go out.
                String albumName = "unknow";
                int albumId = 0;
                Album album = currentAlbum;
                if (album != null) {
                    albumName = album.getName();
                    albumId = album.getId();
                } else if (currentVideo != null) {
                    try {
                        Album queried = (Album) LocalDatabaseHelper.getHelper().getAlbumsDao().queryForId(currentVideo.getAlbumId());
                        albumName = queried.getName();
                        albumId = queried.getId();
                    } catch (Exception e) {
                    }
                }
                TrackHelper tracker = TrackHelper.INSTANCE;
                // The orientation label is the Chinese word for portrait or landscape, taken from
                // the same vertical check used elsewhere.
                TrackSdk.onEvent("function_click", "vcard.video.vocal.click", "tab_" + tracker.getTabId() + "_" + tracker.encode(tracker.getTabName()), position, VideoPlayerActivityV5.isVertical(VideoPlayerActivityV5.this) ? "竖屏" : "横屏", "album_" + albumId + "_" + tracker.encode(albumName), null);
                if (!TextUtils.isEmpty(url)) {
                    // The callback does nothing, so completion of the audio is not observed.
                    VideoPlayerActivityV5.handleAction(VideoPlayerActivityV5.this, url, new SimpleCallback() {
                        @Override
                        public void onFinish() {
                        }
                    });
                }
            }
        });
        wordDialog.setOnDismissListener(new OnDialogDismissListener() {
            @Override
            public void onDismiss(String from) {
                VideoPlayerActivityV5.setAlbumTitle(VideoPlayerActivityV5.this, from);
                if (VideoPlayerActivityV5.isVertical(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.togglePlayPause();
                } else {
                    VideoPlayerActivityV5.handleDlnaClick(VideoPlayerActivityV5.this);
                }
            }
        });
        wordDialog.show(((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(), "WordDialog");
    }

    /**
     * Does nothing when refinement is already off. Otherwise it stores the off state, resets
     * subtitleMode to 1, hides the refinement label for the current orientation and refreshes the
     * subtitle UI. The tracking event is sent only when a video is loaded.
     */
    public final void turnOffRefinement() {
        if (!Preferences.getInstance(AppContext.getContext()).isRefinementOn()) return;
        Preferences.getInstance(AppContext.getContext()).setRefinementOn(false);
        subtitleMode = 1;
        applySubtitleMode();
        if (isVerticalLayout()) {
            verticalRefinementLabel.setVisibility(View.GONE);
        } else {
            refinementLabel.setVisibility(View.GONE);
        }
        refreshSubtitleUi();
        if (currentVideo == null) return;
        Album album = getCurrentAlbum();
        int videoId = currentVideo.getId();
        TrackHelper tracker = TrackHelper.INSTANCE;
        TrackSdk.onEvent("function_video", "refinement", "off", "video_" + videoId + "_" + tracker.encode(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + tracker.encode(album.getName()), getOrientationLabel(), "");
    }

    public final boolean isFlagEnabled() {
        return Preferences.getInstance(this).isFlagEnabled();
    }

    /**
     * Posts runDelayedTask once after 1500 ms. isDelayedTaskPosted is never cleared here, so later
     * calls do nothing until other code resets it, and skipDelayedTask suppresses the post
     * entirely.
     */
    public final void scheduleDelayedTask() {
        if (!isDelayedTaskPosted && !skipDelayedTask) {
            isDelayedTaskPosted = true;
            isDelayedTaskPending = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> runDelayedTask(), 1500L);
        }
    }

    /**
     * Dismissing the web dialog resumes in the same way as the word dialog, through
     * togglePlayPause in portrait or the DLNA handler in landscape.
     */
    public final void showWebDialog(String url) {
        webDialog = WebDialog.createInstance(url, isVerticalLayout());
        webDialog.setOnDismissListener(new OnDialogDismissListener() {
            @Override
            public void onDismiss(String from) {
                VideoPlayerActivityV5.setAlbumTitle(VideoPlayerActivityV5.this, from);
                if (VideoPlayerActivityV5.isVertical(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.togglePlayPause();
                } else {
                    VideoPlayerActivityV5.handleDlnaClick(VideoPlayerActivityV5.this);
                }
            }
        });
        webDialog.show(((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(), "WebDialog");
    }

    /**
     * Acts only while the guide preference is set, so it is safe to call repeatedly; it clears the
     * preference before hiding the guide and the lock guide.
     */
    public final void dismissGuide() {
        if (Preferences.getInstance(AppContext.getContext()).isGuideShowing()) {
            Preferences.getInstance(AppContext.getContext()).setGuideShowing(false);
            guideView.setVisibility(View.GONE);
            hideLockGuide();
        }
    }

    /**
     * Exact, case-sensitive match on a source name; a missing playInfo or source list behaves like
     * an empty list and returns false.
     */
    public final boolean hasSrtSource(String name) {
        List sources = playInfo != null ? playInfo.getSrt_sources() : null;
        if (sources == null) {
            sources = new ArrayList<VideoSource>();
        }
        if (sources != null && sources.size() > 0) {
            for (int i = 0; i < sources.size(); i++) {
                VideoSource source = (VideoSource) sources.get(i);
                if (source == null) continue;
                String sourceName = source.getName();
                if (!TextUtils.isEmpty(sourceName) && sourceName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removing message 0 before re-sending it restarts the 40-second delay rather than queueing a
     * second message, so each call pushes the deadline out again.
     */
    public final void resetHideTimer() {
        networkCheckHandler.removeMessages(0);
        networkCheckHandler.sendEmptyMessageDelayed(0, 40000L);
    }

    public final void lookupWordOnline(String word) {
        // The word is URL-encoded so spaces and symbols stay inside the query parameter.
        String url = "https://www.youdao.com/result?word=" + Uri.encode(word) + "&lang=en";
        showWebDialog(url);
    }

    /**
     * A pending first card (index 0) takes priority over resuming. Otherwise playback restarts
     * only when the view is paused and no word card panel, overlay or word dialog is visible. The
     * landscape path also requires an accompanyPopup that exists and is not showing.
     */
    public final void resumePlayback() {
        if (hasPendingCard && pendingCardIndex == 0) {
            hideLoading();
            showPendingCard();
        } else if (isVerticalLayout()) {
            if (smallVideoView.isPaused() && verticalWordCardPanel.getVisibility() != View.VISIBLE && verticalOverlay.getVisibility() != View.VISIBLE) {
                Fragment dialog = wordDialog;
                if (dialog == null || !dialog.isVisible()) {
                    playActionHandler.reset();
                    smallVideoView.start();
                    playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    playButtonBackground.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                }
            }
        } else if (videoView.isPaused() && wordCardPanel.getVisibility() != View.VISIBLE && hiddenPanel.getVisibility() != View.VISIBLE) {
            Fragment dialog = wordDialog;
            if (dialog == null || !dialog.isVisible()) {
                AccompanyPopup popup = accompanyPopup;
                if (popup != null && !popup.isShowing()) {
                    playActionHandler.reset();
                    resumeVideo();
                }
            }
        }
    }

    public final boolean isTablet() {
        return DeviceUtils.isTablet(mActivity);
    }

    /**
     * Dismisses at most one overlay per call, ad controller first, and reports whether it did; the
     * ad controller is also dropped to null, while the popup is kept for reuse.
     */
    public final boolean dismissOverlays() {
        AdPlayerController adPlayer = adPlayerController;
        if (adPlayer != null && adPlayer.isShowing()) {
            adPlayerController.dismiss();
            adPlayerController = null;
            return true;
        }
        AccompanyPopup popup = accompanyPopup;
        if (popup != null && popup.isShowing()) {
            accompanyPopup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Marks the card as skipped, logs the skip when a video is loaded, hides the card panel, then
     * stops and resets playback in that order.
     */
    public final void skipWordCard() {
        wordCardSkipped = true;
        Album album = getCurrentAlbum();
        if (currentVideo != null) {
            int videoId = currentVideo.getId();
            TrackHelper tracker = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "vcard_skip", "end", "video_" + videoId + "_" + tracker.encode(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + tracker.encode(album.getName()), getOrientationLabel(), null);
        }
        if (isVerticalLayout()) {
            verticalWordCardPanel.setVisibility(View.GONE);
        } else {
            wordCardPanel.setVisibility(View.GONE);
        }
        stopPlayer();
        resetPlayback();
    }

    /**
     * Each dialog is dismissed in its own try block, so a failure on the word dialog still lets
     * the web dialog close; state loss is allowed so this works after state is saved.
     */
    public final void dismissDialogs() {
        try {
            if (wordDialog != null) {
                wordDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (webDialog != null) {
                webDialog.dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false while the guide is showing. With refinement supported and on, it returns false
     * for mode 1 or for a mode whose named source exists (bilingual for mode 3, English for mode
     * 2), and true otherwise. Without refinement, the stored subtitle preference decides.
     */
    public final boolean shouldShowSubtitle() {
        if (Preferences.getInstance(AppContext.getContext()).isGuideShowing()) {
            return false;
        }
        boolean refinementOn = Preferences.getInstance(AppContext.getContext()).isRefinementOn();
        if (refinementSupported && refinementOn) {
            if (subtitleMode == 1) {
                return false;
            }
            List sources = playInfo != null ? playInfo.getSrt_sources() : null;
            if (sources != null && sources.size() > 0) {
                for (int i = 0; i < sources.size(); i++) {
                    VideoSource source = (VideoSource) sources.get(i);
                    if (source != null) {
                        String name = source.getName();
                        // mode 3 = both, 2 = english only
                        if (subtitleMode == 3 && "双语".equals(name)) {
                            return false;
                        }
                        if (subtitleMode == 2 && "英文".equals(name)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return Preferences.getInstance(AppContext.getContext()).isSubtitleEnabled();
    }

    /**
     * Sets subtitlesPreloaded before the download starts, so it is true even if the download later
     * fails; results go to onSubtitlesLoaded together with the video captured here.
     */
    public final void preDownloadSubtitles() {
        LogUtil.debug("subtile", "preDownloadAllSubtitle");
        Video video = currentVideo;
        if (video == null) return;
        subtitlesPreloaded = true;
        SubtitleDownloadUtil.INSTANCE.preDownloadAll(video != null ? video.getId() : 0, subtitles -> onSubtitlesLoaded(this, video, (List) subtitles));
    }

    /**
     * Each early step consumes the back press: the lock, a pending word, an open overlay, then on
     * phones without ad-free a switch to portrait. Only when none applies does it release the cast
     * (if stopCastOnExit), timers, subtitles, player and handlers before exitPlayer.
     */
    public void onBackAction() {
        if (isLocked) return;
        if (handlePendingWord("")) return;
        if (dismissOverlays()) return;
        if (!isTablet() && !isAdFree()) {
            if (switchToPortrait()) return;
        }
        if (stopCastOnExit) {
            LetsViewManager.release();
        }
        stopProgressTimer();
        releaseSubtitles();
        releasePlayer();
        releaseHandlers();
        isPlayRequested = false;
        exitPlayer();
    }

    /**
     * Portrait mode is inferred purely from verticalContainer being visible; a null container
     * counts as landscape.
     */
    public final boolean isVerticalLayout() {
        View container = verticalContainer;
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * The portrait path also hides the episode panel, cache button and action row. Both paths set
     * cacheDisabled, which makes isPlaybackLocked return true, and disable the cache icon.
     */
    public final void disableCache() {
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
            cacheButton.setEnabled(false);
            episodePanel.setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
            verticalActionLayout.setVisibility(View.GONE);
        } else {
            videoView.setCacheEnable(false);
        }
        cacheDisabled = true;
        hideAllControls();
        cacheIcon.setEnabled(false);
    }

    /**
     * Logged-out users are sent to login; otherwise 0 is passed to remove an existing collection
     * and 1 to add one.
     */
    public final void onCollectClick() {
        if (!Utility.isLoggedIn()) {
            requireLogin(true);
        } else if (isCollected) {
            toggleCollection(0);
        } else {
            toggleCollection(1);
        }
    }
}
