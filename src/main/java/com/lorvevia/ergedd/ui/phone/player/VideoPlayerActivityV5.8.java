/*
 * Runs a video player screen with two layouts: a portrait small player (subtitle line list,
 * horizontal episode strip, recommendation grid) and a full-screen player. initSmallPlayerViews
 * looks up the views and wires every click, scroll and dialog callback into the activity's helper
 * methods, which read and change the many flag fields and the static shared fields. The portrait
 * half of that setup runs only when isHorizontalOnly() is false, so those view fields stay null in
 * horizontal-only mode. updatePlayerInfo refreshes the play icon and titles before handing the
 * cache key to playUri. showNextWordCard walks wordCards by wordCardIndex, pausing playback to
 * show each card marked for display, and calls onWordCardsFinished once nothing is left to show.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SubtitleCallback;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordSelectListener;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SubtitleController;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.track.TrackSdk;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation requests for the route path "/home/video" open this activity, so the path must stay
 * in step with every caller that builds that route.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {
    /**
     * The fields from here to isCollectionHidden are static, so every instance of this activity
     * and any other code reads and writes the same values, and they outlive a single activity
     * instance.
     */
    public static int currentVideoIndex;
    public static float currentSpeed;
    public static Album sharedCurrentAlbum;
    /**
     * Starts at 0; as a static it keeps its last value when the activity is opened again in the
     * same process.
     */
    public static int sharedAlbumIndex = 0;
    /**
     * Static flag; like isCollectionHidden it is not reset when a new instance starts.
     */
    public static boolean isVipBannerHidden = false;
    /**
     * Read during view setup to hide both the portrait collection icon and the full-screen
     * collection layout.
     */
    public static boolean isCollectionHidden = false;
    public ImageView wordCardImage;
    /**
     * Built in initSmallPlayerViews with SNAP_TO_START, so a line scrolled to with it lands at the
     * top of the subtitle list; null in horizontal-only mode.
     */
    public RecyclerView.SmoothScroller lineSmoothScroller;
    public ImageView moreCollectionIcon;
    public TextView portraitWordText;
    public View backgroundMaskView;
    public ImageView moreRereadIcon;
    public TextView portraitTranslateText;
    public RelativeLayout tryWatchLayout;
    public View verticalMaskView;
    public View smallWordCardView;
    public CommonTextView tryWatchText;
    public View backPlayView;
    public LinearLayout smallWordCardContent;
    public ImageView tryWatchClose;
    public View smallBackPlayView;
    public ImageView smallWordCardSkip;
    public CommonTextView tryWatchOpenVip;
    public ImageView backgroundMusicIcon;
    public ImageView smallWordCardImage;
    public RelativeLayout smallTryWatchLayout;
    public TextView backgroundMaskUnlock;
    public TextView smallWordText;
    public CommonTextView smallTryWatchText;
    public TextView verticalMaskUnlock;
    public TextView smallTranslateText;
    public ImageView smallTryWatchClose;
    public LinearLayout smallMoreLayout;
    public LinearLayout collectionLayout;
    public CommonTextView smallTryWatchOpenVip;
    /**
     * Holds the parsed subtitle lines and the current line index that the previous-line and
     * next-line handlers read and move.
     */
    public SubtitleController subtitleController;
    public ImageView collectionSwitch;
    public View verticalView;
    public LinearLayout moreLayout;
    /**
     * Portrait player view; assigned only when isHorizontalOnly() is false, so any use in
     * horizontal-only mode meets null.
     */
    public SmallAliVideoView smallVideoView;
    public View videoTouchView;
    public ImageView fullScreenButton;
    public View popupBackground;
    public TextView verticalVideoNameText;
    public TextView precisionWarnText;
    /**
     * Full-screen player view; always assigned during setup, unlike smallVideoView.
     */
    public AliVideoView videoView;
    public TextView verticalAlbumNameText;
    public TextView smallPrecisionWarnText;
    public View lockContainer;
    public RecyclerView episodesList;
    public RecyclerView lineList;
    public View precisionBlurView;
    public LinearLayout vipLayout;
    public LinearLayout scaleLayout;
    public View overlayView;
    public LinearLayout playPauseLayout;
    public ImageView scaleIcon;
    public LinearLayout backLayout;
    public RelativeLayout recommendLayout;
    public ImageView aiButton;
    public LinearLayout vipBackLayout;
    public RecyclerView recommendList;
    public LinearLayout smallVipBackLayout;
    public HomeAlbumListAdapter albumAdapter;
    public Overlay overlay;
    /**
     * Tracks whether overlay is currently displayed.
     */
    public boolean isOverlayShown;
    public LinearLayout smallBackLayout;
    public RelativeLayout lineLayout;
    /**
     * Created during setup from the application context with auto play on.
     */
    public AliPlayer aliPlayer;
    public TextView titleText;
    public LinearLayout verticalBottomControl;
    public ImageView ivPlayPause;
    public VerticalPlayerFunctionView playerFunction;
    public ImageView ivPlayPauseSmall;
    public TextView beforeLineText;
    public TextView nextLineText;
    public String sourcePage;
    public ImageView horizontalBeforeLineIcon;
    public ImageView horizontalNextLineIcon;
    public ImageView smallPlayStatusIcon;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public TextView timeStatusText;
    public TextView smallTimeStatusText;
    public TextView currentTimeText;
    /**
     * May be null; the more-dialog handler falls back to an empty subtitle source list when it is.
     */
    public PlayInfo playInfo;
    public TextView smallCurrentTimeText;
    public ConstraintLayout rootLayout;
    public LinearLayout episodesLayout;
    /**
     * May be null; the more dialog then receives video id 0 and the track calls that need a video
     * are skipped.
     */
    public Video currentVideo;
    public CardView cardView;
    /**
     * Pause flag kept apart from isRereadPaused and isWordCardPaused, which track pauses caused by
     * reread and word cards.
     */
    public boolean isPaused;
    public View vipView;
    public boolean isAdShowing;
    /**
     * autoHideTimer and autoHideTimer2 are separate timers, so cancelling one does not stop the
     * other.
     */
    public CountDownTimer autoHideTimer;
    public ImageView openVipIcon;
    public CountDownTimer autoHideTimer2;
    public LinearLayout loginLayout;
    public LinearLayout lockLayout;
    public TextView loginText;
    public LinearLayout dlnaLayout;
    public View payView;
    public LinearLayout smallDlnaLayout;
    public WordDialog wordDialog;
    public View smallVipView;
    public LinearLayout albumListLayout;
    public WebDialog webDialog;
    public ImageView smallOpenVipIcon;
    public RecyclerView songList;
    public ProgressBar loadingProgress;
    public View smallPayView;
    public ProgressBar smallLoadingProgress;
    public RelativeLayout smallControllerView;
    public PlayerEpisodesAdapter episodesAdapter;
    public ImageView verticalCollectionIcon;
    public LinearLayout verticalOperationLayout;
    public PlayerLineAdapter lineAdapter;
    public ImageView verticalLoopIcon;
    public View wordCardView;
    public RelativeLayout subtitleMoreLayout;
    public LinearLayout wordCardContent;
    public LinearLayout menuLayout;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout sentenceRereadLayout;
    public ImageView wordCardSkip;
    public LinearLayoutManager lineLayoutManager;
    public RelativeLayout sentenceCollectionLayout;
    /**
     * Final and created with the instance, so it exists before any view setup runs.
     */
    public final PlayerHelper playerHelper = new PlayerHelper();
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread where views
     * may be touched.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so this shared
     * instance should be used from one thread only.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Starts at 0 before any state change.
     */
    public int playState = 0;
    public boolean isPrepared = false;
    public boolean isCompleted = false;
    public boolean isLineReread = false;
    public boolean isSeeking = false;
    /**
     * The flags from here down to isDlnaConnected all start false for a fresh activity.
     */
    public boolean isFirstPlay = false;
    public boolean isAutoNext = false;
    public boolean isResumed = false;
    public boolean isLocked = false;
    public boolean isBackgroundPlay = false;
    public boolean isTrialEnd = false;
    /**
     * Raw list whose entries showNextWordCard casts to WordCard; null entries are allowed and
     * skipped.
     */
    public List wordCards = new ArrayList<>();
    /**
     * Overwritten from Preferences during setup, so this initial false holds only until
     * initSmallPlayerViews runs.
     */
    public boolean isWordCardOpen = false;
    /**
     * Index of the next card showNextWordCard will look at; it only grows, and a value at or past
     * the list size means the cards are done.
     */
    public int wordCardIndex = 0;
    public boolean isWordCardPaused = false;
    public long startPlayTime = 0L;
    public boolean hasReported = false;
    /**
     * While true, showNextWordCard returns at once without moving on, so a card on screen is never
     * replaced by the next one.
     */
    public boolean isWordCardShowing = false;
    public boolean isDlnaConnected = false;
    public boolean isPreloaded = false;
    public int errorCount = 0;
    /**
     * -1 before any position is recorded.
     */
    public int lastPosition = -1;
    /**
     * Replaced with a new dialog on every tap of the small more button.
     */
    public PlayerMoreDialog moreDialog = null;
    /**
     * Starts at 0, so the first recorded click is never treated as too close to a previous one.
     */
    public long lastClickTime = 0L;
    public boolean isCollected = false;
    public boolean isLoop = false;
    public boolean isMuted = false;
    public boolean isAudioOnly = false;
    public boolean isSubtitleHidden = false;
    public boolean isRereading = false;
    public boolean isSentenceSelected = false;
    public long rereadStart = 0L;
    public boolean isRereadPaused = false;
    /**
     * -1 before any subtitle is chosen.
     */
    public int selectedSubtitleIndex = -1;
    /**
     * 1.0F is normal speed until a speed is picked.
     */
    public float playbackSpeed = 1.0F;
    /**
     * Raw list, empty rather than null until subtitles are loaded.
     */
    public List subtitleList = new ArrayList<>();
    public boolean isSubtitleLoaded = false;
    /**
     * Page numbering starts at 1, not 0.
     */
    public int currentPage = 1;

    /**
     * 更新播放按钮、标题和专辑名，然后开始播放
     */
    public final void updatePlayerInfo(String title, String cacheKey) {
        // Only the icons of the active layout change: the portrait layout updates both its button
        // and its status overlay, the full-screen layout its single button.
        if (isVerticalLayout()) {
            ivPlayPauseSmall.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusIcon.setImageResource(R.drawable.player_pause_vertical_background);
        } else {
            ivPlayPause.setImageResource(R.drawable.player_pause_background);
        }

        // The full-screen title always gets the title, even when it is empty or null.
        titleText.setText(title);

        // The portrait name lines exist only when the portrait layout is built and shown, so they
        // are skipped in horizontal-only and full-screen modes.
        if (!isHorizontalOnly() && !isFullScreenMode()) {
            Album album = sharedCurrentAlbum;
            // A null shared album gives an empty name, which hides the second line below.
            String albumName = album != null ? album.getName() : "";

            // verticalAlbumNameText shows the title here; an empty or null title removes the view
            // with GONE so it takes no space.
            if (!TextUtils.isEmpty(title)) {
                verticalAlbumNameText.setText(title);
                verticalAlbumNameText.setVisibility(View.VISIBLE);
            } else {
                verticalAlbumNameText.setVisibility(View.GONE);
            }

            // verticalVideoNameText shows the album name; an empty name uses INVISIBLE, which
            // keeps its space so the layout does not shift.
            if (!TextUtils.isEmpty(albumName)) {
                verticalVideoNameText.setText(albumName);
                verticalVideoNameText.setVisibility(View.VISIBLE);
            } else {
                verticalVideoNameText.setVisibility(View.INVISIBLE);
            }
        }

        // Playback starts only after the icons and texts are updated, so the screen already shows
        // the new video when playUri runs.
        playUri(cacheKey);
    }


    /**
     * Shows both the small controller and the portrait operation row together; both are portrait
     * views and are null in horizontal-only mode.
     */
    public final void showOperationLayout() {
        smallControllerView.setVisibility(View.VISIBLE);
        verticalOperationLayout.setVisibility(View.VISIBLE);
    }


    public final void showNextWordCard() {
        // Each early exit reports the sequence as finished, except the one for a card already
        // showing, which leaves that card in control.
        if (!isWordCardOpen) {
            onWordCardsFinished();
            return;
        }
        if (isWordCardShowing) {
            return;
        }
        // An ad on screen ends the word-card sequence rather than waiting, so cards never appear
        // over an ad.
        if (isAdShowing) {
            onWordCardsFinished();
            return;
        }
        if (wordCards == null || wordCards.size() == 0) {
            onWordCardsFinished();
            return;
        }
        // The index is past the last card, so every card has been handled.
        if (wordCardIndex >= wordCards.size()) {
            onWordCardsFinished();
            return;
        }
        WordCard card = (WordCard) wordCards.get(wordCardIndex);
        // Cards that are null or not marked by getFinish_show are skipped; the index moves before
        // the card is shown so the next call starts after it.
        if (card != null && card.getFinish_show()) {
            wordCardIndex++;
            // Playback is paused before the card appears; in the portrait layout the small view is
            // paused directly and its two icons are switched to the play state by hand.
            if (isVerticalLayout()) {
                if (smallVideoView.isPlaying()) {
                    smallVideoView.pause();

                    ivPlayPauseSmall.setImageResource(R.drawable.player_play_vertical_small);
                    smallPlayStatusIcon.setImageResource(R.drawable.player_play_vertical_background);
                }
            } else if (videoView.isPlaying()) {
                pausePlayer();
            }
            // The second argument passed is true for every card shown from this sequence.
            showWordCard(card, true);
        } else {
            // 跳过不需要展示的单词卡
            wordCardIndex++;
            // Recursion moves one card per call, so it always stops at the list end; with 3 cards
            // where only index 2 is marked, index goes 0 to 1 to 2, card 2 is shown and index ends
            // at 3.
            showNextWordCard();
        }
    }


    /**
     * Looks up every view and wires its listeners; must run before updatePlayerInfo or
     * showNextWordCard, which use the fields it fills.
     */
    public final void initSmallPlayerViews() {
        //region 小窗口播放器
        if (!isHorizontalOnly()) {
            verticalView = findViewById(R.id.video_vertical_view);
            verticalView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the portrait video is ignored while the small word card is visible,
                    // so the controller never opens over a card.
                    if (getSmallWordCardView(VideoPlayerActivityV5.this) != null
                            && getSmallWordCardView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        return;
                    }

                    // Each tap toggles the controller between shown and hidden.
                    if (!isControllerShown(VideoPlayerActivityV5.this)) {
                        showController(VideoPlayerActivityV5.this);
                    } else {
                        hideController(VideoPlayerActivityV5.this);
                    }
                }
            });

            smallLoadingProgress = (ProgressBar) findViewById(R.id.pbar_network_error_loading_small);

            //【小窗口播放器】
            smallVideoView = (SmallAliVideoView) findViewById(R.id.small_videoView);
            // The cache server is set on the view before any source is played through it.
            smallVideoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getCacheServer());

            //Full Screen Click Handler
            fullScreenButton = (ImageView) findViewById(R.id.video_player_full_screen);
            fullScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The controller is hidden first so it does not stay over the video when the
                    // full-screen layout takes over.
                    hideController(VideoPlayerActivityV5.this);
                    enterFullScreen(VideoPlayerActivityV5.this);
                }
            });

            verticalVideoNameText = (TextView) findViewById(R.id.player_vertical_video_name);
            verticalAlbumNameText = (TextView) findViewById(R.id.player_vertical_album_name);

            episodesList = (RecyclerView) findViewById(R.id.player_vertical_episodes);
            // Episodes scroll left to right in a single row.
            episodesLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
            episodesAdapter = new PlayerEpisodesAdapter();
            episodesList.setAdapter(episodesAdapter);
            episodesList.setLayoutManager(episodesLayoutManager);
            episodesAdapter.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int viewType, int position) {
                    Video video = (Video) object;

                    Album album = getCurrentAlbum(VideoPlayerActivityV5.this);

                    if (video != null) {
                        // The track value is the position counted from 1, so the first episode is
                        // sent as "1".
                        String eventCode = "" + (position + 1);
                        TrackHelper trackHelper = TrackHelper.INSTANCE;
                        TrackSdk.onEvent("function_click", "choose", eventCode, "video_" + video.getId() + "_" +
                                trackHelper.formatName(video.getName()), "videoalbum_" + album.getId() + "_"
                                + trackHelper.formatName(album.getName()), getTrackSource(VideoPlayerActivityV5.this), null);
                    }
                    // The episode state is reset before the new episode starts, so nothing from
                    // the previous one carries into playEpisode.
                    resetEpisodeState();
                    playEpisode(VideoPlayerActivityV5.this, getEpisodeVideos(VideoPlayerActivityV5.this),
                            getEpisodeSource(VideoPlayerActivityV5.this), position, view);
                }
            };

            //字幕列表
            lineList = (RecyclerView) findViewById(R.id.player_line_list);
            lineLayoutManager = new LinearLayoutManager(mActivity);
            // SNAP_TO_START places the target line at the top of the list rather than just
            // bringing it into view.
            lineSmoothScroller = new LinearSmoothScroller(this) {
                @Override
                public int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            lineAdapter = new PlayerLineAdapter();
            lineList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // A drag marks the list as moved by the user; when scrolling stops,
                    // onLineListIdle runs only if that mark is set, so programmatic scrolls, which
                    // settle without dragging, do not call it.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_IDLE:
                            if (isLineListDragging(VideoPlayerActivityV5.this)) {
                                onLineListIdle(VideoPlayerActivityV5.this);
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            setLineListDragging(VideoPlayerActivityV5.this, true);
                            break;

                        default:
                            break;
                    }
                }
            });

            lineAdapter.itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(View view, Object object, int viewType, int position) {
                    SrtCue cue = (SrtCue) object;
                    // Tapping a line is refused with a toast while DLNA playback is running, so
                    // the local view is not seeked.
                    if (isDlnaPlaying()) {
                        ToastUtil.show(R.string.please_quit_dlna);
                        return;
                    }
                    // Any running reread is cancelled first so the jump is not pulled back into
                    // the old loop.
                    cancelReread(VideoPlayerActivityV5.this);
                    // The current index is set before scrolling and seeking, so the controller and
                    // the highlighted line already match the new position.
                    getSubtitleController(VideoPlayerActivityV5.this).setCurrentIndex(position);

                    scrollToLine(VideoPlayerActivityV5.this, position);
                    // The cue time goes to the local view unchanged, while cast seeks divide it by
                    // 1000.
                    smallVideoView.seekTo(cue.startTime);
                    // In line-reread mode the function view redraws its line state so the new
                    // selection shows.
                    if (isLineRereadMode(VideoPlayerActivityV5.this)
                            && getFunctionView(VideoPlayerActivityV5.this) != null) {
                        getFunctionView(VideoPlayerActivityV5.this).refreshLineState();
                    }
                }
            };

            //查询单词
            lineAdapter.wordSelectListener = new WordSelectListener() {
                @Override
                public boolean onQueryWord(String queryWord) {
                    // Returning true tells the adapter the word query was taken.
                    queryWord(VideoPlayerActivityV5.this, queryWord);
                    return true;
                }
            };

            lineAdapter.playStateListener = new PlayStateListener() {
                @Override
                public void onPlayLine(long startAt) {
                    Album album = getCurrentAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        TrackHelper trackHelper = TrackHelper.INSTANCE;
                        // The third track field is "1_1" when loop reread is on and "1_0" when it
                        // is off.
                        TrackSdk.onEvent("function_video", "caption.repeat.click",
                                "1" + "_" + (isLoopReread(VideoPlayerActivityV5.this) ? "1" : "0"),
                                "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                                getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }
                    // The line-reread flag is set before seeking, so the jump to startAt happens
                    // with the flag already on.
                    setLineReread(VideoPlayerActivityV5.this, true);
                    smallVideoView.seekTo(startAt);
                    if (getFunctionView(VideoPlayerActivityV5.this) != null) {
                        getFunctionView(VideoPlayerActivityV5.this).setPlayerLineReread(true);
                    }
                }

                @Override
                public boolean canPlay() {
                    // A line may play only when checkDlnaExit returns false.
                    return !checkDlnaExit(VideoPlayerActivityV5.this,
                            getResources().getString(R.string.dlna_exit_other_text));
                }

                @Override
                public void onStop() {
                    // Stopping from the list ends the reread through the same path the full-screen
                    // reread button uses.
                    stopReread(VideoPlayerActivityV5.this);
                }
            };

            lineList.setAdapter(lineAdapter);
            lineList.setLayoutManager(lineLayoutManager);

            //缩放
            scaleLayout = (LinearLayout) findViewById(R.id.video_player_scale_layout);
            scaleIcon = (ImageView) findViewById(R.id.video_player_scale);
            scaleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header's visibility decides the direction: when shown, header, episodes,
                    // bottom bar and function view are all hidden and the icon switches to the
                    // reduce image; otherwise all four return and the icon switches back.
                    if (getVerticalHeaderView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        getScaleIcon(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_line_reduce_background);
                        getVerticalHeaderView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        getVerticalEpisodesView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        getVerticalBottomView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                    } else {
                        getScaleIcon(VideoPlayerActivityV5.this).setImageResource(R.drawable.player_line_amplify_background);
                        getVerticalHeaderView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        getVerticalEpisodesView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        getVerticalBottomView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                        getFunctionView(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
                    }
                }
            });


            smallBackLayout = (LinearLayout) findViewById(R.id.ll_back_small);
            smallBackPlayView = findViewById(R.id.ll_back_play_small);

            smallDlnaLayout = (LinearLayout) findViewById(R.id.ll_dlna_small);

            verticalCollectionIcon = (ImageView) findViewById(R.id.player_vertical_collection);
            // Collection icon visibility follows the static isCollectionHidden, which is not reset
            // per instance.
            if (isCollectionHidden) {
                verticalCollectionIcon.setVisibility(View.GONE);
            } else {
                verticalCollectionIcon.setVisibility(View.VISIBLE);
            }

            verticalLoopIcon = (ImageView) findViewById(R.id.player_vertical_loop);
            verticalLoopIcon.setVisibility(View.VISIBLE);
            // The loop icon image is set after it is made visible, so it shows the current loop
            // state from the start.
            updateLoopIcon();


            ivPlayPauseSmall = (ImageView) findViewById(R.id.video_player_play_btn);
            smallPlayStatusIcon = (ImageView) findViewById(R.id.video_player_play_status_small);

            smallSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress_small);
            smallTimeStatusText = (TextView) findViewById(R.id.video_player_time_status_small);
            smallCurrentTimeText = (TextView) findViewById(R.id.video_player_current_time_small);

            smallTryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout_small);
            smallTryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text_small);
            smallTryWatchOpenVip = (CommonTextView) findViewById(R.id.video_try_watch_open_vip_small);
            smallTryWatchOpenVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the VIP flow from the trial banner passes the source "trial".
                    TrackSdk.onEvent("float", "trial.click", "open", null, null);
                    openVip(VideoPlayerActivityV5.this, "trial");
                }
            });
            smallTryWatchClose = (ImageView) findViewById(R.id.video_try_watch_close_small);
            smallTryWatchClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackSdk.onEvent("float", "trial.click", "close", null, null);
                    // Close only hides the banner; no playback state changes.
                    getSmallTryWatchLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            });

            smallVipView = findViewById(R.id.clVipSmallView);
            smallPayView = findViewById(R.id.tvPay_small);
            smallOpenVipIcon = (ImageView) findViewById(R.id.iv_open_small);

            smallControllerView = (RelativeLayout) findViewById(R.id.controllerView_small);
            verticalOperationLayout = (LinearLayout) findViewById(R.id.rl_operation_vertial);

            recommendLayout = (RelativeLayout) findViewById(R.id.player_vertical_recommond_layout);
            //推荐列表
            recommendList = (RecyclerView) findViewById(R.id.player_recommond_list);
            lineLayout = (RelativeLayout) findViewById(R.id.player_vertical_line_layout);

            //推荐
            albumAdapter = new HomeAlbumListAdapter();
            // Grid spacing values of 13 dp and 10 dp converted to pixels for this screen's
            // density.
            int spacing = DeviceUtils.dp2px(this, 13.0F);
            int spacing2 = DeviceUtils.dp2px(this, 10.0F);

            GridSpacingItemDecoration mGridSpacingItemDecoration = new GridSpacingItemDecoration(2, spacing, spacing2, false);
            // Four columns on a pad, two on other devices.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, DeviceUtils.isPad(mActivity) ? 4 : 2);
            recommendList.addItemDecoration(mGridSpacingItemDecoration);
            recommendList.setLayoutManager(mGridLayoutManager);
            recommendList.setAdapter(albumAdapter);
            // Clicks on a recommended album go straight to openAlbumDetail with the same four
            // arguments.
            albumAdapter.itemClickListener = (view, album, viewType, position) -> openAlbumDetail(view, album, viewType, position);


            verticalBottomControl = (LinearLayout) findViewById(R.id.video_player_bottom_controll);

            //上一句,下一句
            beforeLineText = (TextView) findViewById(R.id.video_player_before_line);

            beforeLineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves one subtitle line back; nothing happens when there are no lines or the
                    // current line is the first one, since newIndex would be below 0.
                    List parsedResult = getSubtitleController(VideoPlayerActivityV5.this).lines;

                    if (parsedResult != null && parsedResult.size() != 0) {
                        int currentIndex = getSubtitleController(VideoPlayerActivityV5.this).getCurrentIndex();
                        int newIndex = currentIndex - 1;
                        if (newIndex >= 0 && newIndex < parsedResult.size()) {
                            SrtCue cue = (SrtCue) parsedResult.get(newIndex);

                            if (cue != null) {
                                // Three cases: in line-reread mode only the selection moves (old
                                // cue unselected, index set, list scrolled) without seeking; when
                                // casting the cast device seeks; otherwise the local view seeks.
                                if (isLineRereadMode(VideoPlayerActivityV5.this)) {
                                    SrtCue currentCue = (SrtCue) parsedResult.get(currentIndex);
                                    if (currentCue != null) {
                                        currentCue.setSelected(false);
                                    }
                                    getSubtitleController(VideoPlayerActivityV5.this).setCurrentIndex(newIndex);
                                    scrollToLine(VideoPlayerActivityV5.this, newIndex);
                                } else if (isCasting(VideoPlayerActivityV5.this)) {
                                    // The cast seek gets the cue start divided by 1000; a start of
                                    // 12500 gives 12, while the next-line handler adds 1 and would
                                    // send 13.
                                    castSeekTo(VideoPlayerActivityV5.this, cue.startTime / 1000L);
                                } else {
                                    smallVideoView.seekTo(cue.startTime);
                                }
                                // 如果是开启状态，改变列表状态
                                if (isLineRereadMode(VideoPlayerActivityV5.this)
                                        && getFunctionView(VideoPlayerActivityV5.this) != null) {
                                    getFunctionView(VideoPlayerActivityV5.this).refreshLineState();
                                }

                            }
                        }
                    }
                }
            });

            // The line list is bound only when the function view and both list objects exist.
            VerticalPlayerFunctionView functionView = (VerticalPlayerFunctionView) findViewById(R.id.ll_vertical_player_function);
            playerFunction = functionView;
            if (functionView != null && lineList != null && lineAdapter != null) {
                functionView.bindLineList(lineList, lineAdapter);
            }
            // Of these callbacks only speed, source and subtitle changes act; the rest are left
            // empty here.
            playerFunction.setOnPlayMoreListener(new PlayMoreListener() {
                @Override
                public void onUncollect() {
                }

                @Override
                public void onCollect() {
                }

                @Override
                public void onAudioOnlyChanged(Boolean enabled) {
                }

                @Override
                public void onSpeedSelected(TripeSpeed speed, int index) {
                    // Speed index, value and name all come from the chosen TripeSpeed entry.
                    changeSpeed(VideoPlayerActivityV5.this, index, speed.getValue(), speed.getName());
                }

                @Override
                public void onShare() {
                }

                @Override
                public void onAutoPlayChanged(Boolean enabled) {
                }

                @Override
                public void onTimerSelected(int index) {
                }

                @Override
                public void onFeedback() {
                }

                @Override
                public void onSourceSelected(VideoSource source) {
                    switchSource(VideoPlayerActivityV5.this, source);
                }

                @Override
                public void onSubtitleSelected(Subtitle subtitle) {
                    // The subtitle name is stored before reloading, so the reload runs after the
                    // new name is set.
                    setSubtitleName(VideoPlayerActivityV5.this, subtitle.getName());
                    reloadSubtitle(VideoPlayerActivityV5.this);
                }

                @Override
                public void onEyeCareChanged(Boolean enabled) {
                }

                @Override
                public void onLoopChanged(Boolean enabled) {
                }
            });

            nextLineText = (TextView) findViewById(R.id.video_player_next_line);
            nextLineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List parsedResult = getSubtitleController(VideoPlayerActivityV5.this).lines;

                    if (parsedResult != null && parsedResult.size() != 0) {
                        int currentIndex = getSubtitleController(VideoPlayerActivityV5.this).getCurrentIndex();
                        // Moves one subtitle line forward; nothing happens when the current line
                        // is already the last.
                        int newIndex = currentIndex + 1;
                        if (newIndex >= 0 && newIndex < parsedResult.size()) {
                            SrtCue cue = (SrtCue) parsedResult.get(newIndex);

                            if (cue != null) {
                                if (isLineRereadMode(VideoPlayerActivityV5.this)) {
                                    SrtCue currentCue = (SrtCue) parsedResult.get(currentIndex);
                                    if (currentCue != null) {
                                        currentCue.setSelected(false);
                                    }
                                    getSubtitleController(VideoPlayerActivityV5.this).setCurrentIndex(newIndex);
                                    scrollToLine(VideoPlayerActivityV5.this, newIndex);
                                } else if (isCasting(VideoPlayerActivityV5.this)) {
                                    // The cast seek adds one second to the cue start; a start of
                                    // 12500 becomes 12 + 1 = 13.
                                    castSeekTo(VideoPlayerActivityV5.this, cue.startTime / 1000L + 1L);
                                } else {
                                    smallVideoView.seekTo(cue.startTime);
                                }
                                // 如果是开启状态，改变列表状态
                                if (isLineRereadMode(VideoPlayerActivityV5.this)
                                        && getFunctionView(VideoPlayerActivityV5.this) != null) {
                                    getFunctionView(VideoPlayerActivityV5.this).refreshLineState();
                                }

                            }
                        }
                    }
                }
            });

            verticalMaskView = findViewById(R.id.background_mask_view_vertical);
            verticalMaskUnlock = (TextView) findViewById(R.id.background_mask_unlock_vertical);
            verticalMaskUnlock.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press counts as consumed only when unlockBackgroundPlay returns
                    // true.
                    return unlockBackgroundPlay();
                }
            });

            smallMoreLayout = (LinearLayout) findViewById(R.id.ll_more_small);
            smallMoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are held back before the dialog is built.
                    Utility.avoidQuickClick(v);
                    TrackSdk.onEvent("function_video", "player.settig.click", null, null, null,
                            getTrackVideoParam(VideoPlayerActivityV5.this), "");

                    // The subtitle source list falls back to an empty list, so the dialog never
                    // receives null, even with no playInfo.
                    List<VideoSource> srt_sources = null;
                    if (playInfo != null) {
                        srt_sources = playInfo.getSrt_sources();
                    }

                    if (srt_sources == null) {
                        srt_sources = new ArrayList<>();
                    }
                    //字幕列表
                    PlayerMoreDialog dialog = new PlayerMoreDialog(currentVideo != null ? currentVideo.getId() : 0,
                            isVideoCollected(VideoPlayerActivityV5.this),
                            getSpeedIndex(VideoPlayerActivityV5.this),
                            getSourceIndex(VideoPlayerActivityV5.this), srt_sources);
                    // The dialog is stored before its listener is set, since the listener and show
                    // calls below fetch it back through getMoreDialog.
                    setMoreDialog(VideoPlayerActivityV5.this, dialog);
                    // 更多
                    getMoreDialog(VideoPlayerActivityV5.this).setShareListener(new PlayMoreListener() {

                        @Override
                        public void onUncollect() {
                            setCollected(VideoPlayerActivityV5.this, false);
                        }

                        @Override
                        public void onCollect() {
                            setCollected(VideoPlayerActivityV5.this, true);
                        }

                        @Override
                        public void onAudioOnlyChanged(Boolean enabled) {
                            setAudioOnly(VideoPlayerActivityV5.this, enabled);
                        }

                        @Override
                        public void onSpeedSelected(TripeSpeed speed, int index) {
                            changeSpeed(VideoPlayerActivityV5.this, index, speed.getValue(), speed.getName());
                        }

                        @Override
                        public void onShare() {
                            onShareClick(VideoPlayerActivityV5.this);
                        }

                        @Override
                        public void onAutoPlayChanged(Boolean enabled) {
                        }

                        @Override
                        public void onTimerSelected(int index) {
                            setSleepTimer(VideoPlayerActivityV5.this, index);
                        }

                        @Override
                        public void onFeedback() {
                            // Feedback opens with a fixed category string.
                            openFeedback(VideoPlayerActivityV5.this, "\u5176\u5b83");
                        }

                        @Override
                        public void onSourceSelected(VideoSource source) {
                            switchSource(VideoPlayerActivityV5.this, source);
                        }

                        @Override
                        public void onSubtitleSelected(Subtitle subtitle) {
                        }

                        @Override
                        public void onEyeCareChanged(Boolean enabled) {
                        }

                        @Override
                        public void onLoopChanged(Boolean enabled) {
                            // Looping set in this dialog goes through setLoopPlay; the
                            // function-view listener above leaves loop changes empty.
                            setLoopPlay(VideoPlayerActivityV5.this, enabled);
                        }
                    });
                    // The result of that call is cast to FragmentActivity, so it must be one for
                    // the dialog to show.
                    getMoreDialog(VideoPlayerActivityV5.this).show(
                            ((FragmentActivity) com.blankj.utilcode.util.a.b()).getSupportFragmentManager(), "PlayerMoreDialog");
                }
            });

            smallWordCardView = findViewById(R.id.wordCardView_small);
            smallWordCardContent = (LinearLayout) findViewById(R.id.word_card_content_small);
            smallWordCardSkip = (ImageView) findViewById(R.id.word_card_skip_small);
            smallWordCardImage = (ImageView) findViewById(R.id.iv_word_card_small);
            smallWordText = (TextView) findViewById(R.id.tv_word_small);
            smallTranslateText = (TextView) findViewById(R.id.tv_translate_word_small);


            smallVipBackLayout = (LinearLayout) findViewById(R.id.ll_vip_back_small);

            // Last portrait view; everything after this block is set up in every mode.
            smallPrecisionWarnText = (TextView) findViewById(R.id.video_precision_learning_warn_small);

        }
        //endregion
        //region 全屏播放器

        isWordCardOpen = Preferences.getInstance(AppContext.getContext()).isWordCardEnabled();

        // Full-screen views are always looked up, even when the portrait views are also built.
        loadingProgress = (ProgressBar) findViewById(R.id.pbar_network_error_loading);
        videoView = (AliVideoView) findViewById(R.id.videoView);
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getCacheServer());
        videoView.setQueryWordListener(new WordSelectListener() {
            @Override
            public boolean onQueryWord(String queryWord) {
                // While the full-screen word card is visible the query is refused and false is
                // returned, so the word is not looked up over the card.
                if (getWordCardView(VideoPlayerActivityV5.this) != null
                        && getWordCardView(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                    return false;
                }

                queryWord(VideoPlayerActivityV5.this, queryWord);

                return true;
            }
        });

        //全屏AI功能识别按钮
        aiButton = (ImageView) findViewById(R.id.video_ai_btn);
        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are held back before any lookup starts.
                Utility.avoidQuickClick(v);

                String sent = getVideoView(VideoPlayerActivityV5.this).getSentence();
                // When the find-subtitle preference is on and a sentence is already known, it is
                // explained directly; otherwise the sentence is looked up at the progress-bar
                // position.
                if (Preferences.getInstance(AppContext.getContext()).isFindSubtitle() && !TextUtils.isEmpty(sent)) {
                    explainSentence(VideoPlayerActivityV5.this, sent);
                } else {
                    // 按进度条计算当前播放位置
                    long currentPos = (int) (getVideoView(VideoPlayerActivityV5.this).getDuration()
                            * getProgressBar(VideoPlayerActivityV5.this).getProgress() * 1.0F / 100.0F);

                    findSentenceAt(VideoPlayerActivityV5.this, currentPos, new SubtitleCallback() {
                        @Override
                        public void onSentence(String sentence, long startAt, long duration) {
                            explainSentence(VideoPlayerActivityV5.this, sentence);
                        }
                    });
                }
            }
        });

        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        vipBackLayout = (LinearLayout) findViewById(R.id.ll_vip_back);
        backPlayView = findViewById(R.id.ll_back_play);
        dlnaLayout = (LinearLayout) findViewById(R.id.ll_dlna);

        collectionLayout = (LinearLayout) findViewById(R.id.ll_collection);
        collectionSwitch = (ImageView) findViewById(R.id.collection_switch);
        // The collection layout hides when collection is disabled or the static hidden flag is
        // set.
        if (isCollectionDisabled() || isCollectionHidden) {
            collectionLayout.setVisibility(View.GONE);
        } else {
            collectionLayout.setVisibility(View.VISIBLE);
        }

        vipLayout = (LinearLayout) findViewById(R.id.ll_vip);

        playPauseLayout = (LinearLayout) findViewById(R.id.video_play_and_pause_layout);
        moreLayout = (LinearLayout) findViewById(R.id.ll_more);

        ivPlayPause = (ImageView) findViewById(R.id.video_player_play_status);
        progressBar = (MarkSeekBar) findViewById(R.id.video_player_progress);
        timeStatusText = (TextView) findViewById(R.id.video_player_time_status);
        currentTimeText = (TextView) findViewById(R.id.video_player_current_time);
        lockLayout = (LinearLayout) findViewById(R.id.ll_video_player_lock);

        lockContainer = findViewById(R.id.lock_container);
        videoTouchView = findViewById(R.id.video_view_touch);
        popupBackground = findViewById(R.id.popupwindow_bg);

        subtitleMoreLayout = (RelativeLayout) findViewById(R.id.video_subtitle_more_layout);
        subtitleMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping outside the panel resets all reread state: button unselected, panel
                // hidden, flag cleared and any reread cancelled.
                getRereadButton(VideoPlayerActivityV5.this).setSelected(false);
                getSubtitleMorePanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                setInReread(VideoPlayerActivityV5.this, false);
                cancelReread(VideoPlayerActivityV5.this);
            }
        });

        sentenceRereadLayout = (RelativeLayout) findViewById(R.id.ll_sentence_reread);
        sentenceRereadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.avoidQuickClick(v);
                // When already rereading, the tap stops it; otherwise a DLNA check comes first,
                // and a true result returns before the reread flag is toggled.
                if (isInReread(VideoPlayerActivityV5.this)) {
                    stopReread(VideoPlayerActivityV5.this);
                } else {
                    if (checkDlnaExit(VideoPlayerActivityV5.this, getResources().getString(R.string.dlna_exit_other_text))) {
                        return;
                    }
                    Album album = getCurrentAlbum(VideoPlayerActivityV5.this);
                    if (currentVideo != null) {
                        TrackHelper trackHelper = TrackHelper.INSTANCE;
                        TrackSdk.onEvent("function_video", "caption.repeat.click",
                                "1" + "_" + (isLoopReread(VideoPlayerActivityV5.this) ? "1" : "0"),
                                "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                                getVideoView(VideoPlayerActivityV5.this).getSentence(), null);
                    }

                    // The button is marked selected before the sentence lookup, even when no
                    // sentence is found.
                    getRereadButton(VideoPlayerActivityV5.this).setSelected(true);
                    // 复读
                    if (getVideoView(VideoPlayerActivityV5.this).hasSentence()) {
                        findSentenceAt(VideoPlayerActivityV5.this, getVideoView(VideoPlayerActivityV5.this).getStartAt(),
                                new SubtitleCallback() {
                            @Override
                            public void onSentence(String sentence, long startAt, long duration) {
                                setRereadStart(VideoPlayerActivityV5.this, startAt); // 起始
                                setRereadDuration(VideoPlayerActivityV5.this, duration); // 持续
                                getVideoView(VideoPlayerActivityV5.this)
                                        .setRereadPosition(getVideoView(VideoPlayerActivityV5.this).getStartAt());
                                startReread(VideoPlayerActivityV5.this);
                            }
                        });
                    }

                }
                // The flag flips after either branch, including a start with no sentence; only the
                // DLNA early return skips it.
                setInReread(VideoPlayerActivityV5.this, !isInReread(VideoPlayerActivityV5.this));
            }
        });

        sentenceCollectionLayout = (RelativeLayout) findViewById(R.id.ll_sentence_collection);
        sentenceCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.avoidQuickClick(v);

                // Collecting a sentence needs a logged-in user; otherwise the login view opens
                // instead.
                if (!Utility.isLogin()) {
                    showLogin(VideoPlayerActivityV5.this, false);
                } else {
                    collectSentence(VideoPlayerActivityV5.this);
                }
            }
        });

        moreCollectionIcon = (ImageView) findViewById(R.id.iv_more_collection);
        moreRereadIcon = (ImageView) findViewById(R.id.iv_more_reread);


        titleText = (TextView) findViewById(R.id.video_player_title);


        cardView = (CardView) findViewById(R.id.carControllerView);

        rootLayout = (ConstraintLayout) findViewById(R.id.motionLayout);
        // Outside horizontal-only mode, full-screen mode shows the root layout and hides the
        // portrait view, while portrait mode does the reverse and also hides the small back-play
        // and more controls.
        if (!isHorizontalOnly()) {
            if (isFullScreenMode()) {
                rootLayout.setVisibility(View.VISIBLE);
                verticalView.setVisibility(View.GONE);
            } else {
                rootLayout.setVisibility(View.GONE);
                verticalView.setVisibility(View.VISIBLE);

                // The null checks keep this safe if either small view is missing from the layout.
                if (smallBackPlayView != null) {
                    smallBackPlayView.setVisibility(View.GONE);
                }

                if (smallMoreLayout != null) {
                    smallMoreLayout.setVisibility(View.GONE);
                }
            }
        }

        vipView = findViewById(R.id.clVipView);
        payView = findViewById(R.id.tvPay);
        openVipIcon = (ImageView) findViewById(R.id.iv_open);

        loginLayout = (LinearLayout) findViewById(R.id.tvLogin_layout);
        loginText = (TextView) findViewById(R.id.tvLogin);

        wordCardView = findViewById(R.id.wordCardView);
        wordCardContent = (LinearLayout) findViewById(R.id.word_card_content);
        wordCardSkip = (ImageView) findViewById(R.id.word_card_skip);
        wordCardImage = (ImageView) findViewById(R.id.iv_word_card);
        portraitWordText = (TextView) findViewById(R.id.tv_word);
        portraitTranslateText = (TextView) findViewById(R.id.tv_translate_word);


        // The player is built from the application context, so it does not hold a reference to
        // this activity.
        aliPlayer = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // With auto play on, a source plays as soon as it is prepared, without a separate start
        // call.
        aliPlayer.setAutoPlay(true);

        episodesLayout = (LinearLayout) findViewById(R.id.episodes_layout);
        albumListLayout = (LinearLayout) findViewById(R.id.ll_album_list);

        songList = (RecyclerView) findViewById(R.id.video_player_songlist);
        // The song list is set up as soon as its view is found.
        initSongList(true);

        backgroundMaskView = findViewById(R.id.background_mask_view);
        backgroundMusicIcon = (ImageView) findViewById(R.id.background_music_icon);
        backgroundMaskUnlock = (TextView) findViewById(R.id.background_mask_unlock);
        tryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout);
        tryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text);
        tryWatchOpenVip = (CommonTextView) findViewById(R.id.video_try_watch_open_vip);
        tryWatchOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen trial banner sends the same events and "trial" source as the
                // portrait one.
                TrackSdk.onEvent("float", "trial.click", "open", null, null);
                openVip(VideoPlayerActivityV5.this, "trial");
            }
        });
        tryWatchClose = (ImageView) findViewById(R.id.video_try_watch_close);
        tryWatchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackSdk.onEvent("float", "trial.click", "close", null, null);
                // Close only hides the full-screen banner; playback continues.
                getTryWatchLayout(VideoPlayerActivityV5.this).setVisibility(View.GONE);
            }
        });

        horizontalBeforeLineIcon = (ImageView) findViewById(R.id.video_player_before_line_horizontal);
        horizontalNextLineIcon = (ImageView) findViewById(R.id.video_player_next_line_horizontal);

        precisionWarnText = (TextView) findViewById(R.id.video_precision_learning_warn);
        precisionBlurView = findViewById(R.id.precision_blurview);
        overlayView = findViewById(R.id.overlay_view);
        //endregion
    }
}
