/*
 * Player screen for albums, opened either through its ARouter path or through one of four static
 * launchers. Each launcher checks the context, builds an intent with CLEAR_TOP (adding NEW_TASK
 * outside an Activity), calls resetPlaybackStatics, writes the chosen album or playlist into
 * static fields and then starts the activity, so the static fields rather than intent extras carry
 * the content; only the showSheet start adds an extra. Each instance keeps its views, adapters, timers and many
 * state flags as public fields. Two handlers drive timed work: mainHandler runs
 * hideControlsRunnable on the main looper, and networkCheckHandler restarts playback setup when
 * the active video view is not playing. Click handlers block a repeat tap with
 * Utility.preventRepeatClick before they toggle controls, retry, ask for login or open the buy page.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.source.UrlSource;
import com.apowersoft.dlnasender.api.bean.DeviceInfo;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.FileUtils;
import com.brironix.ergedd.api.Api;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.ActionCallback;
import com.lorvevia.ergedd.base.OnSingleClickListener;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.AlbumExtra;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.DeleteContentData;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Share;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.TimeReportResp;
import com.lorvevia.ergedd.data.TripeSpeed;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.data.VideoSource;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.data.WordInterpretationData;
import com.lorvevia.ergedd.event.AlbumEvent;
import com.lorvevia.ergedd.event.AlbumUpdatedEvent;
import com.lorvevia.ergedd.event.CollectionChangedEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.event.LogoutEvent;
import com.lorvevia.ergedd.event.MuteEvent;
import com.lorvevia.ergedd.event.NetworkEvent;
import com.lorvevia.ergedd.event.PauseEvent;
import com.lorvevia.ergedd.event.PlayerRefreshEvent;
import com.lorvevia.ergedd.event.ProgressEvent;
import com.lorvevia.ergedd.event.ResumeEvent;
import com.lorvevia.ergedd.event.TaskEvent;
import com.lorvevia.ergedd.event.VideoCachedEvent;
import com.lorvevia.ergedd.event.VideoSavedEvent;
import com.lorvevia.ergedd.letsview.LetsViewCallback;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.service.AudioService;
import com.lorvevia.ergedd.track.TrackHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoRecommondAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.MoreClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnCollectionWordListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnDialogDismissListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnPlayAudioListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayMoreListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.PlayStateListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceCollectionListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SentenceMoreListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.SubtitleCallback;
import com.lorvevia.ergedd.ui.phone.adapter.listener.WordSelectListener;
import com.lorvevia.ergedd.util.AlbumListCache;
import com.lorvevia.ergedd.util.AnimUtil;
import com.lorvevia.ergedd.util.AppUtils;
import com.lorvevia.ergedd.util.CacheUtil;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayHelper;
import com.lorvevia.ergedd.util.EpisodeRepository;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.JsonUtil;
import com.lorvevia.ergedd.util.JsonUtils;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.NetworkStateUtil;
import com.lorvevia.ergedd.util.NetworkUtil;
import com.lorvevia.ergedd.util.PlaybackEventDispatcher;
import com.lorvevia.ergedd.util.PlaybackTimerManager;
import com.lorvevia.ergedd.util.ScreenUtil;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.StringUtils;
import com.lorvevia.ergedd.util.SubtitleController;
import com.lorvevia.ergedd.util.SubtitleDownloadUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.share.ShareHelper;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipController;
import com.lorvevia.ergedd.view.recyclerview.widget.GridSpacingItemDecoration;
import com.lorvevia.ergedd.view.seekbar.Mark;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import com.lorvevia.ergedd.view.srt.SrtCue;
import com.lorvevia.ergedd.view.srt.SrtParser;
import com.lorvevia.track.TrackSdk;
import com.minyea.attribution.AttributionSdk;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registered with ARouter under this path, so it can be opened by path as well as through the
 * static launchers below; a path launch runs none of those launchers, so it does not reset or
 * write the static launch fields.
 */
@Route(path = "/home/video")
public class VideoPlayerActivityV5 extends UIBaseActivity {

    /**
     * Static launch state is shared by every instance of this activity and lasts as long as the
     * process, so each launch overwrites what an earlier one left. The launchers write
     * currentAlbum, playlist, albumIndex, favoriteAlbumId, isCollected, fromSheet and fromList
     * just before startActivity; sheetCount, sheetPosition and defaultSpeed are not written by
     * them.
     */
    public static int sheetCount;
    public static int sheetPosition;
    public static float defaultSpeed;
    /**
     * Static, so it is shared by every instance of this activity; showWordCard and updateProgress
     * read the album id from it first and fall back to currentVideo's album id when it is null.
     *
     * When non-null, this album supplies the id and name for tracking and reports; when null, the
     * code falls back to the current video's album id.
     *
     * Read first by getCurrentAlbum, getAlbumTrackKey, reportVideo, trackCloseClick and
     * refreshCollectionStatus; when it is null, each of them falls back to data from currentVideo.
     *
     * Static album read by onResume for the free-view limit and by saveAlbumProgress; it is left
     * in place after onDestroy.
     *
     * Shared by every instance. When set, its id wins over the video's album id in collection,
     * favorite and share requests, and its name feeds share links.
     */
    /**
     * One list object for the whole process: startWithAlbums and startFromList clear and refill it in place instead of
     * replacing it, so any reference held to it sees the new albums.
     */
    public static ArrayList playlist = new ArrayList();
    /**
     * Static and shared, like the four fields after it; it is not reset anywhere in this class.
     *
     * Static index shared with any code that opens the player; no method in this class reads it.
     */
    /**
     * Static album id used by addCollection; values of zero or below stop the request.
     */
    public static int favoriteAlbumId = 0;
    public static boolean isCollected = false;
    public static boolean fromSheet = false;
    public static boolean fromList = false;
    public TextView subtitleText;
    public RecyclerView.SmoothScroller smoothScroller;
    public ImageView previousButton;
    public TextView titleText;
    public TextView timeText;
    public View downloadView;
    public ImageView nextButton;
    public TextView durationText;
    public RelativeLayout albumLayout;
    public View overlayView;
    public CommonTextView speedText;
    public View horizontalDlnaPanel;
    public LinearLayout episodePanel;
    public ImageView backgroundMusicIcon;
    public View fullscreenMask; // the portrait view (video_vertical_view), shown again on leaving full screen
    public ImageView collectButton;
    public CommonTextView previousText;
    public ImageView playStatusImage;
    public ImageView lockButton;
    public RelativeLayout topBar2;
    public TextView currentDeviceView;
    public CommonTextView nextText;
    public TextView switchDeviceText;
    public ImageView lockIcon;
    public LinearLayout nextLayout;
    public CommonTextView smallTryWatchOpenVip;
    public PlaybackEventDispatcher playbackEventDispatcher;
    public View hintView;
    public LinearLayout backLayout;
    /**
     * Portrait player view; assigned only when isTablet() is false, so any use in
     * horizontal-only mode meets null.
     */
    public SmallAliVideoView smallVideoView;
    public ImageView cardImage;
    public View lockView;
    public TextView loginText;
    public TextView currentDeviceVerticalView;
    /**
     * Full-screen player view; always assigned during setup, unlike smallVideoView.
     */
    public AliVideoView videoView;
    public TextView bufferText;
    public TextView switchDeviceVerticalView;
    public RecyclerView episodesRecyclerView;
    public RecyclerView songList;
    public View loadingView;
    public LinearLayout progressLayout;
    public LinearLayout moreLayout;
    public View controlsView2;
    public LinearLayout repeatLayout;
    public ImageView collectionSwitch;
    public LinearLayout topBar;
    public RelativeLayout bottomBar2;
    public ImageView smallPlayStatusImage;
    public RecyclerView albumRecycler;
    public LinearLayout controlsLayout;
    public HomeAlbumListAdapter albumAdapter;
    public final VideoRecommondAdapter recommondAdapter = new VideoRecommondAdapter();
    /**
     * Its height, converted by Utility.getOverlayHeight, sizes the subtitle cover bar in
     * updateSubtitleCover, so it must be set before that method runs while the cover is enabled.
     */
    public Overlay overlay;
    public boolean isDlnaMode;
    public LinearLayout bottomBar;
    public RelativeLayout landscapeOverlayLayout;
    /**
     * Created during setup from the application context with auto play on.
     *
     * Plays word-card audio apart from the video views; playAudio gives it a new data source and
     * new listeners on every call, so only the latest callback ever fires.
     */
    public AliPlayer aliPlayer;
    public TextView progressText;
    public LinearLayout wordCardContent;
    public ImageView playPauseButton;
    public VerticalPlayerFunctionView functionView;
    public ImageView fullscreenButton;
    public TextView rereadTip;
    /**
     * Replaced by a new picker on every showDlnaDialog call; the LetsView callbacks null-check it
     * before dismissing it or pushing devices.
     */
    public DlnaDevicesDialog dlnaDialog;
    public TextView nextLineText;
    public String currentSentence;
    public View aiButton;
    public ImageView landscapeCloseButton;
    public ImageView lockOverlayButton;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public TextView currentTimeText;
    /**
     * The most recently built popup; it is reassigned each time the avatar check in
     * showAccompanyPopup passes.
     */
    public AccompanyPopup accompanyPopup;
    public TextView totalTimeText;
    public TextView smallCurrentTimeText;
    /**
     * May be null; the more-dialog handler falls back to an empty subtitle source list when it is.
     *
     * Source of the accompany avatar id; when it is null the id counts as 0 and no popup is shown.
     *
     * Holds the latest result of requestPlayInfo, including a null result; getSrtSourceName reads
     * its subtitle sources.
     */
    public PlayInfo playInfo;
    public TextView smallDurationText;
    public ConstraintLayout rootLayout;
    public LinearLayout bottomControls;
    /**
     * May be null; the more dialog then receives video id 0 and the track calls that need a video
     * are skipped.
     *
     * May be null; the reporting methods then fall back to id 0, "0" or an empty string instead of
     * failing.
     */
    public Video currentVideo;
    public CardView cardView;
    /**
     * Reassigned to episodeListLayoutManager at the start of startPlaybackSetup before it is used for
     * scrolling in the full layout.
     */
    public LinearLayoutManager layoutManager;
    public Subtitle currentSubtitle;
    public boolean isSubtitleLoaded;
    public View videoContainer;
    /**
     * Set by seekAfterDelay to a one-second timer that seeks when it finishes.
     */
    public CountDownTimer controlTimer;
    public boolean isCompleted;
    /**
     * Created by restartHideTimer; its onFinish hides the controls.
     */
    public CountDownTimer hideTimer;
    public ImageView backgroundImage;
    /**
     * Set by showVerticalControlsBriefly to a five-second timer.
     */
    public CountDownTimer verticalControlsTimer;
    /**
     * Starts at 0, so the first recorded click is never treated as too close to a previous one.
     */
    public long lastClickTime;
    public CountDownTimer rereadTimer;
    public LinearLayout horizontalLeftLayout;
    public CountDownTimer freeTrialTimer;
    public LinearLayout albumListLayout;
    public TextView beforeLineText;
    public boolean isFreeTrialActive;
    public LinearLayout controlsLayout2;
    public View landscapeCardView;
    public boolean isLineLooping;
    public LinearLayout cardLayout;
    public WordDialog wordDialog;
    public View hiddenPanel;
    public boolean isBackgroundPlay;
    public LinearLayout dlnaContainerVertical;
    public WebDialog webDialog;
    public ImageView horizontalBeforeLineIcon;
    public RecyclerView episodeRecycler;
    public ProgressBar loadingProgress;
    public View backgroundMaskView;
    public LinearLayout playAndPauseLayout;
    public VideoPlayerAdapter videoAdapter;
    public RelativeLayout centerLayout;
    public PlayerEpisodesAdapter episodesAdapter;
    public LinearLayout rightPanel2;
    public TextView landscapeWordText;
    public PlayerLineAdapter lineAdapter;
    public ImageView ivCollect;
    public TextView timeText2;
    public RelativeLayout bottomControlLayout;
    public LinearLayout controlsLayout3;
    public LinearLayout nextLayout2;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout bottomPanel;
    public ImageView playButtonSmall;
    public TextView quitDlnaView;
    public LinearLayoutManager lineLayoutManager;
    public LinearLayout rightPanel;
    /**
     * Exposed as-is through getParamsMap, so callers share and modify this same map.
     */
    public final HashMap cacheMap = new HashMap();
    /**
     * Accumulates played time for the current video; reportPlayDuration pauses it, reads it and
     * then resets it.
     */
    /**
     * Created once with the activity and final, so the same controller instance lasts for the
     * activity's whole life.
     *
     * Told through onCastPlaying when the cast device reports successful playback.
     */
    public final PlaybackController playTimeCounter = new PlaybackController();
    /**
     * Bound explicitly to the main looper, so hideControlsRunnable always runs on the UI thread,
     * where changing overlayView (the full-screen controls) is allowed.
     *
     * Bound to the main looper, so anything posted through it runs on the UI thread where views
     * may be touched.
     *
     * Main-looper handler owned by the activity; showWordCard and scheduleDelayedTask create their
     * own main-looper handlers instead of using this one.
     *
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats 24-hour hours and minutes only, with no date or seconds; for example, five past two
     * in the afternoon becomes 14:05.
     *
     * Formats times as 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so use it
     * from one thread only.
     *
     * Formats 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so this shared
     * instance should be used from one thread only.
     *
     * Formats times as 24-hour hours and minutes.
     *
     * 24-hour hours and minutes, so 2:05 in the afternoon formats as "14:05".
     *
     * Formats times as 24-hour hours and minutes; SimpleDateFormat is not thread-safe, so use this
     * instance from one thread only.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Index of the current episode in the list that onEpisodesLoaded received. It keeps its
     * previous value when no episode matches.
     *
     * Zero-based; reported to tracking as a one-based list_pos, so index 0 is sent as "1".
     *
     * Index of the episode to play; it changes only when albumIndex is within the item count.
     *
     * Position of the playing video in whichever adapter is active. findAdjacentVideo updates it
     * when asked, and the list-scrolling methods read it.
     *
     * Position of the playing item in the episode list. It is replaced by the clicked position
     * whenever an item is chosen.
     */
    public int currentIndex = 0;
    /**
     * Only the value 1 is treated specially here: updatePlayModeIcon shows the single-video icon
     * for 1 and the cycle icon for any other value.
     *
     * Only 0 or 1 after loadPlayMode, which rewrites any other stored value to 0.
     *
     * setPlayMode only ever stores 0 or 1. Value 2 is honoured by findAdjacentVideo if it is set
     * elsewhere.
     */
    public int playMode = 0; // 0:顺序播放 1:单曲循环 2:随机播放
    /**
     * Meant to be posted on mainHandler. It only hides the view and lowers the subtitle that
     * showControls lifted above its bar, leaving controlsVisible, controlsState and
     * isControlsShown as they are.
     *
     * Posted by showControls 5000 ms later; each showControls call removes and reposts it, so only
     * the latest schedule fires.
     *
     * One shared Runnable hides whatever view getHideTargetView returns for this activity, so the
     * same reference can be posted and removed again.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            overlayView.setVisibility(View.GONE);
            videoView.setSubtitleBottom(0);
        }
    };
    /**
     * controlsState, controlsVisible and isControlsShown are separate from the view itself;
     * neither hideControlsRunnable nor the hide branch of onControlsToggleClick updates any of
     * them.
     */
    public int controlsState = 0;
    public boolean controlsVisible = false;
    //当前播放的进度
    public int currentProgress = 0;
    /**
     * Holds a bitrate label for streamed videos, but playLocalVideo stores the video's local file
     * path here.
     */
    public String currentBitrate = "N/A";
    public boolean isShowingDlnaPanel = false;
    /**
     * Read in onDestroy: when true, the view is switched to cache-enabled just before it is
     * released.
     */
    public boolean isCacheEnabled = true;
    public boolean isPausedByUser = false;
    public boolean isFreeViewShown = false;
    public boolean hasResumedFromPause = false;
    public boolean isHideDelayed = false;
    public boolean hasShownVipPrompt = false;
    public boolean isDlnaConnecting = false;
    /**
     * While true, updateProgress still updates the time labels but leaves both seek bars alone, so
     * a drag in progress is not pulled back by playback ticks.
     */
    public boolean isSeeking = false;
    public boolean isCountingDown = false;
    public boolean isAlbumMode = false;
    /**
     * These flags are all cleared in onDestroy so that none carries over to the next session.
     */
    public boolean hasPendingSeek = false;
    /**
     * Raw list whose entries showNextWordCard casts to WordCard; null entries are allowed and
     * skipped.
     *
     * Raw list of WordCard objects; onPlaybackProgress and setWordMarks cast each element and skip
     * null entries.
     *
     * Filled from the play info's word cards in applyPlayInfo and can become null if the play
     * info has none.
     */
    public List wordCards = new ArrayList();
    public boolean isPlayerPrepared = false;
    /**
     * Counts recursive retries in playVideo; once it reaches 5, a further miss shows error -10005
     * instead of retrying.
     *
     * 0:顺序播放 1:单曲循环 2:随机播放
     *
     * Counts calls to retryPlay. The fifth call exits the player instead of retrying.
     */
    public int retryCount = 0;
    public boolean isRetrying = false;
    /**
     * Whole second at which the last card fired; onPlaybackProgress re-arms isCardTriggered once
     * playback is more than one second past it.
     */
    public long lastCardSecond = 0L;
    public boolean isCardTriggered = false;
    public boolean hasStartedPlay = false;
    public boolean isFirstFrameRendered = false;
    public boolean isAudioMode = false;
    public boolean isLocked = false;
    public int playCount = 0;
    /**
     * Starts at -1, a value no zero-based list position can equal; selectedSpeedIndex starts the
     * same way.
     */
    public static int pendingIndex = -1;
    /**
     * Replaced with a new dialog on every tap of the small more button.
     */
    public PlayerMoreDialog moreDialog = null; // 更多设置弹窗
    public long lastReleaseTime = 0L;
    public boolean isAlbumListShown = false;
    /**
     * Set to true by startWithVideos and reported by isCollectionDisabled().
     */
    public static boolean isCollectionDisabled = false;
    /**
     * Static connection flag; playVideo leaves the player instead of advancing when this is true
     * and playMode is not 1.
     */
    public static boolean dlnaConnected = false;
    /**
     * Written by setCasting and read by isCasting.
     *
     * 投屏的标记
     */
    public boolean isCasting = false;
    public boolean hasLocked = false;
    public boolean isLoadingState = false;
    public boolean isAutoPlayPending = false;
    public boolean isExitRequested = false;
    /**
     * Saved playback position in milliseconds. onPlayInfoLoaded divides it by 1000 to get seconds,
     * and getSavedPosition and setSavedPosition read and write it.
     *
     * Start point in milliseconds, compared against playTimeCounter's played time and reported,
     * truncated to seconds, as pos1.
     *
     * Set by switchToPortrait to the playback position worked out from the landscape progress
     * bar's percentage.
     */
    public long bufferStart = 0L;
    public long lineRereadStart = 0L;
    /**
     * Together with a positive bufferStart, makes onPlayInfoLoaded resume from bufferStart instead
     * of the server or local record.
     */
    public boolean hasSavedPosition = false;
    /**
     * Returned by getSelectedSpeedIndex and written by setSelectedSpeedIndex.
     *
     * -1 means no speed selected; playVideo restores this and a 1.0 speed before each new video.
     *
     * -1 means no speed has been picked. It goes back to -1, with playbackSpeed 1.0, on every
     * episode switch.
     */
    public int selectedSpeedIndex = -1; //选中的倍速，默认无
    /**
     * 1.0f is normal speed, the value in effect until another speed is stored.
     *
     * 1.0F is normal speed until a speed is picked.
     *
     * 选中的倍速，默认无
     *
     * Applied with setSpeed on every new URL in setVideoPath, so a chosen speed carries over to
     * each source.
     */
    public float playbackSpeed = 1.0F; //当前倍速值
    /**
     * Raw list; dispatchSubtitle casts each element to SrtCue, so only SrtCue objects or nulls may
     * be stored here. When it is not empty, loadSubtitle uses it and skips the network.
     *
     * Reset to an empty list at the start of every loadSubtitle request. enterRereadMode searches
     * it for the cue to select.
     */
    public List collectionSentences = new ArrayList();
    public boolean hasBilingualSubtitle = false;
    /**
     * Returned by getPlaybackSpeedMode. In onPlayInfoLoaded, a value above 1 combined with a
     * remembered speed forces playback to start at zero.
     *
     * Subtitle mode 1 to 3 for precision learning; resetPlayback raises it to repeat a video and
     * drops it back to 1 when moving on.
     *
     * Passed to selectSubtitleMode when both subtitle kinds exist and the preference asks for
     * automatic selection.
     *
     * Subtitle choice read by selectSubtitleUrl in refinement mode: 1 matches the source named
     * "无字幕", 2 matches "英文" and 3 matches "双语". It resets to 1 on episode switches and in
     * setRefinementEnabled.
     */
    public int defaultSubtitleMode = 1;
    public boolean isAbLoopActive = false;
    public boolean isWordDialogShown = false;
    public boolean isHorizontalMode = false;
    /**
     * Computed in initData from the multicast permission. Cast views are built only when it is
     * true.
     */
    public boolean isDlnaAvailable = true;
    public boolean isControlsShown = false;
    /**
     * The only flag in this block that starts true.
     */
    public boolean isFirstResume = true;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity, and construction throws if that thread has no looper. Every
     * message is handled the same way, because its what field and payload are never read.
     */
    public final Handler networkCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Only the view for the current mode is checked: smallVideoView when
            // isVerticalLayout() returns true, otherwise videoView. If that view is playing, the
            // check ends with no action.
            if (isVerticalLayout()) {
                if (smallVideoView.isPlaying()) {
                    return;
                }
            } else if (videoView.isPlaying()) {
                return;
            }
            // Playback has not recovered: warn about the network and set playback up again
            ToastUtil.show("\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
            startPlaybackSetup();
        }
    };

    /**
     * Opens the player for one album. A null context returns at once, before resetPlaybackStatics,
     * so earlier static state is left untouched. The second setFlags call replaces the first
     * instead of adding to it, giving NEW_TASK plus CLEAR_TOP; Android requires NEW_TASK when an
     * activity is started from a context that is not an Activity, such as the application context.
     */
    public static void start(@Nullable Context context, @Nullable Album album) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, VideoPlayerActivityV5.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            return;
        }
        // The reset runs before the new values are written, so the assignments below always win
        // over whatever resetPlaybackStatics sets; swapping the order would let the reset wipe
        // them.
        resetPlaybackStatics();
        VideoPlayerActivityV5.currentAlbum = album;
        VideoPlayerActivityV5.fromSheet = false;
        VideoPlayerActivityV5.isCollected = false;
        VideoPlayerActivityV5.fromList = false;
        context.startActivity(intent);
    }

    /**
     * Same steps as start(Context, Album) except for the isSheet extra, which holds showSheet. fromSheet is still set
     * to false whatever showSheet is, so the sheet choice travels only in the intent.
     */
    public static void start(@Nullable Context context, @Nullable Album album, boolean showSheet) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, VideoPlayerActivityV5.class);
            intent.putExtra("isSheet", showSheet);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            return;
        }
        resetPlaybackStatics();
        currentAlbum = album;
        fromSheet = false;
        isCollected = false;
        fromList = false;
        context.startActivity(intent);
    }

    /**
     * Opens the player on a list of albums. The caller's entries are copied into the shared
     * playlist and index goes into albumIndex; the album at that index becomes currentAlbum, the
     * album the player opens. For albums [a, b, c] and index 1, playlist becomes [a, b, c],
     * albumIndex becomes 1 and currentAlbum b.
     */
    public static void startWithAlbums(@Nullable Context context, @Nullable ArrayList albums, int index) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, VideoPlayerActivityV5.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            return;
        }
        resetPlaybackStatics();
        // Clearing right before addAll makes the playlist hold exactly the caller's albums: a
        // launch with [d] after one with [a, b, c] gives [d], not [a, b, c, d].
        playlist.clear();
        playlist.addAll(albums);
        VideoPlayerActivityV5.albumIndex = index;
        currentAlbum = (Album) playlist.get(index);
        fromSheet = false;
        isCollected = false;
        fromList = false;
        context.startActivity(intent);
    }

    /**
     * Forwards its three arguments unchanged to the instance's onSubtitleDownloaded and returns that
     * call's result, so code that holds only a VideoPlayerActivityV5 reference can reach the
     * method.
     */
    public static Unit onSubtitleDownloaded(VideoPlayerActivityV5 activity, boolean isMaster, Subtitle sub, String mimeType) {
        return activity.onSubtitleDownloaded(isMaster, sub, mimeType);
    }

    /**
     * Works like startWithAlbums, with three differences: the id of the album at index is stored in
     * favoriteAlbumId instead of albumIndex, isCollected takes isFavorite, and fromList is set to true. It is the only
     * launcher that sets either isCollected or fromList to anything but false, and it does not
     * assign albumIndex.
     */
    public static void startFromList(@Nullable Context context, @Nullable ArrayList albums, int index, boolean isFavorite) {
        Intent intent;
        if (context != null) {
            intent = new Intent(context, VideoPlayerActivityV5.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            return;
        }
        resetPlaybackStatics();
        playlist.clear();
        playlist.addAll(albums);
        currentAlbum = (Album) playlist.get(index);
        favoriteAlbumId = currentAlbum.getId();
        fromSheet = false;
        isCollected = isFavorite;
        fromList = true;
        context.startActivity(intent);
    }

    /**
     * Tracks the click first, then calls markPendingResume before openBuyPage, so whatever
     * markPendingResume records is already in place when the buy page is opened.
     */
    private void onOpenVipClick(View v) {
        Utility.preventRepeatClick(v);
        markPendingResume();
        openBuyPage("");
    }

    private void onRequireLoginClick(View v) {
        Utility.preventRepeatClick(v);
        // Passes false to requireLogin and changes no other state here.
        requireLogin(false);
    }

    /**
     * Toggles according to the current visibility of overlayView. When hiding, it also removes
     * any pending hideControlsRunnable from mainHandler, so a hide queued earlier cannot fire
     * later, for example right after the controls are shown again.
     */
    private void onControlsToggleClick(View v) {
        Utility.preventRepeatClick(v);
        if (overlayView.getVisibility() == View.VISIBLE) {
            hideControlsRunnable.run();
            mainHandler.removeCallbacks(hideControlsRunnable);
        } else {
            showControls();
        }
    }

    /**
     * Calls the same startPlaybackSetup that networkCheckHandler uses when playback has not
     * recovered, so a manual retry and the automatic one take one path.
     */
    private void onRetryClick(View v) {
        Utility.preventRepeatClick(v);
        startPlaybackSetup();
    }

    /**
     * Does the same as onOpenVipClick: it tracks the click, calls markPendingResume, then calls
     * openBuyPage with the same argument.
     */
    private void onBuyVipClick(View v) {
        Utility.preventRepeatClick(v);
        markPendingResume();
        openBuyPage("");
    }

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
    /*
     * Registered under this ARouter path, so the screen can be opened by route as well as through the
     * static starters.
     */
    /**
     * Static launch state is shared by every instance and outlives any single launch. startWithVideos and
     * resetPlaybackStatics write it before startActivity, and onEpisodesLoaded reads targetVideoId
     * to choose the first episode.
     */
    @Autowired(name = "videoId")
    public static int targetVideoId;
    /**
     * Start offset in seconds; loadVideo multiplies it by 1000 for seekTo, so 12.5 seeks to 12500
     * ms, and any value above zero takes priority over the stored play report.
     */
    @Autowired(name = "start_at")
    public static float pendingStartTime;
    public static boolean autoPlayEnabled = false;
    public ImageView backImage;
    public View unlockTipView;
    /**
     * When true, the play button drives the remote device instead of the local view, and
     * toggleAudioLock refuses with a "quit" toast.
     */
    public boolean exitRequested;
    public DlnaDevicesDialog dlnaDevicesDialog;
    public ImageView shareImage;
    public ImageView downloadImage;
    /**
     * Paused by switchToPortrait when it is playing, so it does not keep running after the layout
     * changes.
     */
    public AdPlayerController adPlayerController;
    public boolean isPrepared;
    /**
     * Pause flag kept apart from isRereadPaused and isWordCardPaused, which track pauses caused by
     * reread and word cards.
     */
    public boolean isPaused;
    public CountDownTimer hideTimer2;
    /**
     * autoHideTimer and hintHideTimer are separate timers, so cancelling one does not stop the
     * other.
     *
     * Set by startHideControlsTimer and cancelled through cancelAutoHideTimer before it is
     * replaced.
     */
    public CountDownTimer autoHideTimer;
    public LinearLayout episodeLayout;
    public LinearLayout controlLayout;
    public boolean isLandscape;
    public LinearLayout speedLayout;
    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread.
     *
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by setErrorCount and post-incremented by nextErrorCount.
     */
    public int errorCount = 0;
    public boolean isBuffering = false;
    public boolean isAdShowing = false;
    public boolean isDownloading = false;
    public boolean isVipUser = false;
    public boolean isTrialEnded = false;
    public boolean playConfirmed = false;
    public boolean hasStarted = false;
    /**
     * Holds the index that was playing before the last list click, copied from currentIndex just
     * before that field is overwritten.
     */
    public int previousIndex = 0;
    /**
     * Starts at -1, outside any valid list index.
     *
     * Starts at -1 (none); resumePlayback shows the pending card instead of resuming only when
     * hasPendingCard is set and this index is 0.
     */
    public int pendingCardIndex = -1;
    public boolean isSwitching = false;
    public boolean isDownloadable = false;
    public int pendingEpisodeIndex = -1;
    /**
     * When false, isPlaybackLocked reports true and loadVideo skips resetHideTimer.
     *
     * When false, switchSubtitle keeps the existing bufferStart instead of recomputing it from the
     * seek bar.
     */
    public boolean directPlayable = true;
    /**
     * The flags from here down to isDlnaConnected all start false for a fresh activity.
     */
    public boolean isFirstPlay = true;

    // Static accessors let listeners and inner classes reach the activity's state.
    public static void updateCollectStatus(VideoPlayerActivityV5 param, boolean isCollected, String from, int selectAlbumId) {
        // Forwards all three arguments unchanged to updateCollectStatus.
        param.updateCollectStatus(isCollected, from, selectAlbumId);
    }

    private void onBackClick(View view) {
        // The repeat tap is blocked before exitPlayer runs, so it holds even if the screen
        // closes.
        Utility.preventRepeatClick(view);
        exitPlayer();
    }

    /**
     * Opens the player with an explicit video list starting at index i, and returns without doing
     * anything when the context is null.
     */
    public static void startWithVideos(Context activity,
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
        currentAlbum = null;
        sVideoList.clear();
        sVideoList.addAll(videos);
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
     * Returns smallPlayStatusImage, the view callers treat as the play button.
     */
    public static ImageView getPlayButton(VideoPlayerActivityV5 param) {
        return param.smallPlayStatusImage;
    }

    public static void trackCloseClick(VideoPlayerActivityV5 param, String type) {
        param.trackCloseClick(type);
    }

    public static void handleAction(final VideoPlayerActivityV5 activityRef, final String action, final ActionCallback callback) {
        // Hands the action and its callback to playAudio on the given activity.
        activityRef.playAudio(action, callback);
    }

    private void onMoreClick(View view) {
        Utility.preventRepeatClick(view);
        showMoreDialog(this);
    }

    public static int setErrorCount(VideoPlayerActivityV5 activity, int i) {
        // Overwrites the counter and returns the new value.
        activity.errorCount = i;
        return i;
    }

    public static int getPendingIndex() {
        return pendingIndex;
    }

    public static RelativeLayout getControlLayer(VideoPlayerActivityV5 activity) {
        return activity.bottomControlLayout;
    }

    public static void showMessage(VideoPlayerActivityV5 activity, String albumId) {
        activity.openBuyPage(albumId);
    }

    // Long press on the lock icon unlocks the player controls.
    private boolean onUnlockLongClick(View view) {
        // Returns true to consume the long press only while locked. When unlocked it returns
        // false, so the long press is passed on.
        boolean locked = this.isLocked;
        if (locked) {
            this.isLocked = !locked;
            lockContainer.setVisibility(View.GONE);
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
        (param.isVerticalLayout() ? param.smallMoreLayout : param.moreLayout).performClick();
    }

    private void onLockClick(View view) {
        Utility.preventRepeatClick(view);
        // Acts only when unlocked, so repeated clicks while locked do nothing. Unlocking happens
        // through the long press instead.
        if (!isLocked) {
            isLocked = true;
            lockContainer.setVisibility(View.VISIBLE);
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

    public static boolean isCollectionDisabled() {
        // Reports the flag that startWithVideos sets to true.
        return isCollectionDisabled;
    }

    public static TextView getCurrentDeviceVerticalView(VideoPlayerActivityV5 param) {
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
        episodePanel.setVisibility(View.GONE);
    }

    public static void onPlayStateChanged(VideoPlayerActivityV5 activity, Boolean isPlaying) {
        if (isPlaying) activity.resumeVideo(); else activity.pauseVideo();
    }

    public static TextView getCurrentDeviceView(VideoPlayerActivityV5 activity) {
        return activity.currentDeviceView;
    }

    public static void seekToPosition(VideoPlayerActivityV5 activity, long trackId) {
        activity.getPlayer().seekTo(trackId);
    }

    public static void showVideoError(VideoPlayerActivityV5 activity, int i) {
        activity.showVideoError(i);
    }

    private void onSpeedDialogDismiss() {
        episodePanel.setVisibility(View.GONE);
    }

    public static void onAutoPlayChanged(VideoPlayerActivityV5 activity, Boolean enabled) {
        activity.onAutoPlayChanged(enabled);
    }

    public static boolean isBuffering(VideoPlayerActivityV5 activity) {
        return activity.isBuffering;
    }

    public static void setVideoSource(VideoPlayerActivityV5 activity, VideoSource videoSource) {
        activity.switchVideoSource(videoSource);
    }

    public static boolean setSwitching(VideoPlayerActivityV5 activity, boolean switching) {
        activity.isSwitching = switching;
        return switching;
    }

    /**
     * Starts playback, or the VIP prompt, with the chosen subtitle URL, then seeks to a resume
     * position. The seek happens only while the network is available.
     */
    private void onPlayInfoLoaded(PlayInfo playInfo) {
        playOrPromptVip(selectSubtitleUrl(playInfo), currentVideo.getName(), currentVideo.getId());
        if (Utility.isNetworkConnected()) {
            Float lastPlayTime = playInfo.getLast_play_at();
            // Reads the preference for remembering the global playback speed. It decides the
            // second resume branch below.
            boolean rememberGlobalSpeed = Preferences.getInstance(AppContext.getContext()).isSpeedRemembered();
            // Resume from a saved position, then from the play record, else from the start.
            if (hasSavedPosition && bufferStart > 0L) {
                // Converts milliseconds to seconds. For example, 90500 ms becomes 90.5 s.
                lastPlayTime = bufferStart / 1000.0F;
            } else if (pendingStartTime > 0) {
                lastPlayTime = pendingStartTime;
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

    public static boolean dismissOverlays(VideoPlayerActivityV5 activity) {
        // Returns whatever dismissOverlays reports.
        return activity.dismissOverlays();
    }

    public static boolean setBuffering(VideoPlayerActivityV5 activity, boolean buffering) {
        activity.isBuffering = buffering;
        return buffering;
    }

    public static String setCurrentSentence(VideoPlayerActivityV5 param, String key) {
        // Writes currentSentence and returns the same key.
        param.currentSentence = key;
        return key;
    }

    public static void applySubtitle(VideoPlayerActivityV5 param, boolean flag) {
        param.setSubtitle(flag);
    }

    private void onCastClick(View view) {
        showDlnaDialog();
    }

    public static long getSavedPosition(VideoPlayerActivityV5 activity) {
        // Returns the saved position in milliseconds.
        return activity.bufferStart;
    }

    public static boolean isDirectPlayable(VideoPlayerActivityV5 activity) {
        return activity.directPlayable;
    }

    public static void hideLoading(VideoPlayerActivityV5 activity) {
        activity.hideLoading();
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
                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()), getOrientationName(), null);
    }

    public static long setSavedPosition(VideoPlayerActivityV5 activity, long position) {
        activity.bufferStart = position;
        return position;
    }

    public static boolean setDirectPlayable(VideoPlayerActivityV5 param, boolean playable) {
        param.directPlayable = playable;
        return playable;
    }

    public static void reportSpeed(VideoPlayerActivityV5 param, int speedIndex, float speed, String url) {
        param.setPlaybackSpeed(speedIndex, speed, url);
    }

    public static ImageView getPlayStatusImage(VideoPlayerActivityV5 activity) {
        return activity.playStatusImage;
    }

    private void onCastIconClick(View view) {
        showDlnaDialog();
    }

    public static int nextErrorCount(VideoPlayerActivityV5 param) {
        // Post-increment returns the value before the increase. For example, an errorCount of 2
        // returns 2 and leaves the field at 3.
        return param.errorCount++;
    }

    public static void cancelPendingMessages(VideoPlayerActivityV5 activity) {
        activity.cancelPendingMessages();
    }

    public static String getOrientationLabel(VideoPlayerActivityV5 activity) {
        // Returns the result of getOrientationLabel.
        return activity.getOrientationLabel();
    }

    public static View getLoadingView(VideoPlayerActivityV5 activity) {
        return activity.loadingView;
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
                "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()), getOrientationName(), null);
    }

    public static long findNextPosition(VideoPlayerActivityV5 activity, List list, long position) {
        return activity.findNextSubtitleStart(list, position);
    }

    public static void handleAutoRuleResult(VideoPlayerActivityV5 param, Video video) {
        param.loadVideo(video);
    }

    public static View getHiddenPanel(VideoPlayerActivityV5 activity) {
        return activity.hiddenPanel;
    }

    public static boolean isDownloadable(VideoPlayerActivityV5 activity) {
        return activity.isDownloadable;
    }

    private void onDlnaExitClick(View view) {
        stopDlna(true);
    }

    public static long findPreviousPosition(VideoPlayerActivityV5 activity, List list, long position) {
        return activity.findPreviousSubtitleStart(list, position);
    }

    public static boolean isCasting(VideoPlayerActivityV5 activity) {
        return activity.isCasting;
    }

    public static PlayerMoreDialog getMoreDialog(VideoPlayerActivityV5 activity) {
        return activity.moreDialog;
    }

    public static void onPlayComplete(VideoPlayerActivityV5 activity) {
        // Forwards to switchToLandscape.
        activity.switchToLandscape();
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

    public static void onCastStopped(VideoPlayerActivityV5 activity) {
        activity.restoreLocalPlayback(false);
    }

    public static PlayerMoreDialog setMoreDialog(VideoPlayerActivityV5 activity, PlayerMoreDialog dialog) {
        activity.moreDialog = dialog;
        return dialog;
    }

    public static boolean setPreloaded(VideoPlayerActivityV5 activity, boolean preloaded) {
        activity.isCardTriggered = preloaded;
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
        albumId = 0;
        targetVideoId = 0;
        pendingStartTime = 0.0F;
    }

    public static void startProgressTimer(VideoPlayerActivityV5 activity) {
        activity.resetHideTimer();
    }

    public static boolean setCasting(VideoPlayerActivityV5 activity, boolean casting) {
        // Writes isCasting, which isCasting(...) then reports.
        activity.isCasting = casting;
        return casting;
    }

    public static int getPendingEpisodeIndex(VideoPlayerActivityV5 activity) {
        return activity.pendingEpisodeIndex;
    }

    public static void markPendingResume(VideoPlayerActivityV5 activity) {
        activity.markPendingResume();
    }

    private void onContinueDialogDismiss(DialogInterface dialog) {
        // Resumes only when the dialog closed without the continue button having set
        // playConfirmed.
        if (!playConfirmed) {
            resumePlayback();
        }
    }

    public static void handlePlayError(VideoPlayerActivityV5 activity, ErrorInfo errorInfo) {
        activity.trackPlayerError(errorInfo);
    }

    public static void setCollectionIcon(VideoPlayerActivityV5 activity, boolean flag) {
        // Forwards the flag to setCollectionIcon.
        activity.setCollectionIcon(flag);
    }

    public static boolean hasBilingualSubtitle(VideoPlayerActivityV5 param) {
        return param.hasBilingualSubtitle;
    }

    public static void onRetry(VideoPlayerActivityV5 activity) {
        activity.retryPlay();
    }

    // Plays the VIP warning sound once unless the user is VIP or on a free trial.
    private void playVipWarning() {
        if (!isVipUser && !isFreeTrialActive) {
            SoundPlayer.play(com.lorvevia.ergedd.R.raw.open_vip_warn);
            // Set only on the path where the sound actually played.
            hasShownVipPrompt = true;
        }
    }

    public static boolean isAdShowing(VideoPlayerActivityV5 activity) {
        return activity.isAdShowing;
    }

    public static void releasePlayer(VideoPlayerActivityV5 activity) {
        activity.releasePlayer();
    }

    public static int getPlaybackSpeedMode(VideoPlayerActivityV5 activity) {
        // Returns defaultSubtitleMode.
        return activity.defaultSubtitleMode;
    }

    public static boolean setSubtitleLoaded(VideoPlayerActivityV5 activity, boolean loaded) {
        activity.isSubtitleLoaded = loaded;
        return loaded;
    }

    private Unit onDownloadStateChanged(Video video, List list) {
        // Uses reference equality, so it refreshes only when the exact same Video object is
        // current and a download is in progress. It always returns null.
        if (video == currentVideo && isDownloading) {
            videoAdapter.notifyDataSetChanged();
        }
        return null;
    }

    public static HashMap getParamsMap(VideoPlayerActivityV5 activity) {
        return activity.cacheMap;
    }

    public static TextView getTotalTimeView(VideoPlayerActivityV5 activity) {
        return activity.totalTimeText;
    }

    public static void playVideo(VideoPlayerActivityV5 activity, boolean flag) {
        activity.playVideo(flag);
    }

    public static boolean isPrepared(VideoPlayerActivityV5 activity) {
        return activity.isPrepared;
    }

    // Fills both adapters and selects the target video, or the last played one.
    private void onEpisodesLoaded(List list) {
        // Clears and refills the adapter's own list instead of replacing it, so the adapter keeps
        // the same list object.
        videoAdapter.getItems().clear();
        videoAdapter.getItems().addAll(list);
        videoAdapter.notifyDataSetChanged();
        PlayerEpisodesAdapter adapter = episodesAdapter;
        // The episodes adapter may not exist yet, and in that case only the main adapter is
        // filled.
        if (adapter != null) {
            adapter.items.clear();
            episodesAdapter.items.addAll(list);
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
                    if (hasLastVideo(currentAlbum.getId(), id)) {
                        currentIndex = index;
                        break;
                    }
                }
            }
        }
        // Scrolls to currentIndex, which keeps its earlier value when nothing matched.
        scrollToPreviousEpisode();
    }

    public static Video resolveVideo(VideoPlayerActivityV5 activity, Video video) {
        // Returns the video found by queryVideoFromDb.
        return activity.queryVideoFromDb(video);
    }

    public static TextView getDurationTextView(VideoPlayerActivityV5 activity) {
        return activity.durationText;
    }

    public static void handleRetry(VideoPlayerActivityV5 param) {
        // Forwards to hideWordCard.
        param.hideWordCard();
    }

    public static int getSelectedSpeedIndex(VideoPlayerActivityV5 activity) {
        // Returns selectedSpeedIndex.
        return activity.selectedSpeedIndex;
    }

    private void postEpisodesLoaded(List list) {
        VideoPlayerActivityV5 activity = this;
        // Wraps the list in a TaskEvent posted on the default EventBus. The TaskEvent subscriber
        // runs the lambda, which calls onEpisodesLoaded with the same list.
        EventBus.getDefault().post(new TaskEvent(() -> activity.onEpisodesLoaded(list)));
    }

    public static void onPlayerReset(VideoPlayerActivityV5 activity) {
        activity.resetPlayer();
    }

    public static void seekTo(VideoPlayerActivityV5 activity, long track) {
        // Forwards the position to highlightSubtitleAt.
        activity.highlightSubtitleAt(track);
    }

    public static void setTipVisible(VideoPlayerActivityV5 activity, boolean tipVisible) {
        // Forwards the flag to setWordCardEnabled.
        activity.setWordCardEnabled(tipVisible);
    }

    public static int setSelectedSpeedIndex(VideoPlayerActivityV5 activity, int index) {
        activity.selectedSpeedIndex = index;
        return index;
    }

    // Loads a downloaded subtitle into the player, or shows the message when asked to.
    private Unit onSubtitleDownloaded(boolean showMessage, Subtitle subtitle, String message) {
        // When the local-path check passes, the subtitle is added to the player. Otherwise only a
        // message may be shown.
        if (FileUtils.isFileExists(subtitle.getLocalPath())) {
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
            getPlayer().addSubtitle("" + subtitle.getId(), subtitle.getName(), subtitle.getLocalPath(), videoId, albumId, overlay);
            // The subtitle's id is the key both when adding it and when selecting it, so the track
            // just added becomes the active one.
            getPlayer().selectSubtitle("" + subtitle.getId());
        } else if (!TextUtils.isEmpty(message) && showMessage) {
            ToastUtil.show(message);
        }
        return null;
    }

    public static void refreshPlayState(VideoPlayerActivityV5 activity) {
        // Forwards to refreshPlayButton.
        activity.refreshPlayButton();
    }

    public static boolean isTrialEnded(VideoPlayerActivityV5 activity) {
        return activity.isTrialEnded;
    }

    public static void onMuteChanged(VideoPlayerActivityV5 activity, Boolean muted) {
        activity.onEventMainThread(new MuteEvent(muted));
    }

    public static Album getAlbum(VideoPlayerActivityV5 activity) {
        // Returns the album from getCurrentAlbum.
        return activity.getCurrentAlbum();
    }

    // The accessors below serve the callbacks in the same way as the ones above.
    public static String getTrackSource(VideoPlayerActivityV5 a) { return a.getOrientationName(); }
    public static AliVideoView getActiveVideoView(VideoPlayerActivityV5 a) { return a.getPlayer(); }
    public static AliVideoView getPlayer(VideoPlayerActivityV5 a) { return a.getPlayer(); }
    public static AliVideoView getVideoView(VideoPlayerActivityV5 a) { return a.videoView; }
    public static View getSmallPrecisionWarnText(VideoPlayerActivityV5 a) { return a.smallPrecisionWarnText; }
    public static View getPrecisionWarnText(VideoPlayerActivityV5 a) { return a.precisionWarnText; }
    public static int getCastProgress(VideoPlayerActivityV5 a) { return a.castProgress; }
    public static void setCastProgress(VideoPlayerActivityV5 a, int progress) { a.castProgress = progress; }
    public static void setCastPosition(VideoPlayerActivityV5 a, long position) { a.currentPosition = position; }
    public static ImageView getCollectImageView(VideoPlayerActivityV5 a) { return a.moreCollectionIcon; }
    public static ImageView getCollectionIcon(VideoPlayerActivityV5 a) { return a.moreCollectionIcon; }
    public static ImageView getRereadButton(VideoPlayerActivityV5 a) { return a.moreRereadIcon; }
    public static View getSubtitleMorePanel(VideoPlayerActivityV5 a) { return a.subtitleMoreLayout; }
    public static View getSentenceLayout(VideoPlayerActivityV5 a) { return a.wordCardPanel; }
    public static View getCollectView(VideoPlayerActivityV5 a) { return a.collectionSwitch; }
    public static View getActiveCollectionIcon(VideoPlayerActivityV5 a) { return a.isVerticalLayout() ? a.verticalCollectionIcon : a.collectionSwitch; }
    public static void updateVerticalCollectState(VideoPlayerActivityV5 a, boolean collected) { a.verticalCollectionIcon.setSelected(collected); }
    public static void setCollectedFlag(VideoPlayerActivityV5 a, boolean collected) { isCollected = collected; }
    public static boolean isVideoCollected(VideoPlayerActivityV5 a) { return isCollected; }
    public static void setCollected(VideoPlayerActivityV5 a, boolean collected) { a.toggleCollection(collected ? 1 : 0); }
    public static String getCurrentVideoUrl(VideoPlayerActivityV5 a) { return a.currentBitrate; }
    public static DlnaDevicesDialog getDlnaDialog(VideoPlayerActivityV5 a) { return a.dlnaDialog; }
    public static boolean isAbLoopActive(VideoPlayerActivityV5 a) { return a.isAbLoopActive; }
    public static long getLineRereadEnd(VideoPlayerActivityV5 a) { return a.lineRereadEnd; }
    public static long getLineRereadStart(VideoPlayerActivityV5 a) { return a.lineRereadStart; }
    public static VerticalPlayerFunctionView getFunctionView(VideoPlayerActivityV5 a) { return a.functionView; }
    public static PlaybackController getPlaybackController(VideoPlayerActivityV5 a) { return a.playTimeCounter; }
    public static View getPopupMask(VideoPlayerActivityV5 a) { return a.popupBackground; }
    public static MarkSeekBar getProgressBar(VideoPlayerActivityV5 a) { return a.progressBar; }
    public static MarkSeekBar getSecondaryProgressBar(VideoPlayerActivityV5 a) { return a.smallSeekBar; }
    public static MarkSeekBar getSmallSeekBar(VideoPlayerActivityV5 a) { return a.smallSeekBar; }
    public static int getRequestAttempts(VideoPlayerActivityV5 a) { return errorRetryCount; }
    public static int nextRetryIndex(VideoPlayerActivityV5 a) { return errorRetryCount++; }
    public static void setRequesting(VideoPlayerActivityV5 a, boolean requesting) { a.isPlayRequested = requesting; }
    public static View getRootLayout(VideoPlayerActivityV5 a) { return a.rootLayout; }
    public static ImageView getScaleIcon(VideoPlayerActivityV5 a) { return a.scaleIcon; }
    public static View getVerticalHeaderView(VideoPlayerActivityV5 a) { return a.verticalOperationLayout; }
    public static View getVerticalEpisodesView(VideoPlayerActivityV5 a) { return a.episodesList; }
    public static View getVerticalBottomView(VideoPlayerActivityV5 a) { return a.verticalBottomControl; }
    public static ImageView getSmallPlayButton(VideoPlayerActivityV5 a) { return a.playButtonSmall; }
    public static ImageView getSmallPlayBackground(VideoPlayerActivityV5 a) { return a.smallPlayStatusImage; }
    public static ImageView getVerticalPlayButton(VideoPlayerActivityV5 a) { return a.smallPlayStatusImage; }
    public static TextView getSmallTimeText(VideoPlayerActivityV5 a) { return a.smallCurrentTimeText; }
    public static TextView getTimeText(VideoPlayerActivityV5 a) { return a.currentTimeText; }
    public static View getSmallTryWatchLayout(VideoPlayerActivityV5 a) { return a.smallTryWatchLayout; }
    public static View getTryWatchLayout(VideoPlayerActivityV5 a) { return a.tryWatchLayout; }
    public static View getSmallWordCardView(VideoPlayerActivityV5 a) { return a.verticalWordCardPanel; }
    public static View getWordCardView(VideoPlayerActivityV5 a) { return a.wordCardPanel; }
    public static int getSourceIndex(VideoPlayerActivityV5 a) { return a.selectedSubtitleIndex; }
    public static SubtitleController getSubtitleController(VideoPlayerActivityV5 a) { return a.subtitleController; }
    public static Context getVipContext(VideoPlayerActivityV5 a) { return a.mActivity; }
    public static Context getVipCountContext(VideoPlayerActivityV5 a) { return a.mActivity; }
    public static Context getTrialContext(VideoPlayerActivityV5 a) { return a.mActivity; }
    public static Context getTrialCountContext(VideoPlayerActivityV5 a) { return a.mActivity; }
    public static VideoPlayerAdapter getVideoPlayerAdapter(VideoPlayerActivityV5 a) { return a.videoAdapter; }
    public static View getVipContainer(VideoPlayerActivityV5 a) { return a.vipView; }
    public static View getVipEntryLayout(VideoPlayerActivityV5 a) { return a.vipBackLayout; }
    public static View getVipLayout(VideoPlayerActivityV5 a) { return a.vipLayout; }
    public static void hideVipBanner(VideoPlayerActivityV5 a) { a.smallVipView.setVisibility(View.GONE); }
    public static WordDialog getWordDialog(VideoPlayerActivityV5 a) { return a.wordDialog; }
    public static void handleDlnaClick(VideoPlayerActivityV5 a) { a.handleDlnaClick(); }
    // The upright bars: shown for 5 s as on play (showVerticalControls and its timer), faded by hideControls.
    public static boolean isControllerShown(VideoPlayerActivityV5 a) { return a.controlsVisible; }
    public static void showController(VideoPlayerActivityV5 a) { a.showVerticalControlsBriefly(); }
    public static void hideController(VideoPlayerActivityV5 a) { a.hideControls(); }
    public static void enterFullScreen(VideoPlayerActivityV5 a) { a.switchToLandscape(); }
    public static boolean isBackgroundPlay(VideoPlayerActivityV5 a) { return a.isBackgroundPlay; }
    public static boolean isCastStopped(VideoPlayerActivityV5 a) { return a.isCastPaused; }
    public static void setCastStopped(VideoPlayerActivityV5 a, boolean stopped) { a.isCastPaused = stopped; }
    public static boolean isSwitchingDevice(VideoPlayerActivityV5 a) { return a.isDlnaConnecting; }
    public static void setSwitchingDevice(VideoPlayerActivityV5 a, boolean switching) { a.isDlnaConnecting = switching; }
    public static boolean isAutoPlayPending(VideoPlayerActivityV5 a) { return a.isAutoPlayPending; }
    public static void setAutoPlayPending(VideoPlayerActivityV5 a, boolean pending) { a.isAutoPlayPending = pending; }
    public static boolean isResumePending(VideoPlayerActivityV5 a) { return a.hasSavedPosition; }
    public static void setResumePending(VideoPlayerActivityV5 a, boolean pending) { a.hasSavedPosition = pending; }
    public static boolean isSeeking(VideoPlayerActivityV5 a) { return a.isSeeking; }
    public static void setSeekingState(VideoPlayerActivityV5 a, boolean seeking) { a.isSeeking = seeking; }
    public static boolean isInReread(VideoPlayerActivityV5 a) { return a.isRereading; }
    public static void setInReread(VideoPlayerActivityV5 a, boolean rereading) { a.isRereading = rereading; }
    public static void setSentenceLooping(VideoPlayerActivityV5 a, boolean looping) { a.isRereading = looping; }
    public static boolean isLineListDragging(VideoPlayerActivityV5 a) { return a.isDragging; }
    public static void onLineListIdle(VideoPlayerActivityV5 a) { a.isDragging = false; }
    public static boolean isLineRereadMode(VideoPlayerActivityV5 a) { return a.isLineLooping; }
    public static void setLineReread(VideoPlayerActivityV5 a, boolean reread) { a.isLineLooping = reread; }
    public static boolean isLoopReread(VideoPlayerActivityV5 a) { return a.isLoop; }
    public static boolean isLoopPlaying(VideoPlayerActivityV5 a) { return a.playMode == 1; }
    public static void setLooping(VideoPlayerActivityV5 a, boolean looping) { a.isLoop = looping; }
    public static boolean isVerticalLayout(VideoPlayerActivityV5 a) { return a.isVerticalLayout(); }
    public static void cancelReread(VideoPlayerActivityV5 a) { a.onCaptionRepeatClick(); }
    public static void stopReread(VideoPlayerActivityV5 a) { a.onCaptionRepeatClick(); }
    public static void hideSentenceView(VideoPlayerActivityV5 a) { a.onCaptionRepeatClick(); }
    public static void startReread(VideoPlayerActivityV5 a) { a.isAbLoopActive = true; }
    public static void setRereadStart(VideoPlayerActivityV5 a, long start) { a.lineRereadStart = start; }
    public static void setRereadDuration(VideoPlayerActivityV5 a, long duration) { a.lineRereadEnd = a.lineRereadStart + duration; }
    public static void castSeekTo(VideoPlayerActivityV5 a, long seconds) { a.seekCastPosition(seconds); }
    public static void castVideo(VideoPlayerActivityV5 a, Video video) { a.playOnCast(a.currentBitrate, true); }
    public static boolean checkDlnaExit(VideoPlayerActivityV5 a, String message) { return a.showCastingTip(message); }
    public static void findSentenceAt(VideoPlayerActivityV5 a, long position, SubtitleCallback callback) { a.loadSubtitle(position, callback); }
    public static void openFeedback(VideoPlayerActivityV5 a, String message) { a.reportVideo(message); }
    public static void queryWord(VideoPlayerActivityV5 a, String word) { a.lookUpWord(word); }
    public static void reloadSubtitle(VideoPlayerActivityV5 a) { a.selectSubtitle(); }
    public static void resumeFullPlayer(VideoPlayerActivityV5 a) { a.resumeVideo(); }
    public static void resumeSmallPlayer(VideoPlayerActivityV5 a) { a.smallVideoView.resume(); }
    public static void resumeLocalPlayback(VideoPlayerActivityV5 a) { a.restoreLocalPlayback(true); }
    public static void stopLocalPlayback(VideoPlayerActivityV5 a) { a.getPlayer().pause(); }
    public static void scrollToLine(VideoPlayerActivityV5 a, int index) { a.smoothScrollToEpisode(index); }
    public static void setAdPlaying(VideoPlayerActivityV5 a, boolean playing) { a.isAdPlaying = playing; }
    public static void setAudioOnly(VideoPlayerActivityV5 a, Boolean audioOnly) {
        if (audioOnly) a.toggleAudioLock(); else a.unlockBackgroundPlay();
    }
    public static void setControlsVisible(VideoPlayerActivityV5 a, boolean visible) { a.overlayView.setVisibility(visible ? View.VISIBLE : View.GONE); }
    public static void setLoopPlay(VideoPlayerActivityV5 a, Boolean loop) { a.setPlayMode(loop ? 1 : 0); }
    public static void setProgressVisible(VideoPlayerActivityV5 a, boolean visible) { a.updateLoading(visible); }
    public static void setRetryCount(VideoPlayerActivityV5 a, int count) { a.retryCount = count; }
    public static void setSleepTimer(VideoPlayerActivityV5 a, int index) { PlaybackTimerManager.getInstance().setTimer(index); }
    public static void setSubtitleFlag(VideoPlayerActivityV5 a, boolean shown) { a.isSubtitleShown = shown; }
    public static boolean shouldSkipWordAudio(VideoPlayerActivityV5 a) { return a.wordCardSkipped; }
    public static void showCastPanel(VideoPlayerActivityV5 a) { (a.isVerticalLayout() ? a.dlnaContainerVertical : a.horizontalDlnaPanel).setVisibility(View.VISIBLE); }
    public static void refreshCastState(VideoPlayerActivityV5 a) { showCastPanel(a); }
    public static void updateCastViews(VideoPlayerActivityV5 a) { a.dlnaLayout.setEnabled(false); }
    public static void updateCastUi(VideoPlayerActivityV5 a, boolean stopped) { a.hideFunctionPanel(); }
    public static void onShareClick(VideoPlayerActivityV5 a) {
        String[] targets = {a.getString(R.string.player_share_wechat), a.getString(R.string.player_share_moments), a.getString(R.string.player_share_copy)};
        new android.app.AlertDialog.Builder(a).setItems(targets, (d, which) -> {
            if (which == 2) a.copyShareLink(); else a.shareVideo(which == 1);
        }).show();
    }
    public static void updatePlayState(VideoPlayerActivityV5 a) { a.getPlayer().start(); }
    public static void callFinishWordCard(VideoPlayerActivityV5 a) {
        (a.isVerticalLayout() ? a.verticalWordCardPanel : a.wordCardPanel).setVisibility(View.GONE);
        a.stopPlayer();
        a.isWordCardShowing = false;
        a.showNextWordCard();
    }
    public static void onVerticalControlsTimeout(VideoPlayerActivityV5 a) { a.hideControls(); }
    public static void onCastComplete(VideoPlayerActivityV5 a) { a.resetPlayback(); }
    public static void onDlnaStart(VideoPlayerActivityV5 a) { a.playTimeCounter.start(); }
    public static void onVideoStarted(VideoPlayerActivityV5 a) { a.playTimeCounter.start(); }
    public static void onFirstFrame(VideoPlayerActivityV5 a) { a.isFirstFrameRendered = true; }
    public static void onLoopRestart(VideoPlayerActivityV5 a) { a.repeatCurrentVideo(); }
    public static void onPlaybackFinished(VideoPlayerActivityV5 a) { a.resetPlayback(); }
    public static void onPlayerReady(VideoPlayerActivityV5 a) { a.isPrepared = true; }
    public static void onPlayerStarted(VideoPlayerActivityV5 a) { a.saveAlbumProgress(); }
    public static void onRefresh(VideoPlayerActivityV5 a) { a.updateLoading(false); }
    public static void onVideoLoaded(VideoPlayerActivityV5 a) { a.isLoadingState = false; }
    public static void onSubtitleFileLoaded(VideoPlayerActivityV5 a, String content, String name) { a.loadSubtitleFile(content, name); }
    public static void onSubtitleLoadFailed(VideoPlayerActivityV5 a) { a.refreshAlbumList(); }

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
    /*
     * Registered under an ARouter path, so other screens can open this activity by route instead of by
     * class. Nearly every visual step chooses between the vertical layout (small player, vertical
     * widgets) and the full layout by calling isVerticalLayout.
     */
    public static int launchMode = 0;
    public static boolean launchFlag = false;
    public TextView wordText;
    public View floatingPanel;
    public TextView translationText;
    public TextView verticalWordText;
    public CommonTextView commonTitleText;
    public TextView verticalTranslationText;
    public View maskView;
    public View subtitleCoverLayout;
    public LinearLayout contentLayout;
    public View subtitleCoverBar;
    public ImageView subtitleSwitchButton;
    public String pageSource;
    public TextView verticalDurationText;
    public CardView guideCard;
    public Subtitle subtitle;
    /**
     * Last reported playback position in milliseconds, written by updateProgress; playOnCast
     * divides it by 1000 to get the cast start second.
     */
    public long currentPosition;
    public LinearLayout menuLayout;
    public RecyclerView videoRecyclerView;
    public ProgressBar verticalLoadingProgress;
    public TextView hintText;
    public ImageView backButton;
    public TextView messageText;
    public RelativeLayout speedMenu;
    public LinearLayout verticalControlLayout;
    public RelativeLayout lineMenu;
    public TextView albumNameText;
    public RelativeLayout modeMenu;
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
    public boolean guideShown = false;
    public boolean isDragging = false;
    /**
     * -1 means no line has been chosen yet.
     */
    public int selectedLineIndex = -1;
    /**
     * The value 1 is one of the conditions for showing the subtitle cover in bilingual double-line
     * mode.
     *
     * 1 hides subtitles while refinement is on, 2 and 3 are the single-language and bilingual
     * modes tested in shouldShowSubtitle; turnOffRefinement resets it to 1.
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
        return activity.verticalWordCardPanel;
    }

    public static void callSelectPosition(VideoPlayerActivityV5 activity, int position) {
        activity.lineAdapter.setSelectedPosition(position);
    }

    public static MarkSeekBar getVerticalSeekBar(VideoPlayerActivityV5 activity) {
        return activity.smallSeekBar;
    }

    public static boolean setWordCardDismissed(VideoPlayerActivityV5 activity, boolean dismissed) {
        activity.wordCardDismissed = dismissed;
        return dismissed;
    }

    public static void callStopAudioPlayer(VideoPlayerActivityV5 activity) {
        activity.stopPlayer();
    }

    public static void callOnSubtitleSelected(VideoPlayerActivityV5 activity, String name) {
        activity.switchSubtitle(name);
    }

    public static void callUpdateCastState(VideoPlayerActivityV5 activity) {
        refreshCastState(activity);
    }

    public static boolean shouldSkipNextWordAudio(VideoPlayerActivityV5 activity) {
        return activity.skipNextWordAudio;
    }

    public static View getWordCard(VideoPlayerActivityV5 activity) {
        return activity.wordCardPanel;
    }

    public static boolean areControlsVisible(VideoPlayerActivityV5 activity) {
        return activity.controlsVisible;
    }

    public static void callHideMenus(VideoPlayerActivityV5 activity) {
        activity.hideBars();
    }

    public static boolean setSkipNextWordAudio(VideoPlayerActivityV5 activity, boolean skip) {
        activity.skipNextWordAudio = skip;
        return skip;
    }

    public static void callStartControlTimer(VideoPlayerActivityV5 activity) {
        activity.showVerticalControlsBriefly();
    }

    public static View getFloatingPanel(VideoPlayerActivityV5 activity) {
        return activity.floatingPanel;
    }

    public static int getPlayMode(VideoPlayerActivityV5 activity) {
        return activity.playMode;
    }

    /**
     * Forwards to onDownloadStateChanged and returns its result unchanged, typed as Unit.
     */
    public static Unit callOnEpisodesLoaded(VideoPlayerActivityV5 activity, Video video, List list) {
        return activity.onDownloadStateChanged(video, list);
    }

    public static void callRefreshControls(VideoPlayerActivityV5 activity) {
        activity.updateSubtitleButton();
    }

    public static void callPlayWordAudio(VideoPlayerActivityV5 activity, String url, boolean repeated, boolean autoFinish) {
        activity.playWordAudio(url, repeated, autoFinish);
    }

    public static void callShowTip(VideoPlayerActivityV5 activity, String tip) {
        ToastUtil.show(tip);
    }

    public static void callDismissPanels(VideoPlayerActivityV5 activity) {
        activity.dismissOverlays();
    }

    public static PlayerEpisodesAdapter getEpisodesAdapter(VideoPlayerActivityV5 activity) {
        return activity.episodesAdapter;
    }

    public static boolean setDragging(VideoPlayerActivityV5 activity, boolean dragging) {
        activity.isDragging = dragging;
        return dragging;
    }

    public static MarkSeekBar getSeekBar(VideoPlayerActivityV5 activity) {
        return activity.progressBar;
    }

    public static void callRefreshPlayerState(VideoPlayerActivityV5 activity) {
        activity.refreshPlayButton();
    }

    public static void callPlayNext(VideoPlayerActivityV5 activity) {
        activity.playVideo(true);
    }

    public static void callPlayOnCast(VideoPlayerActivityV5 activity, String url, boolean flag) {
        activity.playOnCast(url, flag);
    }

    public static void callLoadSubtitleAt(VideoPlayerActivityV5 activity, long position, SubtitleCallback callback) {
        activity.loadSubtitle(position, callback);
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
     * Plays a single audio URL on aliPlayer and reports its end through callback. Normal
     * completion, a player error, an exception while setting up, and an empty URL all call
     * onFinish, so callers can treat every outcome as the end of playback. A null callback is
     * allowed in every path.
     */
    public final void playAudio(String url, ActionCallback callback) {
        if (!TextUtils.isEmpty(url)) {
            try {
                DisplayHelper.keepScreenOn();
                // The player is given the proxy cache server's URL for the source, not the
                // original URL, so repeated plays of the same word can go through that cache.
                String proxyUrl = ProxyCacheServerUtils.INSTANCE.getCacheServer().getProxyUrl(url);
                UrlSource source = new UrlSource();
                source.setUri(proxyUrl);
                aliPlayer.setDataSource(source);
                aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        ActionCallback finishCallback = callback;
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
                aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {}
                });
                aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo info) {
                        ActionCallback finishCallback = callback;
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
                aliPlayer.prepare();
            } catch (Exception e) {
                stopPlayer();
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
            subtitleSwitchButton.setVisibility(View.VISIBLE);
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
        cancelVerticalControlsTimer();
        controlsVisible = false;
        if (smallVideoView != null) {
            smallVideoView.setSubtitleBottom(0);
        }
        LinearLayout bottom = this.bottomControls;
        AnimUtil.fadeOut(bottom, 500, createHideAnimatorListener(bottom));
        RelativeLayout top = topBar2;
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
                                VideoPlayerActivityV5.this.resumeVideo();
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
     * if dlnaExitDialog is non-null afterwards. When not casting, it returns false and changes
     * nothing.
     */
    public final boolean showCastDialogIfCasting(String url) {
        boolean shown;
        if (isCasting) {
            PlayerDialog dialog = dlnaExitDialog;
            if (dialog == null) {
                showDlnaDialog(url);
            } else {
                dialog.setUrl(url);
            }
            PlayerDialog currentDialog = dlnaExitDialog;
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
                || doubleLine && subtitleMode == 1 && hasBilingualSubtitle && hasSubtitleCover && !"\u65e0\u5b57\u5e55".equals(currentSentence)) {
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
    public final void startPlaybackSetup() {
        resetPlayer();
        layoutManager = episodeListLayoutManager;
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
        // Past the album's free views a non-VIP user gets the VIP warning and the buy page instead.
        if (currentAlbum != null && currentIndex >= currentAlbum.getFree_view_count() && !User.isVip()) {
            playVipWarning();
            openBuyPage("trial");
            return;
        }
        // currentVideo was already set from currentIndex above; it is fetched again here only if
        // it is still null.
        if (currentVideo == null) {
            currentVideo = getVideoAt(currentIndex);
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.show("\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u3002");
            hideLoading();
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
        ImageView button = this.verticalLoopIcon;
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
    public final void handleDlnaClick() {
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
                stopCasting();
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
            LogUtil.log("VideoPlayerActivityV5", "pause.click");
            pauseVideo();
            if (currentVideo != null) {
                int id = currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "playbutton", "pause", "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()));
            }
        } else {
            LogUtil.log("VideoPlayerActivityV5", "play.click");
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
            smallCurrentTimeText.setText(positionLabel);
            highlightSubtitleAt(position);
        } else {
            durationText.setText(durationLabel);
            currentTimeText.setText(positionLabel);
        }
        if (!isSeeking) {
            if (isVerticalLayout()) {
                smallSeekBar.setProgress(percent);
            } else {
                progressBar.setProgress(percent);
            }
        }
    }

    /*
     * Wires the video player screen's taps, long presses and seek-bar drags to the activity's player
     * actions. initClickListeners registers the player listeners first, then attaches handlers to the
     * root layout, lock mask, control, episode and album panels, favourite, cache and more buttons,
     * and both progress bars. The portrait set of handlers is attached only when isVerticalLayout() is
     * true. Most tap handlers pass the view to Utility.preventRepeatClick and then call one activity
     * method, so the behaviour lives in those methods. The more button opens a settings popup whose
     * callbacks route back into the same methods, and its mask blocks root-layout taps until the popup
     * is dismissed.
     */
    /*
     * Registered with ARouter under the /home/video path, so the screen can be opened by that path
     * rather than by class.
     */
    /**
     * Static, so the selection indexes, the album and the auto-play, completed and live flags are
     * shared by every instance of the activity and outlive any one of them.
     */
    public static int selectedIndex;
    public static int lastIndex;
    public static boolean isAutoPlaying = false;
    public static boolean isLiveMode = false;
    public ImageView portraitPlayIcon;
    public LinearLayout bottomControlsLayout;
    /**
     * Some of these view references are null-checked before use (cacheButton, albumInfoLayout,
     * rootLayout, hiddenPanel), while others such as smallSeekBar and fullscreenMask are used as
     * if always bound.
     */
    public View cacheButton;
    public TextView openContentButton;
    public TextView recommendedContent;
    public LinearLayout extraLayout;
    public ImageView horizontalNextLineIcon;
    public LinearLayout episodesLayout;
    public CountDownTimer countDownTimer;
    public CountDownTimer tipCountDownTimer;
    public LinearLayout episodeEntryLayout;
    public RelativeLayout titleBar;
    public RelativeLayout controlBar;
    /**
     * Final and created with the activity; mainHandler is bound to the main looper, so anything
     * posted through it runs on the UI thread.
     *
     * Final helper whose reset is called just before playback restarts in resumePlayback.
     */
    public final PlaybackController playActionHandler = new PlaybackController();
    /**
     * Starts at 0 before any state change.
     */
    public int playState = 0;
    public boolean isStarted = false;
    public boolean isFinished = false;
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
            Utility.preventRepeatClick(v);
            // 检查遮罩是否可见
            if ((backgroundMaskView != null && backgroundMaskView.getVisibility() == View.VISIBLE) || (popupBackground != null && popupBackground.getVisibility() == View.VISIBLE)) {
                return;
            }
            // While buffering, a tap calls retryPlay instead of showing or hiding the control panel.
            if(!isBuffering){
                onControlsToggleClick(rootLayout);
            }else{
                retryPlay();
            }
        });
        
        lockContainer.setOnClickListener(v -> {
            onLockMaskClick(v);
        });

        // The pause, portrait play, small seek bar, background-play, orientation, episode entry,
        // repeat and favourite-image handlers are attached only in the vertical layout. In any
        // other layout these views get no listener from here.
        if(isVerticalLayout()){
            controlsLayout.setOnClickListener(v -> {
                onControlsToggleClick(v);
            });
            // 暂停按钮
            smallPlayStatusImage.setOnClickListener(v -> {
                Utility.preventRepeatClick(v);
                // smallPlayStatusImage and playButtonSmall both call togglePlayPause, so the two buttons
                // behave the same.
                togglePlayPause();
            });
            
            // 竖屏模式下底部播放按钮
            playButtonSmall.setOnClickListener(v -> {
                Utility.preventRepeatClick(v);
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
                    isSeeking = true;
                    mLastProgress = seekBar.getProgress();
                    cancelPendingMessages();
                    cancelVerticalControlsTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Clears the in-drag state and cancels auto-hide before any seek is issued.
                    isSeeking = false;
                    isCardTriggered = false;
                    cancelVerticalControlsTimer();
                    if (isPrepared) {
                        if (smallVideoView.getDuration() > 0) {
                            // The small bar is treated as a 0 to 100 percentage: a duration of
                            // 120000 with progress 25 seeks to 120000 * 25 / 100 = 30000. Nothing
                            // is sought while the duration is still 0 or less.
                            int seek = (int) (smallVideoView.getDuration() * seekBar.getProgress() * 1.0f / 100);
                            smallVideoView.seekTo(seek);
                        }
                    }
                    if(isCasting && currentVideo != null){
                        // In full screen the target comes from the video's own duration with the
                        // same percentage: duration 300 and progress 40 give 120. A target at or
                        // past the duration ends playback through onPlaybackEnded instead of
                        // seeking, so a drag to 100 never seeks to the very end.
                        errorCount = (int) (currentVideo.getDuration()*smallSeekBar.getProgress()/(100* 1.0f));
                        LogUtil.log("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:" + errorCount);
                        int maxProgress = (int) currentVideo.getDuration();
                        if (errorCount >= maxProgress) {
                            resetPlayback();

                        } else {
                            seekCastPosition(errorCount);
                        }
                    }

                    if (currentVideo == null) {
                        return;
                    }
                    // The label is forward when the drag ended past its start and back otherwise,
                    // including when the progress did not change.
                    String behavior = "back";
                    if (mLastProgress < seekBar.getProgress()) {
                        behavior = "forward";
                    }
                    Album album = getCurrentAlbum();
                    // Reports the drag with the video and album ids and their encoded names.
                    TrackSdk.onEvent("function_video", "bardrag", behavior, "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
                }
            });
            smallBackPlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.preventRepeatClick(v);
                    toggleAudioLock();
                }
            });
            smallBackLayout.setOnClickListener((v) -> {onBackClick(v);});

            collectionSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCollectClick();
                }
            });

            verticalLoopIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.preventRepeatClick(v);
                    // Flips between two modes: a current mode of 1 becomes 0, and any other value
                    // becomes 1.
                    int mode = playMode==1?0:1;
                    setPlayMode(mode);
                }
            });

            // Does not call Utility.preventRepeatClick itself and only toggles the episode panel.
            episodeEntryLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    episodePanel.setVisibility(episodePanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            // repeatLayout and nextLayout both call startPlaybackSetup, so they act the same.
            repeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.preventRepeatClick(v);
                    startPlaybackSetup();
                }
            });
            // verticalCollectionIcon and collectionLayout both call toggleFavorite.
            verticalCollectionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.preventRepeatClick(v);
                    onCollectClick();
                }
            });
        }

        backLayout.setOnClickListener((v) -> {
            onBackAction();
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                startPlaybackSetup();
            }
        });
        playStatusImage.setOnClickListener((v) -> {
            handleDlnaClick();
        });

        // Picking an episode hides the episode panel and clears the current playback state before
        // onLineItemClick receives the list, its layout manager and the picked position.
        videoAdapter.setOnClickListener(new MoreClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                Utility.preventRepeatClick(v);
                episodePanel.setVisibility(View.GONE);
                reportPlayDuration();
                onListItemClick(videoAdapter, layoutManager, position, v);
            }
        });

        // 控制面板长按和点击监听器
        View.OnLongClickListener lockMessage = v -> {
            return onUnlockLongClick(v);
        };
        // One long-click handler is shared by overlayView and rightPanel. Returning
        // unlockScreen's result tells Android whether the long press was consumed, while a short
        // tap on rightPanel calls lockScreen instead.
        overlayView.setOnLongClickListener(lockMessage);
        rightPanel.setOnLongClickListener(lockMessage);
        rightPanel.setOnClickListener((v) -> {
            onLockClick(v);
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
                isSeeking = true;
                mLastProgress = seekBar.getProgress();
                position = seekBar.getProgress();
                cancelPendingMessages();
                // Unlike the small bar, this drag cancels the auto-hide timer when it starts and
                // does not call onSpeedChanged.
                cancelAutoHideTimer();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeeking = false;
                isCardTriggered = false;
                // The panel is toggled once the drag ends, before any seek.
                onControlsToggleClick(rootLayout);
                if (isPrepared) {
                    if (getPlayer().getDuration() > 0) {
                        // Here the bar's own maximum is the divisor: a duration of 60000 with
                        // progress 50 of max 100 seeks to 30000. The duration is cast to int
                        // before multiplying, so any fraction is dropped first.
                        int seek = (int) ((int) getPlayer().getDuration() * seekBar.getProgress() * 1.0f / seekBar.getMax());
                        getPlayer().seekTo(seek);
                    }
                }
                if(isCasting && currentVideo != null){
                    // The full-screen path divides by 100, not by getMax(), so it treats the bar
                    // as having a maximum of 100. Duration 200 with progress 75 gives 150, which
                    // is below 200 and so is passed to seekToPosition.
                    errorCount = (int) (currentVideo.getDuration()*progressBar.getProgress()/(100* 1.0f));
                    int maxProgress = (int) currentVideo.getDuration();
                    LogUtil.log("VideoPlayerActivityV5", "TrackingTouch----->mCurProgress:" + errorCount);
                    if (errorCount >= maxProgress) {
                        resetPlayback();
                    } else {
                        seekCastPosition(errorCount);
                    }
                }

                if (currentVideo == null) {
                    return;
                }
                String behavior = "back";
                if (mLastProgress < seekBar.getProgress()) {
                    behavior = "forward";
                }
                Album album = getCurrentAlbum();
                TrackSdk.onEvent("function_video", "bardrag", behavior, "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
        });


        hintView.setOnClickListener(v -> {
            dismissGuide();
        });

        // 选集按钮点击监听器
        episodesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // retryPlay runs first, then the episode panel is shown. If the panel is already
                // visible, only retryPlay takes effect.
                retryPlay();
                if (episodePanel.getVisibility() == View.GONE) {
                    episodePanel.setVisibility(View.VISIBLE);
                }
            }
        });

        albumListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // Toggles the panel and hides the episode panel, closing what the episodes button
                // opens.
                onControlsToggleClick(rootLayout);
                if (episodePanel.getVisibility() == View.VISIBLE) {
                    episodePanel.setVisibility(View.GONE);
                }
            }
        });


        // 背景播放切换布局点击监听器
        backPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // backPlayView does the same as smallBackPlayView: both call toggleAudioLock.
                toggleAudioLock();
            }
        });

        titleText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utility.preventRepeatClick(v);
                // The long press counts as consumed only when unlockBackgroundPlay returns true.
                return unlockBackgroundPlay();
            }
        });



        topBar.setOnClickListener(v -> {
            Utility.preventRepeatClick(v);
        });

        // 更多按钮点击监听器
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                // The settings click is reported with the current play URL before the popup is
                // built.
                TrackSdk.onEvent("function_video", "player.settig.click", null, null, null, getOrientationLabel(), "");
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
                // drag and speed settings, the inverse of isCollectionDisabled(), the sources and the
                // subtitle default.
                adPlayerController = new AdPlayerController(mActivity, currentVideo != null ? currentVideo.getId() : 0, selectedSpeedIndex, isAutoPlaying, defaultSubtitleMode, !isCollectionDisabled(), sources, defaultOpen);
                // Each popup callback forwards to one activity method, so choices made in the
                // popup take effect only through these calls.
                adPlayerController.setOnPlayMoreListener(new PlayMoreListener() {
                    @Override
                    public void onAutoPlayEnabled() {
                        isAutoPlaying = true;
                    }

                    @Override
                    public void onAutoPlayDisabled() {
                        isAutoPlaying = false;
                    }

                    @Override
                    public void onSpeedSelected(TripeSpeed speed, int position) {
                        // The speed's list position, value and name are all passed to reportSpeed.
                        setPlaybackSpeed(position, speed.getValue(), speed.getName());
                    }

                    @Override
                    public void onSubtitleSelected(Subtitle subtitle) {

                    }

                    @Override
                    public void onSourceSelected(VideoSource videoSource) {
                        switchVideoSource(videoSource);
                    }

                    @Override
                    public void onVipStateChanged(Boolean state) {
                        refreshVipState();
                    }

                    @Override
                    public void onLiveFlagChanged(Boolean state) {
                        isLiveMode = state;
                    }

                    @Override
                    public void onPlayModeSelected(int mode) {
                        setPlayMode(mode);
                    }

                    @Override
                    public void onOtherSelected() {
                        reportVideo("其它");
                    }

                    @Override
                    public void onSettingClick() {
                        setFullScreenBar();
                    }

                    @Override
                    public void onVipFlagChanged(Boolean state) {
                        refreshVipState();
                    }

                    @Override
                    public void onTipVisibilityChanged(Boolean state) {
                        setWordCardEnabled(state);
                    }
                });
                adPlayerController.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissal toggles the panel back and hides the more mask, which lets
                        // root-layout taps through again.
                        onControlsToggleClick(rootLayout);
                        popupBackground.setVisibility(View.GONE);
                    }
                });
                // Shown only when not already showing. retryPlay runs first and the mask goes up
                // after show. Any exception from these steps is printed and does not propagate out
                // of the click handler.
                if ((adPlayerController != null && !adPlayerController.isShowing())) {
                    try {
                        retryPlay();
                        adPlayerController.show();
                        popupBackground.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


        bottomControlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                onCollectClick();
            }
        });
        collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                onCollectClick();
            }
        });
        cacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                getPlayer().setCacheEnable(true);
            }
        });

        extraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                openBuyPage("");
            }
        });

        horizontalBeforeLineIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCasting){
                    // Full-screen line jumps start from getSavedPosition, other modes from the
                    // player's live position. resolveStartPosition picks the target time from the
                    // subtitles.
                    long tmp = bufferStart;
                    long seekTime = findPreviousSubtitleStart(collectionSentences, tmp);
                    // The video duration is multiplied by 1000 to match the scale of seekTime, and
                    // a target below 0 or beyond that scaled duration is ignored. With no current
                    // video the bound is 0, so only a target of exactly 0 passes.
                    float duration = currentVideo != null ? currentVideo.getDuration()*1000.0f : 0;
                    if (seekTime < 0 || seekTime > duration) {
                        return;
                    }
                    // seekTime is divided by 1000 back to the duration's scale, truncating: 12500
                    // becomes 12.
                    seekCastPosition(seekTime / 1000);
                }else {
                    long tmp = getPlayer().getPosition();
                    long seekTime = findPreviousSubtitleStart(collectionSentences, tmp);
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
                if(isCasting){
                    long tmp = bufferStart;
                    long seekTime = findNextSubtitleStart(collectionSentences, tmp);
                    float duration = currentVideo != null ? currentVideo.getDuration()*1000.0f : 0;
                    if (seekTime < 0 || seekTime > duration) {
                        return;
                    }
                    // One is added after the truncating division, so 12500 becomes 12 + 1 = 13,
                    // landing after 12.5 rather than before it.
                    seekCastPosition((seekTime / 1000) + 1);
                }else {
                    long tmp = getPlayer().getPosition();
                    long seekTime = findNextSubtitleStart(collectionSentences, tmp);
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

    /*
     * Drives a video player screen that plays an album's videos in a vertical small view or a
     * landscape full view, and can hand playback to a remote device through LetsViewManager. Playback
     * moves forward through resetPlayback. In precision learning it repeats the current video with the
     * next subtitle mode. Otherwise it calls playVideo, which picks an adjacent video, checks the rest
     * and play-time limits, and loads it. Album, video list, index and connection state sit in static
     * fields, so they outlive any one instance. Subtitles flow from loadSubtitles to setSubtitle and
     * the download helper. Play time builds up in playTimeCounter and is sent by reportPlayDuration.
     */
    /*
     * Registered with ARouter under this path, so other screens can open the player by route instead
     * of by class.
     */
    /**
     * Static, so a value set by whoever opens the screen is visible here; loadAlbum fetches from
     * the API only when this is above zero.
     *
     * Static, so the value outlives one activity instance and is shared with any other code that
     * reads VideoPlayerActivityV5.albumId.
     */
    @Autowired(name = "albumId")
    public static int albumId;
    public TextView quitDlnaVerticalView;
    public LinearLayout toolLayout;
    public PlayerDialog dlnaExitDialog;
    public boolean isAudioLocked;
    public ImageView coverImage;
    public TextView switchDeviceView;
    public boolean applySubtitleOnLoad = true;
    /**
     * When set, reportPlayDuration uses previousIndex + 1 as list_pos instead of currentIndex + 1;
     * both are cleared after a report.
     */
    public boolean usePreviousIndex = false;

    /**
     * Sets up the remote-play manager and its views. dlnaLayout is not looked up here, so it must
     * already be bound before this runs, or the listener call fails.
     */
    public final void initDlnaViews() {
        // Any exception from the manager is swallowed, so the view binding below still runs when
        // remote play is unavailable.
        try {
            LetsViewManager.init();
            LetsViewManager.getInstance(AppContext.getContext());
        } catch (Exception e) {
        }
        // Builds the stop dialog up front with an empty message so later handlers have an instance
        // to use.
        showDlnaDialog("");
        // The vertical controls exist only in the vertical layout; the horizontal bar below is
        // bound in both layouts.
        if (isVerticalLayout()) {
            dlnaContainerVertical = (LinearLayout) findViewById(R.id.ll_dlna_container_vertical);
            currentDeviceVerticalView = (TextView) findViewById(R.id.tv_cur_device_vertical);
            switchDeviceVerticalView = (TextView) findViewById(R.id.tv_switch_device_vertical);
            switchDeviceVerticalView.setOnClickListener(view -> onCastIconClick(view));
            quitDlnaVerticalView = (TextView) findViewById(R.id.tv_quit_dlna_vertical);
            quitDlnaVerticalView.setOnClickListener(view -> onDlnaCancelIconClick(view));
        }
        horizontalDlnaPanel = (LinearLayout) findViewById(R.id.ll_dlna_container);
        currentDeviceView = (TextView) findViewById(R.id.tv_cur_device);
        switchDeviceView = (TextView) findViewById(R.id.tv_switch_device);
        quitDlnaView = (TextView) findViewById(R.id.tv_quit_dlna);
        OnSingleClickListener castClick = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                onCastClick(view);
            }
        };
        dlnaLayout.setOnClickListener(castClick);
        if (smallDlnaLayout != null) {
            smallDlnaLayout.setOnClickListener(castClick); // the upright cast button
        }
        switchDeviceView.setOnClickListener(view -> onCastClick(view));
        quitDlnaView.setOnClickListener(view -> onDlnaCancelClick(view));
    }

    /**
     * Appends the code in parentheses to the message, e.g. code -10005 gives "<message> (-10005)",
     * then leaves the player.
     */
    public final void showVideoError(int code) {
        ToastUtil.show(getString(R.string.video_error_hint_message) + " (" + code + ")");
        exitPlayer();
    }

    public final void updatePlaybackControls() {
        backPlayView.setVisibility(View.VISIBLE);
        // Bottom controls are hidden whenever isFlagEnabled is true or the static
        // collection-disabled flag is set; the other panels are always shown.
        if (isFlagEnabled() || isCollectionDisabled) {
            bottomControlsLayout.setVisibility(View.GONE);
        } else {
            bottomControlsLayout.setVisibility(View.VISIBLE);
        }
        dlnaLayout.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.VISIBLE);
        updateSubtitleButton();
    }

    /**
     * Remote mode is handled first and returns early, so the local views are never touched while
     * connected.
     */
    public void togglePlayPause() {
        Album album = getCurrentAlbum();
        if (exitRequested) {
            // Play state 2 from the manager leads to sendPlayToDevice; any other state stops
            // casting. The event label is "play" or "pause" to match.
            if (LetsViewManager.getInstance(AppContext.getContext()).getState() == 2) {
                playOnCast(null, true);
                // album is read before this check, but tracking is skipped entirely when no video
                // is set.
                if (currentVideo == null) {
                    return;
                }
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            } else {
                stopCasting();
                if (currentVideo == null) {
                    return;
                }
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
            return;
        }
        // Pausing also cancels the control timer and starting schedules the auto-play timer, so
        // the icon swap and the timers stay in step with the local view.
        if (smallVideoView.isPlaying()) {
            LogUtil.log("VideoPlayerActivityV5", "pause.click");
            cancelVerticalControlsTimer();
            smallVideoView.pause();
            playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusImage.setImageResource(R.drawable.player_play_vertical_background);
            if (currentVideo != null) {
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "pause",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
        } else {
            showVerticalControlsBriefly();
            LogUtil.log("VideoPlayerActivityV5", "play.click");
            smallVideoView.start();
            playButtonSmall.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusImage.setImageResource(R.drawable.player_pause_vertical_background);
            if (currentVideo != null) {
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "playbutton", "play",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()));
            }
        }
    }

    /**
     * Sends the watched time for the current video to tracking, then clears the counter for the
     * next video.
     */
    public final void reportPlayDuration() {
        try {
            // Stops the counter first, so the time read below does not keep growing between the
            // reads.
            if (playTimeCounter.isRunning()) {
                playTimeCounter.pause();
            }

            // A start within 500 ms of the played time is snapped to it. For example, played
            // 12,300 ms and start 12,000 ms differ by 300, so the start becomes 12,300 and both
            // report 12 s.
            if (Math.abs(playTimeCounter.getPlayedTime() - bufferStart) < 500L) {
                bufferStart = playTimeCounter.getPlayedTime();
            }

            int pos2 = (int) (playTimeCounter.getPlayedTime() / 1000L);
            int pos1 = (int) (bufferStart / 1000L);
            // Under one second played, this returns from inside the try. Nothing is reported, and
            // neither playTimeCounter nor the two flags at the end are reset.
            if (pos2 == 0) {
                return;
            }
            reportVideoPlayRecord(pos2, (int) (currentPosition / 1000L), currentVideo.getDuration()); // play_at: where it stopped

            Album album = getCurrentAlbum();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            String pageType = trackHelper.getPageType();
            String pageSource = trackHelper.getSource();

            if (currentVideo != null) {
                Map map = new HashMap();
                map.put("total_time", "" + currentVideo.getDuration());
                // The same map goes with both events: total duration plus a one-based list
                // position.
                map.put("list_pos", usePreviousIndex ?
                        ((previousIndex + 1) + "") : (currentIndex + 1) + "");
                // videoplaydur1 carries the start second pos1, and videoplaydur2 carries the
                // played second pos2.
                TrackSdk.onEvent("duration", "videoplaydur1",
                        "album_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "" + pos1,
                        map);

                TrackSdk.onEvent("duration", "videoplaydur2",
                        "album_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "" + pos2,
                        map);
                TrackSdk.onContentEvent(
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        pageType,
                        pageSource,
                        pos1,
                        "",
                        null
                );
                reportPlayTime(pos2);
            }
            playTimeCounter.reset();
        } catch (Exception e) {
        }
        usePreviousIndex = false;
        previousIndex = 0;
    }

    /**
     * Uses the static album id to choose between a network fetch and local initData. The fetch
     * callback runs later, not before this returns.
     */
    public final void loadAlbum() {
        if (albumId > 0) {
            Api.getInstance().getAlbum(albumId).enqueue(new BaseApiListener() {
                @Override
                public void onApiSuccess(Object data) {
                    onAlbumLoaded((Album) data);
                }

                public void onAlbumLoaded(Album album) {
                    // The fetched album is stored in the static field before initData, so code
                    // reached from initData sees it.
                    if (album != null) {
                        VideoPlayerActivityV5.currentAlbum = album;
                        initData();
                    } else {
                        // A successful response without an album and a failed request call
                        // showVideoError with different codes, -10002 and -10003.
                        VideoPlayerActivityV5.showVideoError(VideoPlayerActivityV5.this, -10002);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage e) {
                    VideoPlayerActivityV5.showVideoError(VideoPlayerActivityV5.this, -10003);
                }
            });
        } else {
            initData();
        }
    }

    /**
     * Local playback: playInfo is cleared, the video is marked downloadable, and caching is turned
     * off because the source is already a file.
     */
    public final void playLocalVideo(Video video) {
        playInfo = null;
        isDownloadable = true;
        // The local path is kept in currentBitrate and passed to applySubtitle as the source.
        currentBitrate = video.getLocalPath();
        if (isVerticalLayout()) {
            smallVideoView.setCacheEnable(false);
        }
        videoView.setCacheEnable(false);
        videoView.setSubBgUrl(video.getSubTitleBgUrl());

        applySubtitle(video.getName(), currentBitrate, false);
    }

    /**
     * Mode 1 switches to the "无字幕" subtitle and clears the landscape view. Modes 2 and 3 turn
     * subtitles on and switch to "英文" or "双语". Any other value keeps the first intro text and
     * switches nothing, but still shows the hint.
     */
    public final void selectSubtitleMode(int subtitleMode) {
        String subtitleIntro = getString(R.string.precision_learning_first);
        switch (subtitleMode) {
            case 1:
                subtitleIntro = getString(R.string.precision_learning_first);
                if (!isVerticalLayout()) {
                    videoView.clearSubtitle();
                }
                switchSubtitle("无字幕");
                break;
            case 2:
                subtitleIntro = getString(R.string.precision_learning_second);
                setSubtitle(true);
                switchSubtitle("英文");
                break;
            case 3:
                subtitleIntro = getString(R.string.precision_learning_third);
                setSubtitle(true);
                switchSubtitle("双语");
                break;
        }
        // The hint goes to smallPrecisionWarnText in the vertical layout and to currentTimeText in landscape;
        // startHintHideTimer is then armed.
        if (isVerticalLayout()) {
            smallPrecisionWarnText.setText(subtitleIntro);
            smallPrecisionWarnText.setVisibility(View.VISIBLE);
        } else {
            precisionWarnText.setText(subtitleIntro);
            precisionWarnText.setVisibility(View.VISIBLE);
        }
        startHintHideTimer();
    }

    /**
     * Audio lock needs local playback to be running; the fast-click guard and the showing flag
     * keep repeated taps from opening it twice.
     */
    public void toggleAudioLock() {
        if (Utility.isFastDoubleClick()) return;
        if (isAudioLocked) {
            return;
        }
        if (exitRequested) {
            ToastUtil.show(R.string.please_quit_dlna);
        } else {
            if (isVerticalLayout()) {
                // If the video is not playing, the flag stays false and a toast asks the user to
                // start it. The lock event is still tracked as long as a video is set.
                if (!smallVideoView.isPlaying()) {
                    isAudioLocked = false;
                    ToastUtil.show(R.string.please_let_video_play);
                } else {
                    isAudioLocked = true;
                    showBackgroundPlayMask();
                    if (functionView != null) {
                        // Only the vertical layout tells the function view about background play;
                        // landscape hides the word card instead.
                        functionView.setBackgroundPlayVideo(true);
                    }
                }
                if (currentVideo == null) {
                    return;
                }
                Album album = getCurrentAlbum();
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "toaudio", "lock",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        getOrientationName(),
                        null);
            } else {
                if (!videoView.isPlaying()) {
                    isAudioLocked = false;
                    ToastUtil.show(R.string.please_let_video_play);
                } else {
                    isAudioLocked = true;
                    hideWordCard();
                    showBackgroundPlayMask();
                }
                if (currentVideo == null) {
                    return;
                }
                Album album = getCurrentAlbum();
                int track_id = currentVideo.getId();
                TrackSdk.onEvent("function_video", "toaudio", "lock",
                        "video_" + track_id + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        getOrientationName(),
                        null);
            }
        }
    }

    /**
     * The field is set to null after cancel, so repeated calls and later null checks do nothing.
     */
    public final void cancelNextVideoTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * Skipped once the activity is destroyed. Otherwise each call replaces the stored dialog with
     * a new one carrying this message.
     */
    public final void showDlnaDialog(String msg) {
        if (Utility.isActivityDestroyed(mActivity))
            return;
        dlnaExitDialog = new PlayerDialog(mActivity, msg);
        dlnaExitDialog.setOkClickListener(v -> onDlnaExitClick(v));
    }

    /**
     * Moves to the previous or next video. forward picks the direction for findAdjacentVideo.
     */
    public final void playVideo(boolean forward) {
        onCaptionRepeatClick();
        // While connected to a device, and with playMode other than 1, the player exits instead of
        // advancing.
        if (playMode != 1 && dlnaConnected) {
            exitPlayer();
            return;
        }
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            functionView.dismissSubtitlePopup();
        }
        // Player and static playback state are reset before the next video is chosen, so a failed
        // pick still leaves them cleared.
        resetPlayer();
        resetPlaybackStatics();

        currentVideo = findAdjacentVideo(forward, true, true);
        // A missing or fake entry triggers a recursive retry that repeats all the resets above.
        // Starting from 0, five misses raise the count to 5, and the sixth miss shows -10005.
        if (null == currentVideo || currentVideo.isFakeData()) {
            // Retry a limited number of times when no playable video is found
            if (retryCount < 5) {
                retryCount++;
                playVideo(forward);
            } else {
                showVideoError(-10005);
            }
            return;
        }
        // The rest and play-time checks run after currentVideo has been updated. The rest screen
        // opens in mode 1 for rest time and mode 2 for used-up play time, and the video is not
        // loaded.
        if (Utility.isRestTimeEnabled(mActivity) && Utility.isInRestTime(mActivity)) {
            RestActivity.start(mActivity, 1);
            return;
        }
        if (Utility.isPlayTimeUp()) {
            RestActivity.start(mActivity, 2);
            return;
        }

        if (null != currentVideo) {
            loadVideo(currentVideo);
        } else {
            showVideoError(-10006);
        }
    }

    /**
     * The parent container is shown as well, since the progress bar alone would stay hidden inside
     * a hidden parent.
     */
    public final void showLoading() {
        if (isVerticalLayout()) {
            verticalLoadingProgress.setVisibility(View.VISIBLE);
            ((View) verticalLoadingProgress.getParent()).setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            ((View) loadingProgress.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a video is done. It clears the per-video flags, records creation and collection,
     * then repeats or advances.
     */
    public final void resetPlayback() {
        playCount = 0;
        isDownloadable = false;
        hasPendingSeek = false;
        isAutoPlayPending = false;
        trackPlayerCreate();
        addCollection();
        // In precision learning mode the same video is repeated with the next subtitle mode
        if (Preferences.getInstance(AppContext.getContext()).isPrecisionLearning() && defaultSubtitleMode < 3 && hasBilingualSubtitle) {
            defaultSubtitleMode++;
            repeatCurrentVideo();
        } else {
            defaultSubtitleMode = 1;
            playVideo(true);
        }
    }

    public final void cancelPendingMessages() {
        // Removes only messages with what code 0; posted runnables and other codes stay queued.
        networkCheckHandler.removeMessages(0);
    }

    /**
     * Normalises the stored mode. 0 and 1 are kept; 2 or any other value becomes 0 and is written
     * back, so the next read returns the same value.
     */
    public final void loadPlayMode() {
        playMode = Preferences.getInstance(mActivity).getVideoPlayMode();
        switch (playMode) {
            case 0:
            case 1:
                break;
            case 2:
                playMode = 0;
                Preferences.getInstance(mActivity).setVideoPlayMode(0);
                break;
            default:
                playMode = 0;
                Preferences.getInstance(mActivity).setVideoPlayMode(0);
                break;
        }
    }

    public final void playUrl(String bitrate, String video_link) {
        currentBitrate = bitrate;
        if (isVerticalLayout()) {
            // Caching needs both the instance flag and the global CacheUtil switch. Only the view
            // for the current layout is set before the URL is handed on.
            smallVideoView.setCacheEnable(isCacheEnabled && !CacheUtil.isCacheDisabled());
        } else {
            videoView.setCacheEnable(isCacheEnabled && !CacheUtil.isCacheDisabled());
        }
        loadSubtitleUrl(video_link, currentBitrate);
    }

    /**
     * Does nothing without a chosen subtitle. showToast false first clears the old subtitle from
     * the landscape view.
     */
    public final void setSubtitle(boolean showToast) {
        if (currentSubtitle == null)
            return;

        LogUtil.log("subtile", "setSubtitle " + currentSubtitle.getName() + " " + showToast);
        if (!showToast) {
            videoView.clearSubtitle();
        }

        // The preference is saved, and the download started, only when shouldShowSubtitle allows
        // it.
        if (!shouldShowSubtitle()) {
            return;
        }

        Preferences.getInstance(this).setSubtitleShow(true);

        // The download is asynchronous; the callback gets showToast so onSubtitleDownloaded can act on
        // the same choice.
        SubtitleDownloadUtil.INSTANCE.download(currentSubtitle, (subtitle, content) -> onSubtitleDownloaded(VideoPlayerActivityV5.this, showToast, (Subtitle) subtitle, (String) content));
    }

    /**
     * Hides the panel for the current layout, then stops the player and calls resetPlayback, which
     * repeats or advances.
     */
    public final void hideDlnaPanel() {
        isCardTriggered = false;
        if (isVerticalLayout()) {
            dlnaContainerVertical.setVisibility(View.GONE);
        } else {
            horizontalDlnaPanel.setVisibility(View.GONE);
        }
        stopPlayer();
        resetPlayback();
    }

    public final void cancelAutoHideTimer() {
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
            autoHideTimer = null;
        }
    }

    /**
     * Chooses currentSubtitle from the video's downloaded list, then loads it and refreshes the
     * controls.
     */
    public final void loadSubtitles() {
        isPausedByUser = true;
        List<Subtitle> subtitles = SubtitleDownloadUtil.INSTANCE.getSubtitles(currentVideo != null ? currentVideo.getId() : 0);
        // An empty or null list removes the active subtitle but continues with an empty list, so
        // currentSubtitle keeps whatever it held before.
        if (subtitles == null || subtitles.size() == 0) {
            subtitles = new ArrayList<>();
            removeSubtitle();
        }
        // Precision modes 2 and 3 pick the entry named exactly "英文" or "双语". If none matches,
        // currentSubtitle is left unchanged.
        if (Preferences.getInstance(AppContext.getContext()).isPrecisionLearning() && defaultSubtitleMode > 1 && defaultSubtitleMode <= 3) {
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                if (subtitle != null) {
                    String name = subtitle.getName();
                    if (defaultSubtitleMode == 2 && "英文".equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    } else if (defaultSubtitleMode == 3 && "双语".equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    }

                }
            }

        } else {
            // Otherwise the first non-null entry becomes the default only if nothing is chosen
            // yet, and an exact match on the preferred source name overrides it. For list [A, B]
            // with preferred B and none chosen, A is taken first and then replaced by B.
            String subtitleSource = findSourceName(playInfo != null ? playInfo.getSrt_sources() : null, Preferences.getInstance(this).getSubtitleLanguage());
            for (int i = 0; i < subtitles.size(); i++) {
                Subtitle subtitle = subtitles.get(i);
                if (subtitle != null) {
                    if (currentSubtitle == null) {
                        currentSubtitle = subtitle;
                    }
                    String name = subtitle.getName();
                    if (!TextUtils.isEmpty(subtitleSource) && subtitleSource.equals(name)) {
                        currentSubtitle = subtitles.get(i);
                        break;
                    }
                }
            }
        }
        // Applied with showToast false, so the old subtitle is cleared before the new one is set.
        if (applySubtitleOnLoad) {
            setSubtitle(false);
        }
        if (currentSubtitle != null) {
            loadSubtitle(currentSubtitle.getUrl());
        }
        selectSubtitle(); // the line list

        updateSubtitleButton();
    }

    /**
     * Plays at once on Wi-Fi. On another connection it plays directly when the video is cached or
     * confirmation is off, and otherwise asks for parent confirmation first. With no connection
     * nothing happens.
     */
    public final void playOrPromptVip(String bitrate, String video_url, final int position) {
        if (Utility.isWifiConnected(mActivity)) {
            playUrl(bitrate, video_url);
        } else if (NetworkUtil.isConnected(mActivity)) {
            // Looks up the videos table using position as the id; only a found, cached row counts
            // as local.
            Video dbVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(position);
            boolean isLocal = dbVideo != null && dbVideo.isCached();

            if (Preferences.getInstance(mActivity).isNonWifiConfirmEnabled() && !isLocal) {
                if (Utility.isActivityDestroyed(mActivity)) return;
                // Cleared before the dialog is shown; the confirm callback onContinuePlayClick gets
                // the same bitrate and URL.
                playConfirmed = false;
                new UnlockDialog(mActivity,
                        "请确认您是家长",
                        "非 WiFi 播放将产生流量费用！",
                        v -> onContinuePlayClick(bitrate, video_url, v),
                        di -> onContinueDialogDismiss(di),
                        new UnlockDialog.OnUnlockListener() {
                            @Override
                            public void onUnlock() {
                            }

                            @Override
                            public void onShow() {
                                TrackSdk.onEvent(
                                        "function_show",
                                        "calculator.show",
                                        null,
                                        null,
                                        "video_vip_player"
                                );
                            }
                        },
                        "video_vip_player",
                        false).show();
            } else {
                playUrl(bitrate, video_url);
            }
        }
    }

    /**
     * Each call restarts the 5-second hide countdown and hides the word card so it does not
     * overlap the controls.
     */
    public final void showControls() {
        overlayView.setVisibility(View.VISIBLE);
        videoView.setSubtitleBottom(Utility.dp2px(48)); // above the bottom bar
        mainHandler.removeCallbacks(hideControlsRunnable);
        mainHandler.postDelayed(hideControlsRunnable, 5000L);
        hideWordCard();
    }

    /**
     * Cancels verticalControlsTimer and drops the reference, so a later start creates a fresh timer.
     */
    public final void cancelVerticalControlsTimer() {
        if (verticalControlsTimer != null) {
            verticalControlsTimer.cancel();
            verticalControlsTimer = null;
        }
    }

    /*
     * Part of a video player screen that chooses a subtitle track for the current video, routes a
     * playback URI either to a separate playback start or to the in-screen player, fades in the
     * control bars, and checks the local database for an album's last played video. The methods share
     * the screen's fields: currentVideo and currentSentence drive subtitle choice, dlnaMode and
     * directPlayable choose the playback path, and controlsVisible keeps the fade-in from repeating.
     */
    public boolean dlnaMode = false;
    public LinearLayoutManager layoutManager2;

    /**
     * Loads subtitles for the current video's id, or for 0 when there is no video, and ignores
     * null entries and any entry with the fixed excluded name. If currentSentence is empty, the
     * first usable entry wins. Otherwise the entry whose name matches currentSentence wins, and if
     * none matches, the first usable entry is used. For example, with [excluded, A, B] and
     * currentSentence "C", the fallback is A at index 1.
     */
    public final void selectSubtitle() {
        int index = 0;
        String selectedSubtitle = "";
        String selectedName = "";
        List<Subtitle> subtitleList = (List<Subtitle>) SubtitleDownloadUtil.INSTANCE.getSubtitles(currentVideo != null ? currentVideo.getId() : 0);
        if (subtitleList != null && subtitleList.size() > 0) {
            // First usable subtitle, used when the previously chosen one is not in the list
            String fallbackUrl = "";
            String fallbackName = "";
            int fallbackIndex = 0;
            boolean found = false;
            for (int i = 0; i < subtitleList.size(); i++) {
                Subtitle subtitle = subtitleList.get(i);
                if (subtitle != null && !TextUtils.equals(subtitle.getName(), "\u4e2d\u6587")) {
                    if (TextUtils.isEmpty(currentSentence)) {
                        selectedSubtitle = subtitle.getUrl();
                        selectedName = subtitle.getName();
                        index = i;
                        found = true;
                        break;
                    }
                    // Only the first usable entry is kept as the fallback, because later passes
                    // find fallbackUrl already set.
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        fallbackUrl = subtitle.getUrl();
                        fallbackName = subtitle.getName();
                        fallbackIndex = i;
                    }
                    if (TextUtils.equals(currentSentence, subtitle.getName())) {
                        selectedSubtitle = subtitle.getUrl();
                        selectedName = subtitle.getName();
                        index = i;
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                selectedSubtitle = fallbackUrl;
                selectedName = fallbackName;
                index = fallbackIndex;
            }
        }
        // currentSentence is written only when the function view exists, so without the view the
        // earlier choice is kept.
        if (functionView != null) {
            currentSentence = selectedName;
            functionView.setSelectedSubtitleIndex(index);
        }
        // An empty URL comes from an empty list or a list with only excluded entries; that case
        // refreshes the album list instead of fetching a file.
        if (!TextUtils.isEmpty(selectedSubtitle)) {
            fetchSubtitleFile(selectedSubtitle, selectedName);
        } else {
            refreshAlbumList();
        }
    }

    /**
     * In DLNA mode, or when direct play is off, startPlayback is posted to the UI thread because
     * the caller may be on another thread, which the log records. Otherwise the path goes to
     * setVideoPath on the calling thread.
     */
    public final void playUri(String uri) {
        if (dlnaMode || !directPlayable) {
            LogUtil.log("VideoPlayerActivityV5", "play uri dlna, current thread: " + Thread.currentThread().getName());
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoPlayerActivityV5.callPlayOnCast(VideoPlayerActivityV5.this, uri, true);
                }
            });
            return;
        }
        setVideoPath(uri);
    }

    public final void showVerticalControls() {
        // The visibility flag turns repeat calls into no-ops, so a running fade is not restarted.
        if (!controlsVisible) {
            controlsVisible = true;
            topBar2.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
            smallVideoView.setSubtitleBottom(Utility.dp2px(40)); // above the bottom bar
            AnimUtil.fadeIn(bottomControls, 500);
            AnimUtil.fadeIn(topBar2, 500);
        }
    }

    /**
     * Queries AlbumExtra rows with the given id and returns true if any row's last video id equals
     * videoid. No rows, or any exception during the query, gives false.
     */
    public final boolean hasLastVideo(int albumid, int videoid) {
        try {
            List<AlbumExtra> list = LocalDatabaseHelper.getHelper().getAlbumExtraDao().queryBuilder()
                    .where().eq("id", albumid).query();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    AlbumExtra albumExtra = list.get(i);
                    if (albumExtra != null) {
                        if (videoid == albumExtra.getLast_video_id())
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public TextView videoTitleText;
    public LinearLayout topControlsLayout;
    public RelativeLayout emptyLayout;
    public HomeAlbumListAdapter albumListAdapter;
    public TextView progressTimeText;
    public CountDownTimer controlsHideTimer;
    public ImageView ivLockOverlay;
    public RelativeLayout topBarLayout;
    public boolean isFullscreen = false;
    public int selectedPosition = 0;
    public boolean isAbLoopEnabled = false;
    public boolean isControlsTimerRunning = false;
    public boolean isSwitchingVideo = false;

    public final void initPlayerListeners() {

        videoView.setOnSentenceMoreListener(new SentenceMoreListener() {
            @Override
            public void onMoreClick() {
                if (VideoPlayerActivityV5.getSentenceLayout(VideoPlayerActivityV5.this) == null
                        || VideoPlayerActivityV5.getSentenceLayout(VideoPlayerActivityV5.this).getVisibility() != View.VISIBLE) {
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).isPlaying()) {
                        pauseVideo();
                    }
                    if (VideoPlayerActivityV5.getSubtitleMorePanel(VideoPlayerActivityV5.this).getVisibility() == View.VISIBLE) {
                        VideoPlayerActivityV5.getSubtitleMorePanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                        VideoPlayerActivityV5.setSentenceLooping(VideoPlayerActivityV5.this, false);
                        VideoPlayerActivityV5.hideSentenceView(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.getSubtitleMorePanel(VideoPlayerActivityV5.this).setVisibility(View.VISIBLE);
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
                if (VideoPlayerActivityV5.isSeeking(VideoPlayerActivityV5.this)
                        && (percent > VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).getProgress() + 8
                        || percent == 100)) {
                    VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).setEnabled(true);
                    VideoPlayerActivityV5.setSeekingState(VideoPlayerActivityV5.this, false);
                }
            }

            @Override
            public void onFirstFrameRendered() {
                LogUtil.log("VideoPlayerActivityV5", "firstFrame");
                VideoPlayerActivityV5.onFirstFrame(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isAutoPlayPending(VideoPlayerActivityV5.this)) {
                    if (isAudioLocked) {
                        isAudioLocked = false;
                        toggleAudioLock();
                    } else {
                        isAudioLocked = true;
                        unlockBackgroundPlay();
                    }
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0
                            && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this)
                                .seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                        VideoPlayerActivityV5.setSavedPosition(VideoPlayerActivityV5.this, 0);
                    }
                    VideoPlayerActivityV5.setAutoPlayPending(VideoPlayerActivityV5.this, false);
                } else if (VideoPlayerActivityV5.isResumePending(VideoPlayerActivityV5.this)) {
                    if (VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this).getDuration() > 0
                            && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                        VideoPlayerActivityV5.getPlayer(VideoPlayerActivityV5.this)
                                .seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                        VideoPlayerActivityV5.setSavedPosition(VideoPlayerActivityV5.this, 0);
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
                    if (position >= VideoPlayerActivityV5.getLineRereadEnd(VideoPlayerActivityV5.this)
                            && VideoPlayerActivityV5.getLineRereadStart(VideoPlayerActivityV5.this) > 0
                            && VideoPlayerActivityV5.getLineRereadEnd(VideoPlayerActivityV5.this) > 0) {
                        pauseVideo();
                        VideoPlayerActivityV5.seekToPosition(VideoPlayerActivityV5.this,
                                VideoPlayerActivityV5.getLineRereadStart(VideoPlayerActivityV5.this));
                    }
                }
                updateProgress((int) position);
                VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
            }

            @Override
            public void onPrepared() {
                LogUtil.log("VideoPlayerActivityV5", "onPrepared");
                VideoPlayerActivityV5.markPendingResume(VideoPlayerActivityV5.this);
                if (currentVideo != null) {
                    Preferences.getInstance(AppContext.getContext()).setLastPlayVideoId(currentVideo.getId());
                    EventBus.getDefault().post(new ProgressEvent(currentVideo.getId()));
                }
                VideoPlayerActivityV5.setProgressVisible(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.onPlayerReady(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.onVideoLoaded(VideoPlayerActivityV5.this);
                VideoPlayerActivityV5.onVideoStarted(VideoPlayerActivityV5.this);

                VideoPlayerActivityV5.getProgressBar(VideoPlayerActivityV5.this).setMax(100);
                // 归因数据统计
                AttributionSdk.getAttributionManger().trackOnce("play_callback");
                VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                VideoPlayerActivityV5.cancelPendingMessages(VideoPlayerActivityV5.this);
                if (User.isVip()) {
                    Preferences.getInstance(VideoPlayerActivityV5.getVipContext(VideoPlayerActivityV5.this))
                            .incrementVipVideoPlayCount();
                    long count = Preferences.getInstance(VideoPlayerActivityV5.getVipCountContext(VideoPlayerActivityV5.this))
                            .getVipVideoPlayCount();
                    if (count == ConfigUtils.INSTANCE.getInt("", -1)) {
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
                                if (album != null) {
                                    album.saveDb();
                                }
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
                    if (VideoPlayerActivityV5.isSeeking(VideoPlayerActivityV5.this)
                            && (percent > VideoPlayerActivityV5.getSecondaryProgressBar(VideoPlayerActivityV5.this).getProgress() + 8
                            || percent == 100)) {
                        VideoPlayerActivityV5.getSmallSeekBar(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.getPlayButton(VideoPlayerActivityV5.this).setEnabled(true);
                        VideoPlayerActivityV5.setSeekingState(VideoPlayerActivityV5.this, false);
                    }
                }

                @Override
                public void onFirstFrameRendered() {
                    LogUtil.log("VideoPlayerActivityV5", "firstFrame");
                    VideoPlayerActivityV5.onFirstFrame(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.setSwitching(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.isAutoPlayPending(VideoPlayerActivityV5.this)) {
                        if (isAudioLocked) {
                            isAudioLocked = false;
                            toggleAudioLock();
                        } else {
                            isAudioLocked = true;
                            unlockBackgroundPlay();
                        }
                        if (smallVideoView.getDuration() > 0
                                && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                            smallVideoView.seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                            VideoPlayerActivityV5.setSavedPosition(VideoPlayerActivityV5.this, 0);
                        }
                        VideoPlayerActivityV5.setAutoPlayPending(VideoPlayerActivityV5.this, false);
                    } else if (VideoPlayerActivityV5.isResumePending(VideoPlayerActivityV5.this)) {
                        if (smallVideoView.getDuration() > 0
                                && VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this) > 0) {
                            smallVideoView.seekTo(VideoPlayerActivityV5.getSavedPosition(VideoPlayerActivityV5.this));
                            VideoPlayerActivityV5.setSavedPosition(VideoPlayerActivityV5.this, 0);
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
                        Preferences.getInstance(AppContext.getContext()).setLastPlayVideoId(currentVideo.getId());
                        EventBus.getDefault().post(new ProgressEvent(currentVideo.getId()));
                    }
                    VideoPlayerActivityV5.setProgressVisible(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.setBuffering(VideoPlayerActivityV5.this, false);
                    VideoPlayerActivityV5.onPlayerReady(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.onVideoLoaded(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.onDlnaStart(VideoPlayerActivityV5.this);
                    VideoPlayerActivityV5.getSecondaryProgressBar(VideoPlayerActivityV5.this).setMax(100);
                    // 归因数据统计
                    AttributionSdk.getAttributionManger().trackOnce("play_callback");
                    VideoPlayerActivityV5.setRetryCount(VideoPlayerActivityV5.this, 0);
                    VideoPlayerActivityV5.cancelPendingMessages(VideoPlayerActivityV5.this);
                    if (User.isVip()) {
                        Preferences.getInstance(VideoPlayerActivityV5.getTrialContext(VideoPlayerActivityV5.this))
                                .incrementVipVideoPlayCount();
                        long count = Preferences.getInstance(VideoPlayerActivityV5.getTrialCountContext(VideoPlayerActivityV5.this))
                                .getVipVideoPlayCount();
                        if (count == ConfigUtils.INSTANCE.getInt("", -1)) {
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
                                    if (album != null) {
                                        album.saveDb();
                                    }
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

    /*
     * Runs a video player screen with two layouts: a portrait small player (subtitle line list,
     * horizontal episode strip, recommendation grid) and a full-screen player. initSmallPlayerViews
     * looks up the views and wires every click, scroll and dialog callback into the activity's helper
     * methods, which read and change the many flag fields and the static shared fields. The portrait
     * half of that setup runs only when isTablet() is false, so those view fields stay null in
     * horizontal-only mode. updatePlayerInfo refreshes the play icon and titles before handing the
     * cache key to playUri. showNextWordCard walks wordCards by wordCardIndex, pausing playback to
     * show each card marked for display, and calls resumePlayback once nothing is left to show.
     */
    /*
     * Navigation requests for the route path "/home/video" open this activity, so the path must stay
     * in step with every caller that builds that route.
     */
    /**
     * The fields from here to isCollectionHidden are static, so every instance of this activity
     * and any other code reads and writes the same values, and they outlive a single activity
     * instance.
     */
    public static int currentVideoIndex;
    public static float currentSpeed;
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
    public ImageView moreRereadIcon;
    public RelativeLayout tryWatchLayout;
    public View verticalMaskView;
    public CommonTextView tryWatchText;
    public View backPlayView;
    public LinearLayout smallWordCardContent;
    public ImageView tryWatchClose;
    public View smallBackPlayView;
    public CommonTextView tryWatchOpenVip;
    public ImageView smallWordCardImage;
    public RelativeLayout smallTryWatchLayout;
    public TextView backgroundMaskUnlock;
    public CommonTextView smallTryWatchText;
    public TextView verticalMaskUnlock;
    public ImageView smallTryWatchClose;
    public LinearLayout smallMoreLayout;
    public LinearLayout collectionLayout;
    /**
     * Holds the parsed subtitle lines and the current line index that the previous-line and
     * next-line handlers read and move.
     */
    public SubtitleController subtitleController;
    public View verticalView;
    public View videoTouchView;
    public ImageView fullScreenButton;
    public View popupBackground;
    public TextView verticalVideoNameText;
    public TextView precisionWarnText;
    public TextView verticalAlbumNameText;
    public TextView smallPrecisionWarnText;
    public View lockContainer;
    public RecyclerView episodesList;
    public RecyclerView lineList;
    public View precisionBlurView;
    public LinearLayout vipLayout;
    public LinearLayout scaleLayout;
    public LinearLayout playPauseLayout;
    public ImageView scaleIcon;
    public RelativeLayout recommendLayout;
    public LinearLayout vipBackLayout;
    public RecyclerView recommendList;
    public LinearLayout smallVipBackLayout;
    /**
     * Tracks whether overlay is currently displayed.
     */
    public boolean isOverlayShown;
    public LinearLayout smallBackLayout;
    public RelativeLayout lineLayout;
    public LinearLayout verticalBottomControl;
    public String sourcePage;
    public View vipView;
    public ImageView openVipIcon;
    /**
     * Created by startHintHideTimer, which cancels the previous instance before making a new one.
     */
    public CountDownTimer hintHideTimer;
    public LinearLayout loginLayout;
    public LinearLayout dlnaLayout;
    public View payView;
    public LinearLayout smallDlnaLayout;
    public View smallVipView;
    public ImageView smallOpenVipIcon;
    public View smallPayView;
    public RelativeLayout smallControllerView;
    public ImageView verticalCollectionIcon;
    public LinearLayout verticalOperationLayout;
    public ImageView verticalLoopIcon;
    public RelativeLayout subtitleMoreLayout;
    public RelativeLayout sentenceRereadLayout;
    public RelativeLayout sentenceCollectionLayout;
    public boolean isLineReread = false;
    public boolean isAutoNext = false;
    public boolean isResumed = false;
    public boolean isTrialEnd = false;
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
    /**
     * -1 before any position is recorded.
     */
    public int lastPosition = -1;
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
     *
     * Starts at -1.
     */
    public int selectedSubtitleIndex = -1;
    /**
     * Raw list, empty rather than null until subtitles are loaded.
     */
    public List subtitleList = new ArrayList<>();
    /**
     * Page numbering starts at 1, not 0.
     *
     * Starts at 1.
     */
    public int currentPage = 1;

    /**
     * 更新播放按钮、标题和专辑名，然后开始播放
     */
    public final void updatePlayerInfo(String title, String cacheKey) {
        // Only the icons of the active layout change: the portrait layout updates both its button
        // and its status overlay, the full-screen layout its single button.
        if (isVerticalLayout()) {
            playButtonSmall.setImageResource(R.drawable.player_pause_vertical_small);
            smallPlayStatusImage.setImageResource(R.drawable.player_pause_vertical_background);
        } else {
            playStatusImage.setImageResource(R.drawable.player_pause_background);
        }

        // The full-screen title always gets the title, even when it is empty or null.
        titleText.setText(title);

        // The portrait name lines exist only when the portrait layout is built and shown, so they
        // are skipped in horizontal-only and full-screen modes.
        if (!isTablet() && !isFullScreenMode()) {
            Album album = currentAlbum;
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
            resumePlayback();
            return;
        }
        if (isWordCardShowing) {
            return;
        }
        // An ad on screen ends the word-card sequence rather than waiting, so cards never appear
        // over an ad.
        if (isAdShowing) {
            resumePlayback();
            return;
        }
        if (wordCards == null || wordCards.size() == 0) {
            resumePlayback();
            return;
        }
        // The index is past the last card, so every card has been handled.
        if (wordCardIndex >= wordCards.size()) {
            resumePlayback();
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

                    playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
                    smallPlayStatusImage.setImageResource(R.drawable.player_play_vertical_background);
                }
            } else if (videoView.isPlaying()) {
                pauseVideo();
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
        if (!isTablet()) {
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

            verticalLoadingProgress = (ProgressBar) findViewById(R.id.pbar_network_error_loading_small);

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

                    Album album = getAlbum(VideoPlayerActivityV5.this);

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
                    // the previous one carries into onEpisodeClick.
                    onCaptionRepeatClick();
                    onEpisodeClick(episodesAdapter,
                            episodesLayoutManager, position, view);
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
            subtitleController = new SubtitleController(lineAdapter);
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
                            setDragging(VideoPlayerActivityV5.this, true);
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
                    if (isCasting) {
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
                    smallVideoView.seekTo(cue.getStartTime());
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
                    Album album = getAlbum(VideoPlayerActivityV5.this);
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
            updatePlayModeIcon();


            playButtonSmall = (ImageView) findViewById(R.id.video_player_play_btn);
            smallPlayStatusImage = (ImageView) findViewById(R.id.video_player_play_status_small);

            smallSeekBar = (MarkSeekBar) findViewById(R.id.video_player_progress_small);
            verticalDurationText = (TextView) findViewById(R.id.video_player_time_status_small);
            smallCurrentTimeText = (TextView) findViewById(R.id.video_player_current_time_small);

            smallTryWatchLayout = (RelativeLayout) findViewById(R.id.video_try_watch_layout_small);
            smallTryWatchText = (CommonTextView) findViewById(R.id.video_try_watch_text_small);
            smallTryWatchOpenVip = (CommonTextView) findViewById(R.id.video_try_watch_open_vip_small);
            smallTryWatchOpenVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the VIP flow from the trial banner passes the source "trial".
                    TrackSdk.onEvent("float", "trial.click", "open", null, null);
                    showMessage(VideoPlayerActivityV5.this, "trial");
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
            int spacing = DeviceUtils.dip2px(this, 13.0F);
            int spacing2 = DeviceUtils.dip2px(this, 10.0F);

            GridSpacingItemDecoration mGridSpacingItemDecoration = new GridSpacingItemDecoration(DeviceUtils.isPad(mActivity) ? 4 : 2, spacing, spacing2, false);
            // Four columns on a pad, two on other devices.
            GridLayoutManager mGridLayoutManager = new GridLayoutManager(mActivity, DeviceUtils.isPad(mActivity) ? 4 : 2);
            recommendList.addItemDecoration(mGridSpacingItemDecoration);
            recommendList.setLayoutManager(mGridLayoutManager);
            recommendList.setAdapter(albumAdapter);
            // Clicks on a recommended album go straight to onAlbumItemClick with the same four
            // arguments.
            albumAdapter.setListener((view, album, viewType, position) -> onAlbumItemClick(view, album, viewType, position));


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
                                    castSeekTo(VideoPlayerActivityV5.this, cue.getStartTime() / 1000L);
                                } else {
                                    smallVideoView.seekTo(cue.getStartTime());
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
            this.functionView = functionView;
            if (functionView != null && lineList != null && lineAdapter != null) {
                functionView.bindLineList(lineList, lineAdapter);
            }
            // Of these callbacks only speed, source and subtitle changes act; the rest are left
            // empty here.
            functionView.setOnPlayMoreListener(new PlayMoreListener() {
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
                    setPlaybackSpeed(index, speed.getValue(), speed.getName());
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
                    switchVideoSource(source);
                }

                @Override
                public void onSubtitleSelected(Subtitle subtitle) {
                    // The subtitle name is stored before reloading, so the reload runs after the
                    // new name is set.
                    setCurrentSentence(VideoPlayerActivityV5.this, subtitle.getName());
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
                                    castSeekTo(VideoPlayerActivityV5.this, cue.getStartTime() / 1000L + 1L);
                                } else {
                                    smallVideoView.seekTo(cue.getStartTime());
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
                    Utility.preventRepeatClick(v);
                    TrackSdk.onEvent("function_video", "player.settig.click", null, null, null,
                            getOrientationLabel(VideoPlayerActivityV5.this), "");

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
                            getSelectedSpeedIndex(VideoPlayerActivityV5.this),
                            getSourceIndex(VideoPlayerActivityV5.this), srt_sources);
                    // The dialog is stored before its listener is set, since the listener and show
                    // calls below fetch it back through getMoreDialog.
                    setMoreDialog(VideoPlayerActivityV5.this, dialog);
                    // 更多
                    getMoreDialog(VideoPlayerActivityV5.this).setPlayMoreListener(new PlayMoreListener() {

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
                            setPlaybackSpeed(index, speed.getValue(), speed.getName());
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
                            switchVideoSource(source);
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
                            ((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "PlayerMoreDialog");
                }
            });

            verticalWordCardPanel = findViewById(R.id.wordCardView_small);
            smallWordCardContent = (LinearLayout) findViewById(R.id.word_card_content_small);
            verticalCardIcon = findViewById(R.id.word_card_skip_small);
            verticalCardIcon.setOnClickListener(v -> skipWordCard()); // the skip mark of the cards shown at the end
            smallWordCardImage = (ImageView) findViewById(R.id.iv_word_card_small);
            verticalWordText = (TextView) findViewById(R.id.tv_word_small);
            verticalTranslationText = (TextView) findViewById(R.id.tv_translate_word_small);


            smallVipBackLayout = (LinearLayout) findViewById(R.id.ll_vip_back_small);

            // Last portrait view; everything after this block is set up in every mode.
            smallPrecisionWarnText = (TextView) findViewById(R.id.video_precision_learning_warn_small);

        }
        //endregion
        //region 全屏播放器

        isWordCardOpen = Preferences.getInstance(AppContext.getContext()).isWordCardOpen();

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
        aiButton = findViewById(R.id.video_ai_btn);
        aiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are held back before any lookup starts.
                Utility.preventRepeatClick(v);

                String sent = getVideoView(VideoPlayerActivityV5.this).getSentence();
                // When the find-subtitle preference is on and a sentence is already known, it is
                // explained directly; otherwise the sentence is looked up at the progress-bar
                // position.
                if (Preferences.getInstance(AppContext.getContext()).isFindSubtitle() && !TextUtils.isEmpty(sent)) {
                    showAccompanyPopup(sent);
                } else {
                    // 按进度条计算当前播放位置
                    long currentPos = (int) (getVideoView(VideoPlayerActivityV5.this).getDuration()
                            * getProgressBar(VideoPlayerActivityV5.this).getProgress() * 1.0F / 100.0F);

                    findSentenceAt(VideoPlayerActivityV5.this, currentPos, new SubtitleCallback() {
                        @Override
                        public void onSentence(String sentence, long startAt, long duration) {
                            showAccompanyPopup(sentence);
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

        playStatusImage = (ImageView) findViewById(R.id.video_player_play_status);
        progressBar = (MarkSeekBar) findViewById(R.id.video_player_progress);
        durationText = (TextView) findViewById(R.id.video_player_time_status);
        currentTimeText = (TextView) findViewById(R.id.video_player_current_time);
        rightPanel = (LinearLayout) findViewById(R.id.ll_video_player_lock);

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
                Utility.preventRepeatClick(v);
                // When already rereading, the tap stops it; otherwise a DLNA check comes first,
                // and a true result returns before the reread flag is toggled.
                if (isInReread(VideoPlayerActivityV5.this)) {
                    stopReread(VideoPlayerActivityV5.this);
                } else {
                    if (checkDlnaExit(VideoPlayerActivityV5.this, getResources().getString(R.string.dlna_exit_other_text))) {
                        return;
                    }
                    Album album = getAlbum(VideoPlayerActivityV5.this);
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
                Utility.preventRepeatClick(v);

                // Collecting a sentence needs a logged-in user; otherwise the login view opens
                // instead.
                if (!Utility.isLogin()) {
                    requireLogin(false);
                } else {
                    toggleSentenceCollection();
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
        if (!isTablet()) {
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

        wordCardPanel = findViewById(R.id.wordCardPanel);
        wordCardContent = (LinearLayout) findViewById(R.id.word_card_content);
        cardIcon = findViewById(R.id.word_card_skip);
        cardIcon.setOnClickListener(v -> skipWordCard()); // the skip mark of the cards shown at the end
        wordCardImage = (ImageView) findViewById(R.id.iv_word_card);
        wordText = (TextView) findViewById(R.id.tv_word);
        translationText = (TextView) findViewById(R.id.tv_translate_word);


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
        songList.setHasFixedSize(true);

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
                showMessage(VideoPlayerActivityV5.this, "trial");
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

        // The views the rest of the screen drives (panels, bars, tips and buttons of both layouts).
        cacheIcon = (ImageView) findViewById(R.id.cache_icon);
        controlsLayout = (LinearLayout) findViewById(R.id.controls_layout);
        episodeEntryLayout = (LinearLayout) findViewById(R.id.episode_entry_layout);
        extraLayout = (LinearLayout) findViewById(R.id.extra_layout);
        finishLayout = (RelativeLayout) findViewById(R.id.finish_layout);
        guideView = findViewById(R.id.guide_view);
        hEmptyLayout = (LinearLayout) findViewById(R.id.h_empty_layout);
        hintView = findViewById(R.id.hint_view);
        landscapeTipPanel = (LinearLayout) findViewById(R.id.landscape_tip_panel);
        landscapeTipView = findViewById(R.id.landscape_tip_view);
        lockButton = (ImageView) findViewById(R.id.lock_button);
        portraitTopLayout = (RelativeLayout) findViewById(R.id.portrait_top_layout);
        repeatLayout = (LinearLayout) findViewById(R.id.repeat_layout);
        smallCastLayout = (LinearLayout) findViewById(R.id.small_cast_layout);
        smallControlLayout = (LinearLayout) findViewById(R.id.small_control_layout);
        subtitleCoverBar = findViewById(R.id.subtitle_cover_bar);
        verticalActionLayout = (LinearLayout) findViewById(R.id.vertical_action_layout);
        verticalControlLayout = (LinearLayout) findViewById(R.id.vertical_control_layout);
        verticalOverlayLayout = (RelativeLayout) findViewById(R.id.vertical_overlay_layout);
        albumLayout = (RelativeLayout) findViewById(R.id.album_layout);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        bottomControlLayout2 = (LinearLayout) findViewById(R.id.bottom_control_layout2);
        // 推荐专辑: the row filled with centerLayout shown when the video has no subtitle lines
        albumRecycler = (RecyclerView) findViewById(R.id.rv_video_recommond);
        albumRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        albumRecycler.setAdapter(recommondAdapter);
        recommondAdapter.setListener((view, album, position, index) -> onAlbumItemClick(view, (Album) album, position, index));
        centerLayout = (RelativeLayout) findViewById(R.id.center_layout);
        fullscreenMask = findViewById(R.id.video_vertical_view);
        ivLockOverlay = (ImageView) findViewById(R.id.iv_lock_overlay);
        smallCastView = findViewById(R.id.small_cast_view);
        smallControlView = findViewById(R.id.small_control_view);
        topBar2 = (RelativeLayout) findViewById(R.id.top_bar2);
        unlockTipView = findViewById(R.id.unlock_tip_view);
        verticalOverlay = findViewById(R.id.vertical_overlay);
        bottomControls = (LinearLayout) findViewById(R.id.bottom_controls);
        guideCard = (CardView) findViewById(R.id.guide_card);
        subtitleSwitchButton = (ImageView) findViewById(R.id.subtitle_switch_button);
        bottomControlLayout = (RelativeLayout) findViewById(R.id.bottom_control_layout);
        bottomControlsLayout = (LinearLayout) findViewById(R.id.bottom_controls_layout);
        bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
        rereadTip = (TextView) findViewById(R.id.reread_tip);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        subtitleCoverLayout = findViewById(R.id.subtitle_cover_layout);
        topBar = (LinearLayout) findViewById(R.id.top_bar);
        albumInfoLayout = (LinearLayout) findViewById(R.id.album_info_layout);
        controlLayout = (LinearLayout) findViewById(R.id.control_layout);
        landscapeCardView = findViewById(R.id.landscape_card_view);
        nextLayout = (LinearLayout) findViewById(R.id.next_layout);
        hiddenPanel = findViewById(R.id.hidden_panel);
        episodePanel = (LinearLayout) findViewById(R.id.episode_panel);
        cacheButton = findViewById(R.id.cache_button);
        //endregion
    }

    /*
     * Runs the video player screen, which exists twice: a portrait layout built on smallVideoView and
     * smallSeekBar, and a landscape one built on videoView and progressBar. Nearly every method picks
     * one of them through isVerticalLayout. loadVideo resets the controls and restores a start
     * position, from pendingStartTime or the stored play report. It then requests play info over the
     * network, or falls back to a cached local copy when offline. Progress callbacks drive word-card
     * pauses, with matching marks on the seek bars. Subtitle, refinement and ad-free decisions combine
     * Preferences with per-instance flags, and onBackAction tears everything down in a fixed order.
     */
    /*
     * The static fields below are shared by every instance of this activity rather than held per
     * screen, so a value left by one screen is still seen by the next one.
     */
    /**
     * Static retry counter, shared by every instance.
     */
    public static int errorRetryCount = 0;
    public RelativeLayout finishLayout;
    public View verticalWordCardPanel;
    public View verticalCardIcon;
    public ImageView cacheIcon;
    public RelativeLayout verticalOverlayLayout;
    public LinearLayout verticalActionLayout;
    public View guideView;
    public LinearLayout bottomLayout;
    public boolean isRestricted;
    public LinearLayout sideLayout;
    public String sourceTag;
    public boolean isPlayRequested;
    public boolean wordCardsPaused;
    public LinearLayout headerLayout;
    public View verticalOverlay;
    public ImageView actionImage;
    public View wordCardPanel;
    public View cardIcon;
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
    public boolean skipDelayedTask = false;
    public boolean wordCardSkipped = false;
    public boolean refinementSupported = false;
    public boolean adFreeGranted = false;
    public boolean cacheDisabled = false;
    public boolean isPlayCompleted = false;
    public boolean stopCastOnExit = true;

    /**
     * A null URL hides the loading indicator and subtitles and leaves subtitleEnabled unchanged;
     * otherwise the flag is stored before loadSubtitle runs, so the loader sees the new value.
     */
    public final void applySubtitle(String title, String url, boolean enabled) {
        if (url == null) {
            hideLoading();
            isSubtitleShown = false;
            return;
        }
        subtitleEnabled = enabled;
        updatePlayerInfo(title, url);
    }

    /**
     * Shows a word card in two stages. It clears both texts and fades them in over 500 ms, loads
     * the card image with word_card_default as the placeholder, and swaps the card panel in for
     * the normal controls. After a 1000 ms delay it calls showWordCard with the card's
     * text, translation and audio URL. The image is left unchanged when the card has no image.
     */
    public final void showWordCard(WordCard card, boolean showIcon) {
        if (isVerticalLayout()) {
            verticalWordText.setText("");
            AnimUtil.fadeIn(verticalWordText, 500);
            verticalTranslationText.setText("");
            AnimUtil.fadeIn(verticalTranslationText, 500);
        } else {
            wordText.setText("");
            AnimUtil.fadeIn(wordText, 500);
            translationText.setText("");
            AnimUtil.fadeIn(translationText, 500);
        }
        String cardImage = card.getImage();
        String cardText = card.getText();
        String cardTranslation = card.getTranslate_text();
        String cardAudio = card.getAudio_url();
        if (!TextUtils.isEmpty(cardImage)) {
            ImageLoader.loadImage(cardImage, isVerticalLayout() ? smallWordCardImage : wordCardImage, true, com.lorvevia.ergedd.R.drawable.word_card_default);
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
        new Handler(Looper.getMainLooper()).postDelayed(() -> showWordCard(cardText, cardTranslation, card, cardAudio, showIcon), 1000L);
    }

    // Pauses playback and shows the word card whose start time the position has just passed.
    public final void onPlaybackProgress(long position) {
        // Returns at once while cards are disabled or paused, the list is empty, or the position
        // is zero or negative.
        if (!isWordCardOpen) return;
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
                        smallPlayStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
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
            isSubtitleShown = false;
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
     * gives mark 100. currentVideo must be non-null here. The first load (isWordCardOpen false)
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
            if (!isWordCardOpen) {
                smallSeekBar.setMarks(marks);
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
        if (!isWordCardOpen) {
            progressBar.setMarks(marks);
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
            LetsViewManager.getInstance(AppContext.getContext()).stopCast();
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
        resetProgressDisplay();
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
            isSubtitleShown = false;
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
            if (Utility.isWifiConnected(this) || Utility.isMobileAvailable(this)) {
                if (isWifi) {
                    try {
                        isWifi = NetworkStateUtil.isWifiConnected(mActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isAutoPlayPending = true;
                updateLoading(true);
                isPlayRequested = true;
                requestPlayInfo(video, albumId);
            } else {
                // Looks up currentVideo rather than the video argument, so this branch depends on
                // currentVideo having been set to the same video.
                Video local = queryVideoFromDb(currentVideo);
                if (local != null && local.isCached()) {
                    playLocalVideo(local);
                } else {
                    hideLoading();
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
        wordDialog = WordDialog.newInstance(data, isVerticalLayout());
        wordDialog.setOnCollctionWordListener(new OnCollectionWordListener() {
            @Override
            public void onCollect(boolean collect, String word, int action) {
                if (!Utility.isLogin()) {
                    VideoPlayerActivityV5.setSubtitleFlag(VideoPlayerActivityV5.this, false);
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).dismiss();
                    }
                } else {
                    VideoPlayerActivityV5.updateCollectStatus(VideoPlayerActivityV5.this, collect, word, action);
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
                TrackSdk.onEvent("function_click", "vcard.video.vocal.click", "tab_" + tracker.getTabId() + "_" + tracker.formatName(tracker.getTabName()), position, VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this) ? "竖屏" : "横屏", "album_" + albumId + "_" + tracker.formatName(albumName), null);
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
                VideoPlayerActivityV5.trackCloseClick(VideoPlayerActivityV5.this, from);
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.togglePlayPause();
                } else {
                    VideoPlayerActivityV5.handleDlnaClick(VideoPlayerActivityV5.this);
                }
            }
        });
        wordDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "WordDialog");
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
        selectSubtitleMode(subtitleMode);
        if (isVerticalLayout()) {
            smallPrecisionWarnText.setVisibility(View.GONE);
        } else {
            precisionWarnText.setVisibility(View.GONE);
        }
        updateSubtitleCover();
        if (currentVideo == null) return;
        Album album = getCurrentAlbum();
        int videoId = currentVideo.getId();
        TrackHelper tracker = TrackHelper.INSTANCE;
        TrackSdk.onEvent("function_video", "refinement", "off", "video_" + videoId + "_" + tracker.formatName(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + tracker.formatName(album.getName()), getOrientationLabel(), "");
    }

    public final boolean isFlagEnabled() {
        return Preferences.getInstance(this).isFlagEnabled();
    }

    /**
     * Posts showGuideCard once after 1500 ms. isDelayedTaskPosted is never cleared here, so later
     * calls do nothing until other code resets it, and skipDelayedTask suppresses the post
     * entirely.
     */
    public final void scheduleDelayedTask() {
        if (!isDelayedTaskPosted && !skipDelayedTask) {
            isDelayedTaskPosted = true;
            isDelayedTaskPending = true;
            new Handler(Looper.getMainLooper()).postDelayed(() -> showGuideCard(), 1500L);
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
                VideoPlayerActivityV5.trackCloseClick(VideoPlayerActivityV5.this, from);
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.this.togglePlayPause();
                } else {
                    VideoPlayerActivityV5.handleDlnaClick(VideoPlayerActivityV5.this);
                }
            }
        });
        webDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(), "WebDialog");
    }

    /**
     * Acts only while the guide preference is set, so it is safe to call repeatedly; it clears the
     * preference before hiding the guide and the lock guide.
     */
    public final void dismissGuide() {
        if (Preferences.getInstance(AppContext.getContext()).isGuideShowing()) {
            Preferences.getInstance(AppContext.getContext()).setGuideShowing(false);
            guideView.setVisibility(View.GONE);
            guideCard.setVisibility(View.GONE);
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
     * landscape path also requires that no accompanyPopup is showing.
     */
    public final void resumePlayback() {
        if (hasPendingCard && pendingCardIndex == 0) {
            hideLoading();
            showNextWordCard();
        } else if (isVerticalLayout()) {
            if (smallVideoView.isPaused() && verticalWordCardPanel.getVisibility() != View.VISIBLE && verticalOverlay.getVisibility() != View.VISIBLE) {
                Fragment dialog = wordDialog;
                if (dialog == null || !dialog.isVisible()) {
                    playActionHandler.reset();
                    smallVideoView.start();
                    playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    smallPlayStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                }
            }
        } else if (videoView.isPaused() && wordCardPanel.getVisibility() != View.VISIBLE && hiddenPanel.getVisibility() != View.VISIBLE) {
            Fragment dialog = wordDialog;
            if (dialog == null || !dialog.isVisible()) {
                AccompanyPopup popup = accompanyPopup;
                if (popup == null || !popup.isShowing()) {
                    playActionHandler.reset();
                    resumeVideo();
                }
            }
        }
    }

    public final boolean isTablet() {
        return DeviceUtils.isPad(mActivity);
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
            TrackSdk.onEvent("function_video", "vcard_skip", "end", "video_" + videoId + "_" + tracker.formatName(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + tracker.formatName(album.getName()), getOrientationLabel(), null);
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
     * fails; when they arrive, loadSubtitles chooses and loads one of them.
     */
    public final void preDownloadSubtitles() {
        LogUtil.log("subtile", "preDownloadAllSubtitle");
        Video video = currentVideo;
        if (video == null) return;
        subtitlesPreloaded = true;
        SubtitleDownloadUtil.INSTANCE.preDownloadAll(video != null ? video.getId() : 0, subtitles -> loadSubtitles());
    }

    /**
     * Each early step consumes the back press: the lock, a pending word, an open overlay, then on
     * phones without ad-free a switch to portrait. Only when none applies does it release the cast
     * (if stopCastOnExit), timers, subtitles, player and handlers before exitPlayer.
     */
    public void onBackAction() {
        if (isLocked) return;
        if (isWordDialogShown) return;
        if (dismissOverlays()) return;
        if (!isTablet() && !isAdFree()) {
            if (switchToPortrait()) return;
        }
        if (stopCastOnExit) {
            LetsViewManager.release();
        }
        cancelPendingMessages();
        removeSubtitle();
        releasePlayer();
        networkCheckHandler.removeCallbacksAndMessages(null);
        isPlayRequested = false;
        exitPlayer();
    }

    /**
     * Portrait mode is inferred purely from verticalView being visible; a null container
     * counts as landscape.
     */
    public final boolean isVerticalLayout() {
        View container = verticalView;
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
        if (!Utility.isLogin()) {
            requireLogin(true);
        } else if (isCollected) {
            toggleCollection(0);
        } else {
            toggleCollection(1);
        }
    }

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
    /*
     * This section covers loading the episode list, the DLNA device picker with its LetsView
     * callbacks, leaving cast mode, the accompany popup and the switch to landscape.
     */
    public static int sLaunchType;
    /**
     * Static launch input read by loadEpisodes; a non-null album wins over sVideoList, so when
     * both are set the list is ignored.
     */
    public static Album currentAlbum;
    /**
     * Copied into the adapters and then cleared by loadEpisodes, so it feeds one load only; an
     * empty list with no album ends in showVideoError.
     *
     * Raw list holding the videos handed to startWithVideos. It is cleared and refilled on every such
     * launch, so an earlier list never mixes with the new one.
     */
    public static ArrayList<Video> sVideoList = new ArrayList<>();
    /**
     * Copied to currentIndex only when it is smaller than the adapter's item count; otherwise
     * currentIndex keeps its previous value.
     */
    public static int albumIndex = 0;
    /**
     * Passed unchanged into each AccompanyPopup that showAccompanyPopup builds.
     */
    public static boolean sFromOutside = false;
    public static boolean sResumed = false;
    public RelativeLayout portraitTopLayout;
    public View statusBarView;
    public LinearLayout titleLayout;
    public View smallCastView;
    public ImageView shareButton;
    public LinearLayout smallCastLayout;
    public TextView castDeviceText;
    public TextView castStatusText;
    public LinearLayout settingLayout;
    public LinearLayout landscapeTipPanel;
    /**
     * Cleared, together with isCastPaused, when restoreLocalPlayback leaves cast mode.
     */
    public boolean isCastLoading;
    public TextView smallTitleText;
    public String sourceName;
    public ImageView smallPlayButton;
    public ImageView verticalPlayButton;
    public View landscapeTipView;
    /**
     * Set by switchToLandscape from the small player's seek position, before startPlaybackSetup
     * starts the landscape player.
     */
    public long resumePosition;
    public LinearLayout castControlLayout;
    public LinearLayout smallCastControlLayout;
    public LinearLayout smallControlLayout;
    public View portraitTipView;
    public RelativeLayout smallVideoContainer;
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
    public boolean showSeekMarks = false;
    /**
     * Re-applied to lockButton at the end of switchToLandscape.
     */
    public boolean lockSelected = false;
    public boolean switchedToLandscape = false;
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
        if (currentAlbum != null) {
            // The fetch result goes to postEpisodesLoaded, so playback for the album case starts
            // in that callback and not in this method.
            EpisodeRepository.getInstance().loadAlbumVideos(currentAlbum.getId(), list -> { postEpisodesLoaded(list); startPlaybackSetup(); });
        } else if (sVideoList.size() > 0) {
            // The episodes adapter is optional; when it exists it gets its own copy of the list
            // and its size bounds albumIndex.
            PlayerEpisodesAdapter adapter = episodesAdapter;
            if (adapter != null) {
                adapter.items.clear();
                episodesAdapter.items.addAll(sVideoList);
                episodesAdapter.notifyDataSetChanged();
                // Example: with 5 items, albumIndex 2 sets currentIndex to 2, while albumIndex 7
                // leaves currentIndex unchanged.
                if (albumIndex < episodesAdapter.items.size()) {
                    currentIndex = albumIndex;
                }
            } else if (albumIndex < sVideoList.size()) {
                currentIndex = albumIndex;
            }
            videoAdapter.getItems().clear();
            videoAdapter.getItems().addAll(sVideoList);
            videoAdapter.notifyDataSetChanged();
            // The adapters hold their own references after addAll, so clearing the static list
            // here does not empty them.
            sVideoList.clear();
            // Starts playback only after both adapters hold the new list.
            startPlaybackSetup();
        } else {
            showVideoError(-10001);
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
        if (!NetworkUtils.isWifiConnected()) {
            ToastUtil.show("\u8bf7\u5148\u8fde\u63a5WIFI");
            return;
        }
        // Stops before any dialog or callback is created when the activity cannot host a dialog.
        if (Utility.isActivityDestroyed(mActivity)) {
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
                // (a device picked is still connecting when the dismiss arrives: that is no close
                // without a cast)
                if (!VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)
                        && !VideoPlayerActivityV5.isSwitchingDevice(VideoPlayerActivityV5.this)) {
                    // The resume target follows the current screen mode: the small player or the
                    // full one.
                    if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                        VideoPlayerActivityV5.resumeSmallPlayer(VideoPlayerActivityV5.this);
                    } else {
                        VideoPlayerActivityV5.resumeFullPlayer(VideoPlayerActivityV5.this);
                    }
                }
            }
        }, new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int type) {
                DeviceInfo info = (DeviceInfo) data;
                // preventRepeatClick runs first so a double tap does not start two connections.
                Utility.preventRepeatClick(view);
                // Picking the device that is already connected shows a toast and keeps the current
                // session.
                if (LetsViewManager.isSameDevice(LetsViewManager.getInstance(AppContext.getContext()).getConnectedDevice(), info)) {
                    ToastUtils.showShort("\u5f53\u524d\u8bbe\u5907");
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
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getCurrentDeviceVerticalView(VideoPlayerActivityV5.this)
                            .setText(VideoPlayerActivityV5.this.getString(com.lorvevia.ergedd.R.string.tv_current_using_device,
                            info.getName()));
                }
                VideoPlayerActivityV5.getCurrentDeviceView(VideoPlayerActivityV5.this)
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
                    Album album = VideoPlayerActivityV5.getAlbum(activity);
                    int id = VideoPlayerActivityV5.this.currentVideo.getId();
                    TrackHelper trackHelper = TrackHelper.INSTANCE;
                    TrackSdk.onEvent("function_video", "dlna", "clickdevice",
                            "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                            "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                            VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this), null);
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
                VideoPlayerActivityV5.setCasting(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LogUtil.log("LetsViewHelper_v5", "onLeboLoading");
            }

            @Override
            public void onProgress(int duration, int position) {
                // Progress events are ignored unless the cast is marked connected.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                    // Needs a current video, the time label for the current screen mode and a
                    // duration of at least 1; that last check prevents a division by zero below.
                    if (activity.currentVideo != null && (VideoPlayerActivityV5.isVerticalLayout(activity)
                            ? VideoPlayerActivityV5.getSmallTimeText(VideoPlayerActivityV5.this) != null
                            : VideoPlayerActivityV5.getTimeText(VideoPlayerActivityV5.this) != null) && duration >= 1) {
                        // Integer percentage: position 31 of duration 120 gives 3100/120, which
                        // truncates to 25.
                        VideoPlayerActivityV5.setCastProgress(VideoPlayerActivityV5.this, position * 100 / duration);
                        if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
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
                        if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.getSmallTimeText(VideoPlayerActivityV5.this).setText(timeLabel);
                            VideoPlayerActivityV5.setCastPosition(VideoPlayerActivityV5.this, positionMs);
                        } else {
                            VideoPlayerActivityV5.getTimeText(VideoPlayerActivityV5.this).setText(timeLabel);
                        }
                        Album album = VideoPlayerActivityV5.currentAlbum;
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
                LogUtil.log("VideoPlayerActivityV5", "else play success, current thread: " + Thread.currentThread().getName());
                // A successful play ends the device switch, so later stop events are handled
                // normally.
                VideoPlayerActivityV5.setCasting(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.setSwitchingDevice(VideoPlayerActivityV5.this, false);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LogUtil.log("VideoPlayerActivityV5", "Execute PLAY_ACTION");
                VideoPlayerActivityV5.getPlaybackController(VideoPlayerActivityV5.this).onCastPlaying();
                // Shows pause icons because the remote is now playing; small-screen mode has two
                // buttons to update.
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusImage(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onPause() {
                // A remote pause only swaps icons to the play state; no cast flag changes.
                LogUtil.log("VideoPlayerActivityV5", "Execute PAUSE_ACTION");
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusImage(VideoPlayerActivityV5.this)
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
                VideoPlayerActivityV5.setCasting(VideoPlayerActivityV5.this, true);
                VideoPlayerActivityV5.refreshCastState(VideoPlayerActivityV5.this);
                LetsViewManager.getInstance(AppContext.getContext()).setPlayState(LetsViewManager.STATE_PLAYING);
                if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                    VideoPlayerActivityV5.getVerticalPlayButton(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
                } else {
                    VideoPlayerActivityV5.getPlayStatusImage(VideoPlayerActivityV5.this)
                            .setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_background);
                }
            }

            @Override
            public void onConnectFail() {
                LogUtil.log("LetsViewHelper_v5", "onLeboConnectFail");
                // The toast is skipped only when the cast is both not connected and marked
                // stopped; any other mix shows it.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)
                        || !VideoPlayerActivityV5.isCastStopped(VideoPlayerActivityV5.this)) {
                    ToastUtil.show("\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5");
                }
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                // Nothing is logged without a current video; the last event field is the
                // orientation followed by a fixed suffix.
                Album album = VideoPlayerActivityV5.getAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this)
                        + "_0_\u8bbe\u5907\u5df2\u65ad\u5f00\u8fde\u63a5", null);
            }

            @Override
            public void onComplete() {
                // Completion handling is delegated entirely to onCastComplete.
                VideoPlayerActivityV5.onCastComplete(VideoPlayerActivityV5.this);
            }

            @Override
            public void onError() {
                LogUtil.log("VideoPlayerActivityV5", "Execute ERROR_ACTION");
                // Casting stops before the currentVideo check, so the player returns to local mode
                // even when there is no video to log.
                VideoPlayerActivityV5.this.stopDlna(true);
                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                if (activity.currentVideo == null) {
                    return;
                }
                Album album = VideoPlayerActivityV5.getAlbum(activity);
                int id = VideoPlayerActivityV5.this.currentVideo.getId();
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                TrackSdk.onEvent("function_video", "dlna", "fail",
                        "video_" + id + "_" + trackHelper.formatName(VideoPlayerActivityV5.this.currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                        VideoPlayerActivityV5.getOrientationLabel(VideoPlayerActivityV5.this) + "_0_\u6295\u653e\u5931\u8d25", null);
            }

            @Override
            public void onStop() {
                LogUtil.log("VideoPlayerActivityV5", "Execute STOP_ACTION");
                // A stop caused by switching to another device is ignored once
                if (VideoPlayerActivityV5.isSwitchingDevice(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setSwitchingDevice(VideoPlayerActivityV5.this, false);
                    return;
                }
                // Only a stop while connected marks the cast as stopped, updates the cast UI and
                // resumes local playback; a stop while not connected changes nothing.
                if (VideoPlayerActivityV5.isCasting(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCastStopped(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.updateCastUi(VideoPlayerActivityV5.this, true);
                    VideoPlayerActivityV5.resumeLocalPlayback(VideoPlayerActivityV5.this);
                }
            }
        });
        dlnaDialog.show();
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
        dlnaLayout.setEnabled(true);
        // The play duration is reported before any reload below starts a new load.
        reportPlayDuration();
        // The cache setting is pushed only when it is enabled; when it is false the views keep
        // whatever they had.
        if (cacheEnabled) {
            if (isVerticalLayout()) {
                smallVideoView.setCacheEnable(cacheEnabled);
            } else {
                videoView.setCacheEnable(cacheEnabled);
            }
        }
        // Portrait mode shows the small controls and hides the small cast view and layout;
        // landscape delegates to updatePlaybackControls.
        if (isVerticalLayout()) {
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
            if (current != null && !current.isShowing()) {
                // If showPopup throws, the exception is printed and the mask stays hidden, because
                // the mask is shown only after the popup.
                try {
                    hideWordCard();
                    accompanyPopup.showPopup();
                    View view = popupBackground;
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
        reportPlayerShow("\u6a2a\u5c4f");
        // The assignment inside the condition stores the preference in showSeekMarks and chooses
        // between hiding and showing the marks.
        if (!(showSeekMarks = Preferences.getInstance(AppContext.getContext()).isSeekMarksEnabled())) {
            progressBar.hideMarks();
        } else {
            progressBar.showMarks();
        }
        View portraitTipView = this.portraitTipView;
        // While the portrait tip is visible, the landscape tip is shown in its place, and the
        // playback position is neither carried over nor restarted.
        if (portraitTipView != null && portraitTipView.getVisibility() == 0) {
            landscapeTipView.setVisibility(0);
            landscapeTipPanel.setVisibility(0);
            portraitTopLayout.setVisibility(8);
            verticalView.setVisibility(8);
            rootLayout.setVisibility(0);
        } else {
            verticalView.setVisibility(8);
            rootLayout.setVisibility(0);
            // Carry the portrait player's position over to the landscape player
            bufferStart = resumePosition = (int) (smallVideoView.getDuration() * smallSeekBar.getProgress() * 1.0F / 100.0F);
            SmallAliVideoView view = smallVideoView;
            if (view != null) {
                // The small player is paused before startPlaybackSetup, so two players do not run at
                // once.
                view.pause();
            }
            startPlaybackSetup();
        }
        lockButton.setSelected(lockSelected);
        // 6 is Android's sensor-landscape orientation constant, so the screen can turn between
        // both landscape directions.
        setRequestedOrientation(6);
    }

    /*
     * Plays a video and handles the subtitle features around it: collecting and uncollecting
     * sentences, jumping between subtitle cues, looking up words, and switching from landscape to
     * portrait. Most state sits in public fields that the methods here and the timer and network
     * callbacks share. The static album fields are shared by every instance, and when currentAlbum is
     * set it wins over currentVideo.getAlbumId() in every album-id lookup. Play time and play records
     * go to the server when the network is up. Otherwise they are stored locally through Preferences
     * or LocalDatabaseHelper, and album listeners are told through EventBus events.
     */
    /*
     * Registered with ARouter under this path, so other screens can open the player by path instead of
     * by class.
     */
    public LinearLayout albumInfoLayout;
    public View playerRootView;
    public LinearLayout bottomControlLayout2;
    public RelativeLayout topControlLayout;
    public boolean verticalMode = false;
    public boolean wordMarksShown = false;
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
        // When isSentenceCollected() is true, this branch removes the sentence from the collection by
        // its like id; otherwise the else branch adds it. The tracking value "0_0" marks removal
        // and "1_0" marks adding.
        if (videoView.isSentenceCollected()) {
            Album album = getCurrentAlbum();
            if (currentVideo != null) {
                int videoId = currentVideo.getId();
                TrackHelper params = TrackHelper.INSTANCE;
                TrackSdk.onEvent(
                        "function_video",
                        "caption.collect.click",
                        "0_0",
                        "video_" + videoId + "_" + params.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.formatName(album.getName()),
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
            Api.getInstance().deleteSentenceCollections(body).enqueue(new BaseApiListener<Integer>() {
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
                TrackHelper params = TrackHelper.INSTANCE;
                TrackSdk.onEvent(
                        "function_video",
                        "caption.collect.click",
                        "1_0",
                        "video_" + videoId + "_" + params.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + params.formatName(album.getName()),
                        sentence,
                        null
                );
            }
            Api.getInstance().addSentenceCollection(albumId, getId, startTime, sentence)
                    .enqueue(new BaseApiListener<Integer>() {
                        @Override
                        public void onApiSuccess(Integer data) {
                            if (getVideoView(VideoPlayerActivityV5.this) != null) {
                                getVideoView(VideoPlayerActivityV5.this).setSentenceCollected(true);
                                getVideoView(VideoPlayerActivityV5.this).setLikeId(data);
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
            TrackHelper params = TrackHelper.INSTANCE;
            TrackSdk.onEvent(
                    "function_video",
                    "screen_change",
                    value,
                    "video_" + videoId + "_" + params.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + params.formatName(album.getName())
            );
        }
        hasSavedPosition = true;
        reportPlayerShow("竖屏");
        AdPlayerController manager = adPlayerController;

        if (manager != null && manager.isShowing()) {
            manager.dismiss();
        }

        AccompanyPopup popup = accompanyPopup;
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
            // and playback is not paused. Without it, the video is paused, its position is saved
            // and the portrait player sets the video up again from there.
            if (hiddenPanel != null && hiddenPanel.getVisibility() == View.VISIBLE) {
                landscapeCardView.setVisibility(View.VISIBLE);
                bottomControlLayout.setVisibility(View.GONE);
                hideFunctionPanel();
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
                pauseVideo();
                startPlaybackSetup();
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
        isAbLoopActive = false;
        cancelControlTimer();
        videoView.clearSubtitle();
        videoView.disableSubtitle();
        currentSubtitle = null;
    }

    /**
     * The other two timers are cancelled first, so only this countdown is active. It runs 5 s with
     * 1 s ticks that do nothing, then hides the controls.
     */
    public final void restartHideTimer() {
        cancelNextVideoTimer();
        cancelHintHideTimer();
        hideTimer = new CountDownTimer(5000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideControls();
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
        resetProgressDisplay();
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

        TrackHelper p = TrackHelper.INSTANCE;
        String version = p.getVersionName();
        String channel = p.getChannel();
        // The album goes into one value "album_<id>_<encoded name>"; the last argument is always
        // an empty string.
        TrackSdk.onEvent("player_show", "videoplayer_show", "album_" + id + "_" + p.formatName(name), version, channel, s, "");
    }

    /**
     * Runs 10 s with 1 s ticks that do nothing, then hides the unlock mask in vertical mode or the
     * hint text otherwise.
     */
    public final void startHintHideTimer() {
        cancelHintHideTimer();
        hintHideTimer = new CountDownTimer(10000L, 1000L) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (isVerticalLayout(VideoPlayerActivityV5.this)) {
                    getSmallPrecisionWarnText(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                } else {
                    getPrecisionWarnText(VideoPlayerActivityV5.this).setVisibility(View.GONE);
                }
            }
        };
        hintHideTimer.start();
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
        if (Utility.isNetworkConnected()) {
            Api.getInstance().reportStudyTime("1", time + "", null, currentVideo != null ? currentVideo.getId() + "" : "0").enqueue(new BaseApiListener<TimeReportResp>() {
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
        TrackHelper params = TrackHelper.INSTANCE;
        // The tab value is built as "tab_<prefix>_<encoded suffix>" from TrackHelper.
        String tagTrack = "tab_" + params.getTabId() + "_" + params.formatName(params.getTabName());
        TrackSdk.onEvent("function_click", "vcard.video.open.click", tagTrack, word,
                isVerticalLayout() ? "竖屏" : "横屏", "album_" + id + "_" + params.formatName(name), null);
        // In the vertical layout, onUserPause is called only if the small view was playing. The
        // small view is then paused and both play icons are set whatever its state.
        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                isPausedByUser = true;
            }
            smallVideoView.pausePlayback();
            playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
            smallPlayStatusImage.setImageResource(R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                isPausedByUser = true;
            }
            pauseVideo();
        }
        // A redirect with a non-empty link opens that link. A redirect without a link, null data
        // or a failed request shows the fallback for the word. Any other response opens the word
        // card.
        Api.getInstance().getWordInterpretation(word).enqueue(new BaseApiListener<WordInterpretationData>() {
            @Override
            public void onApiSuccess(WordInterpretationData data) {
                if (data != null) {
                    if (data.isIs_redirect()) {
                        String link = data.getRedirect_link();
                        if (!TextUtils.isEmpty(link)) {
                            showWebDialog(link);
                        } else {
                            lookupWordOnline(word);
                        }
                    } else {
                        showWordInterpretation(data, word);
                    }
                } else {
                    lookupWordOnline(word);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                lookupWordOnline(word);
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
                smallPrecisionWarnText.setVisibility(View.GONE);
            } else {
                precisionWarnText.setVisibility(View.GONE);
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
        if (Utility.isNetworkConnected()) {
            VideoReportInfo info = new VideoReportInfo();
            info.setVideo_id(videoId);
            info.setAlbum_id(albumId);
            info.setPlay_at(play_at);
            info.setPlay_time(play_time);
            info.setTotal_time(total_time);

            List<VideoReportInfo> videoReportInfoList = new ArrayList<>();
            videoReportInfoList.add(info);
            Api.getInstance().reportVideoPlay(JsonUtils.toJson(videoReportInfoList)).enqueue(new BaseApiListener<Void>() {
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
    /**
     * Static, so the play indexes, display scale, album and collected flag are shared by every
     * instance of this activity and outlive any one of them.
     */
    public static int currentPlayIndex;
    public static int nextPlayIndex;
    public static float displayScale;
    public ImageView vipIcon;
    public View vipBanner;
    public LinearLayout leftPanel;
    public boolean isAlbumLiked;
    public TextView clarityText;
    public boolean isAdPlaying;
    public LinearLayout topLayout;
    public boolean isLayoutLocked = false;
    public boolean isPlayerReady = false;
    public boolean isSubtitleRequested = false;
    public long playStartTime = 0L;
    public long totalWatchDuration = 0L;
    /**
     * Once startHideControlsTimer has run, this is true and later calls to it return at once until
     * the flag is cleared.
     */
    public boolean isSentenceLooping = false;
    public boolean isEpisodeListShown = false;
    /**
     * Set to true during an episode switch when existThenBack is set or direct play is not
     * allowed.
     */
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
                    "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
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
            Api.getInstance().reportContent(videoId, albumId, reportedMessage).enqueue(new BaseApiListener<Void>() {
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
                "tab_" + TrackHelper.INSTANCE.getTabId() + "_" + TrackHelper.INSTANCE.formatName(TrackHelper.INSTANCE.getTabName()),
                type,
                isVerticalLayout() ? "竖屏" : "横屏",
                "album_" + albumId + "_" + TrackHelper.INSTANCE.formatName(albumName),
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
                        VideoPlayerActivityV5.getSmallPlayButton(VideoPlayerActivityV5.this)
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
     * 添加收藏
     */
    public final void addCollection() {
        // Nothing is sent unless isFlagEnabled() passes and favoriteAlbumId is positive.
        if (!isFlagEnabled()) {
            return;
        }
        if (favoriteAlbumId > 0) {
            Api.getInstance().addAlbumCollection(favoriteAlbumId, true, null, null, null).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void hasCollected) {
                    // On success, an AlbumEvent with the static current play index is posted so
                    // that EventBus subscribers can refresh. Failures are ignored.
                    EventBus.getDefault().post(new AlbumEvent(VideoPlayerActivityV5.currentPlayIndex));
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
                Api.getInstance().getSubtitle(subtitlePath).enqueue(new retrofit2.Callback<String>() {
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
                                collectionSentences = srtParser.parse(subtitleContent);
                                VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
                                activity.dispatchSubtitle(
                                        activity.collectionSentences, position, callback);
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

    public final void showVerticalControlsBriefly() {
        cancelVerticalControlsTimer();
        showVerticalControls();

        verticalControlsTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                VideoPlayerActivityV5.onVerticalControlsTimeout(VideoPlayerActivityV5.this);
            }
        };
        verticalControlsTimer.start();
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
            for (int i = 0; i < subtitles.size(); i++) {
                SrtCue cue = (SrtCue) subtitles.get(i);
                if (cue != null) {
                    long startTime = cue.getStartTime();
                    long endTime = cue.getEndTime();
                    // Only the first non-null cue is checked here: a position before it means no
                    // cue can match.
                    if (isFirst) {
                        if (position < startTime) {
                            ToastUtil.show("未获取到当前字幕！");
                            return;
                        }
                        isFirst = false;
                    }
                    int nextIndex = i + 1;
                    // The last cue has no next start to bound it, so its own end time is used,
                    // inclusive at both ends.
                    if (nextIndex >= subtitles.size()) {
                        if (position >= startTime && position <= endTime) {
                            String topText = TextUtils.isEmpty(cue.getText()) ? "" : cue.getText();
                            String bottomText = TextUtils.isEmpty(cue.getTranslation()) ? "" : cue.getTranslation();
                            String rawText = topText + bottomText;
                            if (callback != null) {
                                callback.onSentence(rawText, cue.getStartTime(), cue.getEndTime() - cue.getStartTime());
                            }
                        } else {
                            ToastUtil.show("未获取到当前字幕！");
                            return;
                        }
                    } else {
                        SrtCue next = (SrtCue) subtitles.get(nextIndex);
                        // A null next cue ends the search, and the current cue is returned without
                        // checking position against it.
                        if (next == null) {
                            String topText = TextUtils.isEmpty(cue.getText()) ? "" : cue.getText();
                            String bottomText = TextUtils.isEmpty(cue.getTranslation()) ? "" : cue.getTranslation();
                            String rawText = topText + bottomText;
                            if (callback != null) {
                                callback.onSentence(rawText, cue.getStartTime(), cue.getEndTime() - cue.getStartTime());
                            }
                            return;
                        }
                        long nextStart = next.getStartTime();
                        // Compares with getStartTime() for this cue and for the next one, and reports
                        // the start and the length of the cue to the callback.
                        if (position >= startTime && position < nextStart) {
                            String topText = TextUtils.isEmpty(cue.getText()) ? "" : cue.getText();
                            String bottomText = TextUtils.isEmpty(cue.getTranslation()) ? "" : cue.getTranslation();
                            String rawText = topText + bottomText;
                            if (callback != null) {
                                callback.onSentence(rawText, cue.getStartTime(), cue.getEndTime() - cue.getStartTime());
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
    public final void resetProgressAndPlayback() {
        LetsViewManager.getInstance(AppContext.getContext()).setPlayState(LetsViewManager.STATE_STOPPED);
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
        Api.getInstance().getPlayInfo(video.getId(), resolution + "").enqueue(new BaseApiListener<PlayInfo>() {
            @Override
            public void onApiSuccess(PlayInfo result) {
                LogUtil.log("VideoPlayerActivityV5", "reqPlayInfo.onApiSuccess");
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
                applyPlayInfo(result);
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
     * background-play branch it goes through setCollectionIcon; otherwise it sets the selected state
     * of the getActiveCollectionIcon view. A null answer and a failed request are both shown as not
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
        Api.getInstance().getCollectionStatus(albumId).enqueue(new BaseApiListener<CollectionStatusData>() {
            @Override
            public void onApiSuccess(CollectionStatusData data) {
                if (data != null) {
                    if (data.isLiked()) {
                        VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, true);

                        if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.setCollectionIcon(VideoPlayerActivityV5.this, true);
                        } else {
                            VideoPlayerActivityV5.getActiveCollectionIcon(VideoPlayerActivityV5.this).setSelected(true);
                        }
                    } else {
                        VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                        if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                            VideoPlayerActivityV5.setCollectionIcon(VideoPlayerActivityV5.this, false);
                        } else {
                            VideoPlayerActivityV5.getActiveCollectionIcon(VideoPlayerActivityV5.this).setSelected(false);
                        }
                    }
                    return;
                }
                VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCollectionIcon(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.getActiveCollectionIcon(VideoPlayerActivityV5.this).setSelected(false);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                if (VideoPlayerActivityV5.isBackgroundPlay(VideoPlayerActivityV5.this)) {
                    VideoPlayerActivityV5.setCollectionIcon(VideoPlayerActivityV5.this, false);
                } else {
                    VideoPlayerActivityV5.getActiveCollectionIcon(VideoPlayerActivityV5.this).setSelected(false);
                }
            }
        });
    }

    /**
     * Turns off caching only on the view for the current layout; the other view is left as it is.
     * A null view is skipped.
     */
    public final void disableViewCache() {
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
                        VideoPlayerActivityV5.getHiddenPanel(VideoPlayerActivityV5.this).setVisibility(View.GONE);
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

    /*
     * Hosts the video player screen with two layouts: a vertical one built on smallVideoView with an
     * episodes list, and a horizontal one built on videoView with a video list. Most methods test
     * isVerticalLayout() to choose which views, adapters and seek bars to drive. Both paths share
     * currentIndex, playMode and currentVideo. findAdjacentVideo and getVideoAt read the active
     * adapter, and the lifecycle callbacks pause, resume and finally release the player, timers,
     * dialogs and cast state. Play mode, album progress and tracking events are written to
     * Preferences, the local database and TrackSdk as the user acts.
     */
    /*
     * The album and index are static, so they are shared by every instance of this screen and outlive
     * it.
     */
    public static boolean isDebugMode = false;
    public boolean isDestroyed = false;
    public boolean isEpisodeSwitched = false;
    public boolean isLandscapeRereadMode = false;
    public boolean isRereadMode = false;
    public boolean isSheet = false;
    /**
     * Gates the DLNA reset in onDestroy; when false, casting flags and the device dialog are left
     * as they are.
     */
    public boolean shouldResetState = true;
    /**
     * Toast texts shown by setPlayMode for mode 0 and mode 1.
     */
    private static final String PLAY_MODE_ORDER_STR = "\u987a\u5e8f\u64ad\u653e";
    private static final String PLAY_MODE_SINGLE_STR = "\u5355\u66f2\u5faa\u73af";

    public final void resetPlayer() {
        // The play duration is reported first, while the old video's state is still present,
        // before the view is stopped and progress is zeroed.
        reportPlayDuration();
        removeSubtitle();
        // The line list waits for the next video's lines, so a video without any shows none.
        if (lineAdapter != null) {
            lineAdapter.list.clear();
            lineAdapter.notifyDataSetChanged();
        }
        isCompleted = false;
        isPausedByUser = false;

        // Only the active layout's view is stopped, and its play icons are switched to the paused
        // look.
        if (isVerticalLayout()) {
            smallVideoView.stopPlayback();
            smallVideoView.resetView();
            playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
            smallPlayStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            videoView.stopPlayback();
            videoView.resetView();
            playStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_background);
        }

        // The cache is disabled and the progress display is reset last, after playback has
        // stopped.
        disableViewCache();

        resetProgressDisplay();
    }

    /**
     * Returns the next or previous playable video. With isCache set in single-loop mode (1), it
     * returns the current video. Otherwise it walks the active list up to size times, wrapping
     * around, and returns null if none qualifies. An empty list returns null at once, because the
     * loop never runs.
     */
    public final Video findAdjacentVideo(boolean isCache, boolean isNext, boolean isSetIndex) {
        int idx = currentIndex;
        int step = 1;
        Video candidate;
        // The single-loop shortcut applies only when isCache is true. Called with isCache false,
        // even mode 1 steps through the list.
        if (playMode != 1 || !isCache) {
            PlayerEpisodesAdapter adapter;
            int size;
            int loop;
            // The episodes adapter is used only in vertical layout and only when it exists; in
            // every other case the video adapter is used.
            if (isVerticalLayout() && (adapter = episodesAdapter) != null) {
                size = adapter.getItemCount();
                loop = episodesAdapter.getItemCount();
            } else {
                size = videoAdapter.getItemCount();
                loop = videoAdapter.getItemCount();
            }
            if (playMode == 2) {
                // In random mode the step is a whole number from 0 to size inclusive. A step of 0
                // or size lands back on the current index.
                step = (int) Math.round(Math.random() * size);
            }

            while (loop > 0) {
                loop--;
                // Adding size keeps the value non-negative before the modulo. For example, with
                // size 5, idx 0, step 1 and isNext false: (0 - 1 + 5) % 5 = 4, the last item.
                idx = ((isNext ? idx + step : idx - step) + size) % size;
                candidate = getVideoAt(idx);
                Video dbRecord = queryVideoFromDb(candidate);
                // A video absent from the local database is accepted only while the network is
                // connected.
                if (dbRecord == null && candidate != null) {
                    // 未缓存的视频只在有网时可播放
                    if (!Utility.isNetworkConnected(mActivity)) {
                        continue;
                    }
                    // When isSetIndex is true, the chosen index is written to currentIndex and to
                    // both adapters' selections, so the lists highlight the new video.
                    if (isSetIndex) {
                        currentIndex = idx;
                        PlayerEpisodesAdapter episodes = episodesAdapter;
                        if (episodes != null) {
                            episodes.setSelectedIndex(idx);
                        }
                        videoAdapter.setSelectedIndex(currentIndex);
                    }
                } else {
                    // 无网时需要本地文件，有网时需要列表中存在该视频
                    if ((Utility.isNetworkConnected(mActivity) || TextUtils.isEmpty(dbRecord.getLocalPath()))
                            && (!Utility.isNetworkConnected(mActivity) || candidate == null)) {
                        continue;
                    }
                    if (isSetIndex) {
                        currentIndex = idx;
                        PlayerEpisodesAdapter episodes = episodesAdapter;
                        if (episodes != null) {
                            episodes.setSelectedIndex(idx);
                        }
                        videoAdapter.setSelectedIndex(currentIndex);
                    }
                }
                return candidate;
            }
            return null;
        } else {
            // Single-loop with cache: the current index is reused, with no network or database
            // check.
            return getVideoAt(idx);
        }
    }

    /**
     * Sets progress to zero and puts the formatted zero time in the active layout's seek bar and
     * time label. It also clears the pending auto-play flag.
     */
    public final void resetProgressDisplay() {
        String currentText = Utility.formatTime(0);
        isAutoPlayPending = false;

        // 重置当前播放进度
        currentProgress = 0;

        if (isVerticalLayout()) {
            smallSeekBar.setProgress(0);
            smallCurrentTimeText.setText(currentText);
        } else {
            progressBar.setProgress(0);
            currentTimeText.setText(currentText);
        }
    }

    // 取消自动隐藏计时器
    public final void cancelHintHideTimer() {
        // The field is set to null after cancelling, so repeated calls do nothing.
        CountDownTimer timer = hintHideTimer;
        if (timer != null) {
            timer.cancel();
            hintHideTimer = null;
        }
    }

    // 获取当前屏幕方向名称
    public final String getOrientationName() {
        // Returns one of two fixed labels, chosen by layout. Used as the orientation value in the
        // play-mode tracking events.
        return isVerticalLayout() ? "\u7ad6\u5c4f" : "\u6a2a\u5c4f";
    }

    /**
     * Clears the selected state on every cue. Null entries are skipped, but the list itself must
     * not be null.
     */
    public final void clearSubtitleSelection(List<SrtCue> cueList) {
        for (int pos = 0; pos < cueList.size(); ++pos) {
            SrtCue item = cueList.get(pos);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Leaves sentence-repeat mode. If a video is loaded, a tracking event is sent first, with
     * column "0_1" in vertical layout and "0_0" in horizontal.
     */
    public final void onCaptionRepeatClick() {
        Album album = getCurrentAlbum();
        if (currentVideo != null) {
            String columnId = "0_" + (isVerticalLayout() ? "1" : "0");
            int id = currentVideo.getId();
            TrackHelper trackHelper = TrackHelper.INSTANCE;
            TrackSdk.onEvent("function_video", "caption.repeat.click", columnId,
                    "video_" + id + "_" + trackHelper.formatName(currentVideo.getName()),
                    "videoalbum_" + album.getId() + "_" + trackHelper.formatName(album.getName()),
                    videoView.getSentence(), null);
        }
        if (functionView != null) {
            functionView.setPlayerLineReread(false);
        }
        // In vertical layout, the reread flag is cleared and a paused small view is resumed, with
        // its icons switched to the playing look.
        if (isVerticalLayout()) {
            isRereadMode = false;
            isLineLooping = false; // the line loop that highlightSubtitleAt runs
            cancelControlTimer();
            if (smallVideoView.isPaused()) {
                smallVideoView.resume();
                playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_small);
                smallPlayStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_pause_vertical_background);
            }
        } else {
            // In horizontal layout, the lock overlay is deselected, and pauseVideo is called only
            // if the view is already playing.
            ivLockOverlay.setSelected(false);
            if (videoView.isPlaying()) {
                pauseVideo();
            }
            cancelControlTimer();
        }
    }

    /**
     * Returns a listener that hides the target with GONE once the animation ends. The target is
     * captured, so it must be the view being animated.
     */
    public final AnimatorListenerAdapter createHideAnimatorListener(final View target) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                super.onAnimationEnd(anim);
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator anim) {
                super.onAnimationStart(anim);
            }
        };
    }

    /**
     * Cancels controlTimer and sets it to null, so a second call does nothing.
     */
    public final void cancelControlTimer() {
        CountDownTimer timer = controlTimer;
        if (timer != null) {
            timer.cancel();
            controlTimer = null;
        }
    }

    /**
     * Returns the source name equal to srcPath. If none matches, it returns the first non-empty
     * name, or "" when the list is null, empty or has no named sources. For example, with names
     * ["A", "B"] and srcPath "B" the result is "B"; with srcPath "C" it is "A".
     */
    public final String findSourceName(List<VideoSource> availableSources, String srcPath) {
        String chosen = "";
        if (availableSources != null && availableSources.size() > 0) {
            for (int i = 0; i < availableSources.size(); ++i) {
                VideoSource seg = availableSources.get(i);
                if (seg != null) {
                    String url = seg.getName();
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(chosen)) {
                        chosen = url;
                    }
                    if (url.equals(srcPath)) {
                        return url;
                    }
                }
            }
        }
        return chosen;
    }

    /**
     * Scrolls so that the entry just before the current one sits at the top, which leaves the
     * current video second in view. The index is clamped at 0. The selection is still set to
     * currentIndex, not to the scrolled-to index.
     */
    public final void scrollToPreviousEpisode() {
        if (isVerticalLayout() && episodesAdapter != null) {
            int prevIdx = currentIndex - 1;
            if (prevIdx < 0) prevIdx = 0;
            episodesLayoutManager.scrollToPositionWithOffset(prevIdx, 0);
            episodesAdapter.setSelectedIndex(currentIndex);
        } else {
            int prevIdx = currentIndex - 1;
            if (prevIdx < 0) prevIdx = 0;
            layoutManager.scrollToPositionWithOffset(prevIdx, 0);
            videoAdapter.setSelectedIndex(currentIndex);
        }
    }

    /**
     * Acts only while isHideDelayed is set. It clears that flag, marks hasResumedFromPause and
     * keeps the screen on, so a second call does nothing.
     */
    public final void markPendingResume() {
        if (isHideDelayed) {
            hasResumedFromPause = true;
            isHideDelayed = false;
            DisplayHelper.keepScreenOn();
        }
    }

    public final String getOrientationLabel() {
        if (isVerticalLayout()) {
            return "\u7ad6\u5c4f";
        }
        return "\u6a2a\u5c4f";
    }

    /**
     * Smoothly scrolls to the entry one before episodeIndex, clamped at 0. smoothScroller and the
     * list's layout manager must already exist.
     */
    public final void smoothScrollToEpisode(int episodeIndex) {
        int targetPosition = episodeIndex - 1;
        if (targetPosition < 0) targetPosition = 0;
        lineSmoothScroller.setTargetPosition(targetPosition);
        lineList.getLayoutManager().startSmoothScroll(lineSmoothScroller);
    }

    /**
     * The argument is unboxed, so null would throw. False hides subtitles only in horizontal
     * layout.
     */
    public final void onAutoPlayChanged(Boolean aBoolean) {
        if (aBoolean) {
            setSubtitle(true);
        } else {
            if (!isVerticalLayout()) {
                videoView.hideSubtitle();
            }
        }
    }

    /**
     * Returns null for any index outside the active adapter's range, including negative ones.
     * Callers must handle a null result.
     */
    public final Video getVideoAt(int index) {
        if (isVerticalLayout() && episodesAdapter != null) {
            return (episodesAdapter != null && episodesAdapter.getItemCount() > index && index >= 0) ? (Video) episodesAdapter.items.get(index) : null;
        } else {
            return (videoAdapter != null && videoAdapter.getItemCount() > index && index >= 0) ? videoAdapter.getItems().get(index) : null;
        }
    }

    /**
     * Sends the seek to the cast controller singleton, not to the local player. The log records
     * the calling thread.
     */
    public final void seekCastPosition(long position) {
        LogUtil.log("VideoPlayerActivityV5", "execute seek, current thread: " + Thread.currentThread().getName());
        LetsViewManager.getInstance(AppContext.getInstance()).seekTo(position);
    }

    /**
     * On enable, horizontal layout hides the built-in subtitle and the AI button, then the
     * subtitle views are reset to the stored language. On disable, only horizontal layout restores
     * the views. The button is refreshed in both cases.
     */
    public final void onSubtitleModeChanged(Boolean enabled) {
        if (enabled) {
            if (!isVerticalLayout()) {
                videoView.hideSubtitle();
                aiButton.setVisibility(View.GONE);
            }
            removeSubtitle();
            switchSubtitle(Preferences.getInstance(mActivity).getSubtitleLanguage());
        } else if (!isVerticalLayout()) {
            updateSubtitleCover();
            setSubtitle(true);
        }
        updateSubtitleButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only on request 102 with a result of -1 (RESULT_OK). A missing intent or a false
        // payResult leaves the screen unchanged.
        if (requestCode == 102 && -1 == resultCode) {
            if (intent == null) {
                return;
            }
            if (intent.getBooleanExtra("payResult", false)) {
                refreshVipState();
            }
        }
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Entering landscape in reread mode seeks to the subtitle line first, and then the
        // full-screen bars are applied.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isRereadMode) {
                seekToSubtitleLine();
            }
            setFullScreenBar();
            View view = videoView;
            if (view != null && rootLayout != null) {
                // The layout request is posted so it runs after the configuration change has been
                // applied to the view tree.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).requestLayout();
                        VideoPlayerActivityV5.getRootLayout(VideoPlayerActivityV5.this).requestLayout();
                    }
                });
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Returning to portrait re-enters reread mode if it was active in landscape, then
            // restores the status bar.
            if (isLandscapeRereadMode) {
                enterRereadMode();
            }
            initStatusBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Router parameters are injected before any intent extras are read.
        com.lorvevia.ergedd.router.RouteHelper.getInstance().inject(this);
        isSheet = getIntent().getBooleanExtra("isSheet", false);
        // The layout file depends on isTablet(), so the horizontal and vertical view
        // sets come from different layouts.
        if (isTablet()) {
            setContentView(com.lorvevia.ergedd.R.layout.activity_video_player_v5_horizontal);
        } else {
            setContentView(com.lorvevia.ergedd.R.layout.activity_video_player_v5);
        }
        // The dispatcher is registered here and unregistered at the end of onDestroy.
        playbackEventDispatcher = new PlaybackEventDispatcher(this);
        playbackEventDispatcher.setFocusListener(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            com.brironix.ergedd.util.ImmersiveHelper.applyImmersiveMode(this);
        }
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Portrait is forced only when both isTablet() and isAdFree() are false;
        // otherwise the screen locks to sensor landscape.
        if (!isTablet() && !isAdFree()) {
            initStatusBar();
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setFullScreenBar();
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The views must be bound before loadAlbum starts filling them.
        initSmallPlayerViews();
        loadAlbum();
    }

    @Override
    public void onDestroy() {
        // 清理对话框引用
        dismissDialogs();

        selectedSpeedIndex = -1;
        playbackSpeed = 1.0F;

        if (moreDialog != null) {
            moreDialog.dismiss();
            moreDialog = null;
        }

        exitPlayback(false);

        // 取消所有计时器
        cancelVerticalControlsTimer();
        cancelControlTimer();
        cancelHintHideTimer();

        markPendingResume();

        releasePlayer();

        // 重置状态
        hasShownVipPrompt = false;
        isDestroyed = true;
        hasPendingSeek = false;
        isFreeTrialActive = false;
        isEpisodeSwitched = false;
        // The free-VIP session for "home" is started and then stopped at once.
        FreeVipController.Session session = FreeVipController.session;
        session.start("home");
        session.stop("home");

        cancelNextVideoTimer();

        // 清理Handler消息
        networkCheckHandler.removeCallbacksAndMessages(null);

        refreshPlayer();

        // 上报播放时长
        reportPlayDuration();

        // 释放播放器资源
        if (isVerticalLayout()) {
            SmallAliVideoView view = smallVideoView;
            if (view != null) {
                if (isCacheEnabled) {
                    view.setCacheEnable(true);
                }
                smallVideoView.release();
            }
        } else {
            AliVideoView view = videoView;
            if (view != null) {
                if (isCacheEnabled) {
                    view.setCacheEnable(true);
                }
                videoView.release();
            }
        }

        // 清理DLNA相关资源
        try {
            // DLNA flags and the device dialog are reset only when shouldResetState is true. Any
            // exception here is printed and ignored, so teardown goes on.
            if (shouldResetState) {
                dlnaMode = false;
                exitRequested = false;
                isCasting = false;

                if (dlnaDialog != null && dlnaDialog.isShowing()) {
                    dlnaDialog.dismiss();
                    dlnaDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adPlayerController != null) {
            adPlayerController.dismiss();
            adPlayerController = null;
        }

        if (accompanyPopup != null) {
            accompanyPopup.destroy();
            accompanyPopup = null;
        }

        if (playbackEventDispatcher != null) {
            playbackEventDispatcher.release();
        }

        super.onDestroy();
    }

    /**
     * Runs the event, then syncs both lists' selection to currentIndex and scrolls so the current
     * entry sits second from the top. Any exception is printed and swallowed.
     */
    public void onEventMainThread(TaskEvent event) {
        try {
            event.execute();

            if (episodesAdapter != null) {
                episodesAdapter.setSelectedIndex(currentIndex);
                episodesAdapter.notifyDataSetChanged();

                // 确保选中项在RecyclerView的可视区域
                int targetPosition = currentIndex - 1;
                if (targetPosition < 0) targetPosition = 0;
                episodesLayoutManager.scrollToPositionWithOffset(targetPosition, 0);
            }

            videoAdapter.setSelectedIndex(currentIndex);
            videoAdapter.notifyDataSetChanged();

            int position = currentIndex - 1;
            if (position < 0) position = 0;
            layoutManager.scrollToPositionWithOffset(position, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background flag set here is what lets onResume restart the player and run its
        // checks.
        isBackgroundPlay = true;

        IPlayer player = aliPlayer;
        if (player != null) {
            player.pause();
        }

        if (accompanyPopup != null) {
            accompanyPopup.onPause();
        }

        LogUtil.log("VideoPlayerActivityV5", "onPause");
        markPendingResume();
        PlaybackTimerManager.getInstance().pause();
        cancelPendingMessages();

        // While a DLNA connection is in progress, the method returns before pausing the local
        // views.
        if (isDlnaConnecting) {
            return;
        }

        // In multi-window mode the screen stays visible, so playback is left running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            return;
        }

        // In vertical layout the duration is reported only if the view was playing, then the view
        // is paused and its icons are switched to the paused look.
        if (isVerticalLayout()) {
            if (smallVideoView.isPlaying()) {
                reportPlayDuration();
            }
            smallVideoView.pause();
            playButtonSmall.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_small);
            smallPlayStatusImage.setImageResource(com.lorvevia.ergedd.R.drawable.player_play_vertical_background);
        } else {
            if (videoView.isPlaying()) {
                reportPlayDuration();
            }
            pauseVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When returning from background past the album's free-view count, a non-VIP user who has
        // not yet seen the prompt has the visible panel's flags reset and a hide scheduled.
        if (isBackgroundPlay && currentAlbum != null
                && currentIndex >= currentAlbum.getFree_view_count()
                && !User.isVip() && !hasShownVipPrompt) {

            boolean isBottomPanelVisible = isVerticalLayout()
                    ? landscapeCardView.getVisibility() == View.VISIBLE
                    : hiddenPanel.getVisibility() == View.VISIBLE;

            if (isBottomPanelVisible) {
                isFreeViewShown = false;
                hasResumedFromPause = false;
                restartHideTimer();
            }
        }

        // The player paused in onPause is restarted only if this resume follows a background
        // pause.
        if (isBackgroundPlay && aliPlayer != null) {
            aliPlayer.start();
        }

        if (accompanyPopup != null) {
            accompanyPopup.onResume();
        }

        LogUtil.log("VideoPlayerActivityV5", "onResume");
        PlaybackTimerManager.getInstance().resume();

        // In multi-window mode, resume stops here if the active view is already playing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            boolean isPlaying = isVerticalLayout() ? smallVideoView.isPlaying() : videoView.isPlaying();
            if (isPlaying) {
                return;
            }
        }

        // "power" is the PowerManager service name. The work below runs only while the screen is
        // on.
        PowerManager powerManager = (PowerManager) getSystemService("power");
        if (powerManager != null && powerManager.isScreenOn()) {
            long backgroundTime = Preferences.getInstance(AppContext.getInstance()).getLastGoBackgroundTime();
            // 退到后台超过两小时则重置计时
            if (backgroundTime != 0L && (System.currentTimeMillis() - backgroundTime) / 1000L / 60L / 60L >= 2L) {
                PlaybackTimerManager.getInstance().reset();
                Preferences.getInstance(AppContext.getInstance()).setLastGoBackgroundTime(0L);
            }

            resumePlayback();

            if (!isVerticalLayout() && videoView != null && rootLayout != null) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        VideoPlayerActivityV5.getVideoView(VideoPlayerActivityV5.this).requestLayout();
                        VideoPlayerActivityV5.getRootLayout(VideoPlayerActivityV5.this).requestLayout();
                    }
                });
            }

            // Clearing the flag keeps the steps above from running again until the next onPause.
            isBackgroundPlay = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns null if the video is absent or the lookup throws. A null argument also ends up as
     * null, because the getId call happens inside the try.
     */
    public final Video queryVideoFromDb(Video videoInfo) {
        Video dbVideo = null;
        try {
            dbVideo = LocalDatabaseHelper.getHelper().getVideosDao().queryForId(videoInfo.getId());
        } catch (Exception ignored) {
        }
        return dbVideo;
    }

    /**
     * Stores the last-played video id for the album. The album id comes from the static album, or
     * from the video's own album if there is none, or is 0. createOrUpdate keys by id, so each
     * album keeps one row.
     */
    public final void saveAlbumProgress() {
        int videoId = currentVideo != null ? currentVideo.getId() : 0;
        int selectAlbumId = currentAlbum != null ? currentAlbum.getId() : (currentVideo != null ? currentVideo.getAlbumId() : 0);
        AlbumExtra albumExtra = new AlbumExtra();
        albumExtra.setId(selectAlbumId);
        albumExtra.setLast_video_id(videoId);
        LocalDatabaseHelper
                .getHelper()
                .getAlbumExtraDao()
                .createOrUpdate(albumExtra);
    }

    /**
     * Modes 0 and 2 are both saved and applied as 0, and 1 as 1; other values change nothing. Each
     * mode shows its toast and sends a tracking event.
     */
    public final void setPlayMode(int mode) {
        Album selectAlbum = getCurrentAlbum();
        TrackHelper trackHelper = TrackHelper.INSTANCE;
        switch (mode) {
            case 0:
            case 2:
                Preferences.getInstance(mActivity).setVideoPlayMode(0);
                playMode = 0;
                ToastUtil.show(PLAY_MODE_ORDER_STR);

                // With no current video the method returns here, so refreshPlayModeIcon at the end
                // runs only when a video exists.
                if (currentVideo == null) {
                    return;
                }
                TrackSdk.onEvent("function_video", "playset", "order",
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + selectAlbum.getId() + "_" + trackHelper.formatName(selectAlbum.getName()),
                        getOrientationName(), null);
                break;
            case 1:
                Preferences.getInstance(mActivity).setVideoPlayMode(1);
                playMode = 1;
                ToastUtil.show(PLAY_MODE_SINGLE_STR);
                if (currentVideo == null) {
                    return;
                }
                TrackSdk.onEvent("function_video", "playset", "singles",
                        "video_" + currentVideo.getId() + "_" + trackHelper.formatName(currentVideo.getName()),
                        "videoalbum_" + selectAlbum.getId() + "_" + trackHelper.formatName(selectAlbum.getName()),
                        getOrientationName(), null);
                break;
            default:
                break;
        }
        // Reached only after a tracking event or an unrecognised mode, and it redraws the icon
        // from playMode.
        updatePlayModeIcon();
    }

    /*
     * Drives video playback: fields hold the current video, the album, the episode index, the speed
     * and the subtitle mode, and methods act on them. Those methods switch episodes, change speed or
     * subtitles, toggle album and video favorites through remote services, share or copy links, and
     * log each action with TrackSdk. Clicks from either episode list follow the same steps: reset
     * speed and subtitle state, hide any visible control panel, save the old and new indices, then
     * track and start playback. Static fields such as currentAlbum are shared by all instances, and
     * their album id wins over the video's own when requests are built. Whether the layout is vertical
     * decides which video view or control gets speed, subtitle and collect-state updates.
     */
    /*
     * 视频播放
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int enterCount = 0;
    public static boolean isShowing = false;
    public LinearLayout hEmptyLayout;
    public LinearLayout controlBarLayout;
    public View footerView;
    public LinearLayout functionLayout;
    public boolean existThenBack;
    public TextView tipText;
    public String sourceFrom;
    public ImageView playImage;
    public View headerView;
    public RelativeLayout playerContainer;
    public LinearLayoutManager episodeListLayoutManager;
    public RelativeLayout guideLayout;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    public final Handler mRootHandler = new Handler(Looper.getMainLooper());
    public boolean isScreenLocked = false;
    /**
     * Written only by selectSubtitleUrl, and only when a source matches. It is true when the
     * matched source is not the "无字幕" one.
     *
     * Becomes true for any source name other than the literal "无字幕" label, and is also taken from
     * the play info's with_srt flag.
     */
    public boolean hasSubtitle = false;

    /**
     * Finds locally stored report records that match both the video id and the album id. On a
     * database exception the empty list made before the query is returned, so callers get no
     * records instead of an error.
     */
    public final List queryVideoInfo(int videoId, int albumId) {
        List<VideoReportInfo> list = new ArrayList<>();
        try {
            list = LocalDatabaseHelper.getHelper().getVideoInfoDAO().queryBuilder()
                    .where()
                    .eq("video_id", videoId)
                    .and()
                    .eq("album_id", albumId)
                    .query();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sends an album collection toggle to the server and updates the UI from the reply. The
     * server's liked flag, not any local state, decides whether the collect control ends up
     * selected. Tracking is logged only when a video is present, with targetAlbumId as the event
     * value.
     */
    public final void toggleCollection(int targetAlbumId) {
        Album current = getCurrentAlbum();

        if (currentVideo != null) {
            TrackSdk.onEvent("function_video",
                    "collection",
                    String.valueOf(targetAlbumId),
                    "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                    "videoalbum_" + current.getId() + "_" + TrackHelper.INSTANCE.formatName(current.getName()),
                    getOrientationName(),
                    null);
        }
        if (currentVideo != null) {
            currentVideo.getId();
        }
        // The album id prefers the static currentAlbum, falls back to the video's album id, and
        // stays an empty string when both are null.
        String albumId = "";
        if (currentAlbum != null) {
            albumId = currentAlbum.getId() + "";
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId() + "";
        }

        Api.collectionService().toggleAlbumCollection(albumId, targetAlbumId)
                .enqueue(new BaseApiListener<CollectionStatusData>() {
                    @Override
                    public void onApiSuccess(CollectionStatusData data) {
                        // A null reply is handled like "not liked": the flag and control are
                        // cleared and the cancel toast is shown.
                        if (data != null && data.isLiked()) {
                            VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, true);
                            // In the vertical layout the state goes to the vertical buttons;
                            // otherwise it sets the selected state of the collect view.
                            if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                                VideoPlayerActivityV5.updateVerticalCollectState(VideoPlayerActivityV5.this, true);
                            } else {
                                VideoPlayerActivityV5.getCollectView(VideoPlayerActivityV5.this).setSelected(true);
                            }

                            ToastUtil.show(R.string.collection_success_title);
                        } else {
                            VideoPlayerActivityV5.setCollectedFlag(VideoPlayerActivityV5.this, false);
                            if (VideoPlayerActivityV5.isVerticalLayout(VideoPlayerActivityV5.this)) {
                                VideoPlayerActivityV5.updateVerticalCollectState(VideoPlayerActivityV5.this, false);
                            } else {
                                VideoPlayerActivityV5.getCollectView(VideoPlayerActivityV5.this).setSelected(false);
                            }
                            ToastUtil.show(R.string.collection_cancel);
                        }
                        // Posted after either outcome so other subscribers can reload their
                        // collection data.
                        EventBus.getDefault().post(new CollectionChangedEvent());
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Any exception thrown while showing the error is caught and printed, so
                        // it never escapes the callback.
                        try {
                            ToastUtil.show(error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both branches reset the subtitle mode to 1. The parameter is unboxed, so it must not be
     * null. Turning refinement on dismisses the guide and applies mode 1. Turning it off cancels
     * the auto-hide timer, then either hides smallPrecisionWarnText (vertical) or resets the large view's
     * subtitle and reapplies the stored subtitle language (horizontal).
     */
    public final void setRefinementEnabled(Boolean isChecked) {
        if (isChecked) {
            defaultSubtitleMode = 1;
            dismissGuide();
            selectSubtitleMode(defaultSubtitleMode);
        } else {
            defaultSubtitleMode = 1;

            cancelHintHideTimer();
            if (isVerticalLayout()) {
                smallPrecisionWarnText.setVisibility(View.GONE);
            } else {
                videoView.resetSubtitle();
                setSubtitle(true);
                precisionWarnText.setVisibility(View.GONE);
                switchSubtitle(Preferences.getInstance(mActivity).getSubtitleLanguage());
            }
        }
        // The UI refresh runs in both cases before the early return, so it happens even when no
        // video is loaded.
        updateSubtitleCover();
        if (currentVideo == null) {
            return;
        }
        Album album = getCurrentAlbum();

        String subtitleState = isChecked ? "on" : "off";

        TrackSdk.onEvent("function_video",
                "refinement",
                subtitleState,
                "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                getOrientationLabel(),
                ""
        );
    }

    /**
     * Starts from the play info's main URL and replaces it only when subtitle sources exist. In
     * refinement mode the first source whose name matches the current mode wins. For example, mode
     * 2 scans for "英文" and returns that URL with hasSubtitle set to true. If nothing matches, the
     * main URL is kept and hasSubtitle is left as it was.
     */
    public final String selectSubtitleUrl(PlayInfo currentPlayInfo) {
        String manualUrl = currentPlayInfo.getUrl();
        List<VideoSource> srtSources = currentPlayInfo.getSrt_sources();
        if (srtSources != null && srtSources.size() > 0) {

            boolean subtitleEnabled = Preferences.getInstance(AppContext.getInstance()).isRefinementMode();

            if (subtitleEnabled) {

                for (int i = 0; i < srtSources.size(); i++) {
                    VideoSource source = srtSources.get(i);
                    if (source != null) {
                        String sourceName = source.getName();
                        if (defaultSubtitleMode == 3 && "双语".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle = true;
                            break;
                        } else if (defaultSubtitleMode == 2 && "英文".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle = true;
                            break;
                        } else if (defaultSubtitleMode == 1 && "无字幕".equals(sourceName)) {
                            manualUrl = source.getUrl();
                            hasSubtitle = false;
                            break;
                        }
                    }
                }
            } else {

                // Outside refinement mode, the language stored in preferences decides the choice.
                String storedLangCode = Preferences.getInstance(mActivity).getSubtitleLanguage();

                // The first source is the default. A source whose name equals the stored language
                // replaces it.
                manualUrl = srtSources.get(0).getUrl();

                if (!TextUtils.isEmpty(storedLangCode)) {
                    for (int i = 0; i < srtSources.size(); i++) {
                        VideoSource source = srtSources.get(i);
                        if (source != null) {
                            String sourceName = source.getName();
                            if (storedLangCode.equals(sourceName)) {
                                manualUrl = source.getUrl();
                                hasSubtitle = !(("无字幕").equals(sourceName) || ("无字幕").equals(sourceName));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return manualUrl;
    }

    /**
     * isCollected describes the current state, so true removes the favorite and false adds it. The
     * tracking value is "0_" for removal or "1_" for adding, followed by 1 for vertical and 0
     * otherwise; adding in vertical layout logs "1_1". On success the word dialog's collect state
     * is updated only if the dialog exists. On failure only an error toast is shown.
     */
    public final void updateCollectStatus(boolean isCollected, String from, int selectAlbumId) {
        // Video id for the add request, or an empty string when no video is loaded.
        String videoId = "";
        if (currentVideo != null) {
            videoId = currentVideo.getId() + "";
        }
        // Album id, taken in the same order as elsewhere: static currentAlbum first, then the
        // video's album id, else empty.
        String albumId = "";
        if (currentAlbum != null) {
            albumId = currentAlbum.getId() + "";
        } else if (currentVideo != null) {
            albumId = currentVideo.getAlbumId() + "";
        }
        if (isCollected) {
            Album album = getCurrentAlbum();

            if (currentVideo != null) {
                TrackSdk.onEvent("function_video",
                        "vcard.video.collect.click",
                        "0_" + (isVerticalLayout() ? 1 : 0),
                        "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        from,
                        null);
            }
            List<Integer> list = new ArrayList<>();
            list.add(selectAlbumId);
            // The delete request body is JSON of a DeleteContentData whose only key is
            // selectAlbumId.
            DeleteContentData requestData = new DeleteContentData();
            requestData.setKeys(list);
            String body = JsonUtil.toJson(requestData);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);

            Api.getInstance().deleteWords(requestBody).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer data) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setLikeState(false);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        ToastUtil.show(error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {

            Album album = getCurrentAlbum();

            if (currentVideo != null) {
                TrackSdk.onEvent("function_video",
                        "vcard.video.collect.click",
                        "1_" + (isVerticalLayout() ? 1 : 0),
                        "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()),
                        "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()),
                        from, null);
            }
            // The add request passes the album id, then the video id, a zero long and the source
            // label.
            Api.getInstance().addWord(albumId, videoId, 0L, from).enqueue(new BaseApiListener<Integer>() {
                @Override
                public void onApiSuccess(Integer data) {
                    if (VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this) != null) {
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setLikeState(true);
                        VideoPlayerActivityV5.getWordDialog(VideoPlayerActivityV5.this).setLikeId(data);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage error) {
                    try {
                        ToastUtil.show(error.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Does nothing when the clicked item is the video already playing. If reading the item throws
     * (for example, a position outside the list or an item that is not a Video), the exception is
     * printed and the method returns. Items marked as fake data are also ignored.
     */
    public final void onEpisodeClick(PlayerEpisodesAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.log("VideoPlayerActivityV5", "video.vertical.list.click");
        Utility.preventRepeatClick(view);
        Video video;
        try {
            video = (Video) adapter.items.get(position);
            if (video != null) {
                Video currentVideo = VideoPlayerActivityV5.this.currentVideo;
                if (video.equals(currentVideo)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (video.isFakeData()) return;

        // The outgoing video is finished while currentIndex still points at it, before any index
        // fields change.
        reportPlayDuration();
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            functionView.refreshLineState();
        }
        defaultSubtitleMode = 1;
        isEpisodeSwitched = true;
        usePreviousIndex = true;
        // If the control layout is showing, background play is cleared, the layout hidden and the
        // player stopped before the new episode starts.
        if (controlLayout.getVisibility() == View.VISIBLE) {
            isBackgroundPlay = false;
            controlLayout.setVisibility(View.GONE);
            stopPlayer();
        }
        // When existThenBack is set or direct play is not allowed, the exit is marked pending and
        // the cast manager gets a state change.
        if (existThenBack || !directPlayable) {
            isPendingExit = true;
            LetsViewManager.getInstance(AppContext.getInstance()).setPlayState(LetsViewManager.STATE_STOPPED);
        }
        // The old index is saved before it is overwritten. Switching from item 2 to item 5 leaves
        // previousIndex at 2 and currentIndex at 5.
        previousIndex = currentIndex;
        currentIndex = position;
        episodesLayoutManager = manager;
        adapter.setSelectedIndex(currentIndex);
        // Only this click path zeroes the stored progress and the small seek bar; onListItemClick
        // leaves them as they are.
        if (existThenBack || !directPlayable) {
            // 集切换时清零进度
            currentProgress = 0;
            smallSeekBar.setProgress(0);
            LetsViewManager.getInstance(AppContext.getInstance()).setPlayState(LetsViewManager.STATE_STOPPED);
        }
        // Player-create tracking is logged before playback starts for the new index.
        trackPlayerCreate();
        startPlaybackSetup();
    }

    /**
     * Everything runs inside one try that swallows exceptions. If any step fails, such as a
     * missing video or clipboard, nothing is copied and no toast is shown. The album name is empty
     * whenever currentAlbum is null, even when the id came from the video.
     */
    public final void copyShareLink() {
        try {
            final String orientationLabel = getOrientationLabel();
            TrackSdk.onEvent("share", "share.dialog.click", "", "copy", "video", orientationLabel, null);

            int realAlbumId = 0;
            if (currentAlbum != null) {
                realAlbumId = currentAlbum.getId();
            } else if (currentVideo != null) {
                realAlbumId = currentVideo.getAlbumId();
            }

            Object realAlbumName = currentAlbum != null ? currentAlbum.getName() : "";
            Share share = currentVideo.getShare((String) realAlbumName, realAlbumId);
            // "clipboard" is the string value of Context.CLIPBOARD_SERVICE.
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService("clipboard");
            clipboard.setText(share.getUrl());
            ToastUtils.showShort("链接已复制");
        } catch (Exception ignored) {
        }

    }

    /**
     * Hides both the status bar and the navigation bar and lets content draw under them.
     * initStatusBar, by contrast, fits the system windows and hides only the navigation bar.
     */
    public final void setFullScreenBar() {
        ImmersionBar.with(VideoPlayerActivityV5.this)
                .fitsSystemWindows(false)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

    /**
     * Stores the index and value so later switches and the vertical buttons see the current
     * choice, then applies the speed to the video view that matches the layout. The toast joins
     * the label with the speed suffix, so a label of "1.5" shows "1.5" followed by the tripe_speed
     * text. Tracking is skipped when no video is loaded.
     */
    public final void setPlaybackSpeed(int speedIndex, float speedValue, String speedLabel) {
        selectedSpeedIndex = speedIndex;
        playbackSpeed = speedValue;
        if (isVerticalLayout()) {
            smallVideoView.setSpeed(speedValue);
        } else {
            videoView.setSpeed(speedValue);
        }
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(speedIndex);
        }
        ToastUtil.show(speedLabel + getString(R.string.tripe_speed));
        if (currentVideo == null) {
            return;
        }
        Album album = getCurrentAlbum();
        TrackSdk.onEvent("function_video", "speed", speedLabel, "video_" + currentVideo.getId() + "_" + TrackHelper.INSTANCE.formatName(currentVideo.getName()), "videoalbum_" + album.getId() + "_" + TrackHelper.INSTANCE.formatName(album.getName()), getOrientationLabel(), null);
    }

    /**
     * Records "video_login" as the login source and sets the free VIP controller's source and page
     * key before checking the login type. A failed check opens phone number verification and a
     * successful one opens ELoginActivity. dlnaNotice only decides whether the warning toast
     * appears, and it applies the same way in both cases.
     */
    public final void requireLogin(boolean dlnaNotice) {
        TrackHelper.INSTANCE.setLoginFrom("video_login");
        FreeVipController.Companion contr = FreeVipController.Companion;
        contr.setSource("video");
        contr.setPageKey(getAlbumTrackKey());

        LoginHelper.preLogin(new LoginHelper.LoginResultCallback() {

            @Override
            public void onFailed(String error) {
                if (dlnaNotice) {
                    ToastUtil.show(R.string.collection_login_warn);
                }
                PhoneNumberVerifyActivity.startWithParams(VideoPlayerActivityV5.this, 0, 0, true);
            }

            @Override
            public void onSuccess() {
                if (dlnaNotice) {
                    ToastUtil.show(R.string.collection_login_warn);
                }
                ELoginActivity.startWithParams(VideoPlayerActivityV5.this, 0, 0, true);
            }

        });
    }

    /**
     * Sets up the list, adapter and click listeners before episodes load, so loaded items have a
     * target. Orientation 0 is LinearLayoutManager.HORIZONTAL. The adapter gets the static
     * currentAlbum. Cast views are built only when the multicast permission is granted. After that
     * the episodes load and the show and player-create events are logged.
     */
    public final void initData() {
        episodeListLayoutManager = new LinearLayoutManager(mActivity, 0, false);
        songList.setLayoutManager(episodeListLayoutManager);
        videoAdapter = new VideoPlayerAdapter(mActivity);
        videoAdapter.setAlbum(currentAlbum);
        songList.setAdapter(videoAdapter);

        loadPlayMode();
        initClickListeners();
        Glide.get(mActivity).clearMemory();
        Preferences preference = Preferences.getInstance(AppContext.getInstance());
        isCacheEnabled = preference.isCacheControl();

        isDlnaAvailable = AppUtils.checkPermissions(this, "android.permission.CHANGE_WIFI_MULTICAST_STATE");
        if (isDlnaAvailable) {
            initDlnaViews();
        }
        loadEpisodes();
        reportPlayerShow(getOrientationName());
        trackPlayerCreate();
    }

    /**
     * White status and navigation bars with light status-bar font. Content fits the system windows
     * and only the navigation bar is hidden.
     */
    public final void initStatusBar() {
        ImmersionBar.with(VideoPlayerActivityV5.this)
                .fitsSystemWindows(true)
                .autoDarkModeEnable(true)
                .statusBarDarkFont(false)
                .statusBarColor(R.color.white)
                .navigationBarColor(R.color.white)
                .flymeOSStatusBarFontColor(R.color.black)
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
                .init();
    }

    /**
     * Same flow as onEpisodeClick, with three differences: it reads from the VideoPlayerAdapter,
     * it hides horizontalDlnaPanel instead of the control layout, and it stores the manager in
     * layoutManager. Playback progress and the small seek bar are not reset here.
     */
    public final void onListItemClick(VideoPlayerAdapter adapter, LinearLayoutManager manager, int position, View view) {
        LogUtil.log("VideoPlayerActivityV5", "video.list.click");
        Utility.preventRepeatClick(view);
        Video video;
        try {
            video = (Video) adapter.getItems().get(position);
            if (video != null) {
                Video currentVideo = VideoPlayerActivityV5.this.currentVideo;
                if (video.equals(currentVideo)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (video.isFakeData()) return;

        reportPlayDuration();
        selectedSpeedIndex = -1;
        playbackSpeed = 1.0f;
        if (functionView != null) {
            functionView.setSelectedSpeedIndex(-1);
            functionView.refreshLineState();
        }
        defaultSubtitleMode = 1;
        isEpisodeSwitched = true;
        usePreviousIndex = true;
        if (horizontalDlnaPanel.getVisibility() == View.VISIBLE) {
            isBackgroundPlay = false;
            horizontalDlnaPanel.setVisibility(View.GONE);
            stopPlayer();
        }
        if (existThenBack || !directPlayable) {
            isPendingExit = true;
            LetsViewManager.getInstance(AppContext.getInstance()).setPlayState(LetsViewManager.STATE_STOPPED);
        }
        previousIndex = currentIndex;
        currentIndex = position;
        layoutManager = manager;
        adapter.setSelectedIndex(currentIndex);
        if (existThenBack || !directPlayable) {
            LetsViewManager.getInstance(AppContext.getInstance()).setPlayState(LetsViewManager.STATE_STOPPED);
        }
        trackPlayerCreate();
        startPlaybackSetup();
    }

    /**
     * The share click is tracked before the network check, so an offline tap is still counted.
     * Offline, a toast is shown and nothing is shared. getShare is called on video directly, so a
     * video must be loaded when this runs online.
     */
    public final void shareVideo(boolean shareToMoments) {
        String orientationLabel = getOrientationLabel();
        TrackSdk.onEvent("share", "share.dialog.click", "", shareToMoments ? "moment" : "wechat", "video",
                orientationLabel, null);
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtils.showShort(mActivity.getString(R.string.net_work_share_button_error_title));
            return;
        }
        int realAlbumId = 0;
        if (currentAlbum != null) {
            realAlbumId = currentAlbum.getId();
        } else if (currentVideo != null) {
            realAlbumId = currentVideo.getAlbumId();
        }

        // The album name falls back to an empty string while the id may still come from the video.
        String realAlbumName = VideoPlayerActivityV5.currentAlbum != null ? VideoPlayerActivityV5.currentAlbum.getName() : "";
        Share share = currentVideo.getShare(realAlbumName, realAlbumId);
        ShareHelper.getInstance(mActivity).shareToWeChat(share, shareToMoments);
    }

    /**
     * Shows the cached album list only when it is non-null and non-empty. The adapter gets the
     * data, the center layout becomes visible, and the album, bottom control, empty, cache and
     * vertical button views are hidden. With no cached albums, no view changes.
     */
    public final void refreshAlbumList() {
        int currentProfileCount = ConfigUtils.INSTANCE.getInt("vc_scp_albums", -1);
        if (User.isVip() && currentProfileCount != -1) {
            long vip_login_scp_album = ConfigUtils.INSTANCE.getInt("vc_scp_albums", -1);
            long vip_login_play_count = Preferences.getInstance(mActivity).getVipPlayCount();
            int compareResult = Long.compare(vip_login_scp_album, vip_login_play_count);
        }
        Preferences preference = Preferences.getInstance(AppContext.getInstance());
        preference.getOwnAlbums();

        List list = AlbumListCache.getInstance().albums;

        if (list != null && list.size() > 0) {
            albumAdapter.replaceAlbums(list);
            recommondAdapter.getList().clear();
            recommondAdapter.getList().addAll(list);
            recommondAdapter.notifyDataSetChanged();
            albumLayout.setVisibility(View.GONE);
            bottomControlLayout2.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
            hEmptyLayout.setVisibility(View.GONE);
            cacheButton.setVisibility(View.GONE);
            functionView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is shown on collectionSwitch. True shows the cancel-collection drawable and false shows the
     * plain collection drawable.
     */
    public final void setCollectionIcon(boolean isCollected) {
        if (isCollected) {
            collectionSwitch.setImageResource(R.drawable.ic_video_player_collection_cancel);
        } else {
            collectionSwitch.setImageResource(R.drawable.ic_video_player_collection);
        }
    }

    /*
     * Runs a video player screen with two layouts: a vertical one built on smallVideoView,
     * smallSeekBar and playButtonSmall, and another built on videoView, progressBar and playStatusImage.
     * Almost every method checks isVerticalLayout() to choose which set to use. Switching the video
     * source or the subtitle saves a resume point in bufferStart from the seek-bar percentage, stops
     * the player, and starts the new URL. Subtitle cues held by lineAdapter follow the playback
     * position, and the flags isLineLooping, lineRereadStart and lineRereadEnd control looping over
     * one line. Event-bus handlers hide panels for VIP users and refresh screen state.
     */
    /*
     * Registered under this route path, so other screens can open the player by path instead of naming
     * the class.
     */
    /**
     * These fields are static, so they belong to the class rather than to one screen instance and
     * keep their values across instances in the same process.
     */
    public static int savedIndex;
    public static int savedPosition;
    public static boolean isRestored = false;
    public View smallControlView;
    public View nextView;
    public LinearLayout rightLayout;
    public ImageView deviceStatusText;
    /**
     * The end of the line being reread: seekToSubtitleLine stores the selected cue's end
     * here and its start in lineRereadStart. enterRereadMode then looks up the cue that contains lineRereadStart.
     */
    public long lineRereadEnd = 0L;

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
        hasSubtitle = !"无字幕".equals(name);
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
                smallPlayStatusImage.setImageResource(R.drawable.player_pause_vertical_background);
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
                playStatusImage.setImageResource(R.drawable.player_pause_background);
            }
            hasSavedPosition = true;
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
                videoView.post(() -> activity.hideLoading());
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
        Api.getInstance().downloadFile(str).enqueue(new retrofit2.Callback() {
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
                        collectionSentences = parser.parse(body);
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
        if (isLineLooping) {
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
                long lastStart = subtitle.getStartTime();
                long lastEnd = subtitle.getEndTime();

                // Example: for a selected cue from 12000 to 15500, a position of 15600 pauses the
                // small player and schedules a seek back to 12000. Only the vertical player is
                // handled in this branch.
                if (position >= lastEnd) {
                    smallVideoView.pause();
                    playButtonSmall.setImageResource(R.drawable.player_play_vertical_small);
                    smallPlayStatusImage.setImageResource(R.drawable.player_play_vertical_background);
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
                long start = subtitle.getStartTime();
                long end = subtitle.getEndTime();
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
                        hasSubtitle = !"无字幕".equals(name);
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
                                smallPlayStatusImage.setImageResource(R.drawable.player_pause_vertical_background);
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
                                playStatusImage.setImageResource(R.drawable.player_pause_background);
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

    public final void applyPlayInfo(PlayInfo playInfo) {
        // Nothing is applied until a current video exists. The database copy of the video is
        // updated with the duration and subtitle background before anything else.
        if (currentVideo == null) {
            return;
        }
        hasSubtitle = playInfo.getWith_srt();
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
        // Subtitles are handed off for download before onPlayInfoLoaded runs, and onPlayInfoLoaded is
        // called last.
        SubtitleDownloadUtil.INSTANCE.downloadSubtitles(processSubtitles(subtitles), currentVideo);
        preDownloadSubtitles();

        VideoPlayerActivityV5 activity = VideoPlayerActivityV5.this;
        activity.onPlayInfoLoaded(playInfo);
    }

    public final void fetchSubtitleFile(String url, String name) {
        Api.getInstance().downloadFile(url).enqueue(new retrofit2.Callback() {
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
        LogUtil.log("VideoPlayerActivityV5", "setVideoPath:-->" + str);
        // Stops the audio service first, so audio and video do not play at the same time.
        AudioService.Companion.stopAudio();

        if (isVerticalLayout()) {
            showVerticalControlsBriefly();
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
        // The preference and the isWordCardOpen flag both take the new value even when no video is
        // loaded. Marks and tracking happen only when currentVideo is set.
        Preferences.getInstance(AppContext.getContext()).setWordCardOpen(enabled);
        isWordCardOpen = enabled;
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
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                String params = trackHelper.formatName(currentVideo.getName());
                String albumParams = trackHelper.formatName(album.getName());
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
                TrackHelper trackHelper = TrackHelper.INSTANCE;
                String params = trackHelper.formatName(currentVideo.getName());
                String albumParams = trackHelper.formatName(album.getName());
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
        AnimUtil.fadeOut(card, 500, listener);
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
    public void pauseVideo() {
        videoView.pause();
        playStatusImage.setImageResource(R.drawable.player_play_background);
        cancelNextVideoTimer();
    }

    public final void enterRereadMode() {
        // Set first, so highlightSubtitleAt starts looping the selected line from the next
        // position update.
        isLineLooping = true;

        // Find the subtitle line that contains the saved position
        int targetIndex = -1;
        List subtitles = collectionSentences;
        // A lineRereadStart of 0 counts as "no saved point", so no line is selected and no seek happens.
        if (subtitles != null && !subtitles.isEmpty() && lineRereadStart > 0) {
            for (int i = 0; i < collectionSentences.size(); i++) {
                SrtCue subtitle = (SrtCue) collectionSentences.get(i);
                if (subtitle == null) {
                    continue;
                }
                long start = subtitle.getStartTime();
                long end = subtitle.getEndTime();
                if (lineRereadStart >= start && lineRereadStart < end) {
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
        if (smallView != null && lineRereadStart > 0) {
            smallView.seekTo(lineRereadStart);
            // Only a paused player is started again, and the icons are switched to the playing
            // state to match.
            if (smallVideoView.isPaused()) {
                smallVideoView.start();
                ImageView playIcon = playButtonSmall;
                if (playIcon != null) {
                    playIcon.setImageResource(R.drawable.player_pause_vertical_small);
                }
                ImageView pauseIcon = smallPlayStatusImage;
                if (pauseIcon != null) {
                    pauseIcon.setImageResource(R.drawable.player_pause_vertical_background);
                }
            }
        }
    }

    public void hideFunctionPanel() {
        // The vertical layout hides both containers. The other layout hides only horizontalDlnaPanel.
        if (isVerticalLayout()) {
            dlnaContainerVertical.setVisibility(View.GONE);
        }
        horizontalDlnaPanel.setVisibility(View.GONE);
    }

    public boolean unlockBackgroundPlay() {
        // Returns false and changes nothing when the audio lock is off. Otherwise it returns
        // true, even if no video is loaded.
        if (!isAudioLocked) {
            return false;
        }

        isAudioLocked = false;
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
        TrackHelper trackHelper = TrackHelper.INSTANCE;
        String params = trackHelper.formatName(currentVideo.getName());
        String albumParams = trackHelper.formatName(album.getName());
        TrackSdk.onEvent("function_video", "toaudio", "unlock",
                "video_" + videoId + "_" + params,
                "videoalbum_" + album.getId() + "_" + albumParams,
                getOrientationName(), null);

        return true;
    }

    public final void resumeVideo() {
        // Starts the non-vertical player, shows its pause icon and restarts the auto-hide timer.
        videoView.start();
        playStatusImage.setImageResource(R.drawable.player_pause_background);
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

        // Example: a cue from 8000 to 11000 sets lineRereadStart to 8000 and lineRereadEnd to 11000.
        lineRereadStart = subtitle.getStartTime();
        lineRereadEnd = subtitle.getEndTime();
        isAbLoopActive = true;

        ImageView lockIcon = ivLockOverlay;
        if (lockIcon != null) {
            lockIcon.setSelected(true);
        }

        if (rereadTip != null && rereadTip.getVisibility() != View.VISIBLE) {
            rereadTip.setVisibility(View.VISIBLE);
        }

        // Cleared so highlightSubtitleAt goes back to following playback instead of looping.
        isLineLooping = false;

        VerticalPlayerFunctionView functionPanel = functionView;
        if (functionPanel != null) {
            functionPanel.setPlayerLineReread(false);
        }

        AliVideoView aliView = videoView;
        if (aliView != null) {
            aliView.seekTo(lineRereadStart);
            // The player is moved to the cue start, then resumeVideo resumes playback from there.
            resumeVideo();
        }
    }

    public final void hideAllControls() {
        // Hides every control group of the non-vertical layout.
        backPlayView.setVisibility(View.GONE);
        rightLayout.setVisibility(View.GONE);
        bottomControlsLayout.setVisibility(View.GONE);
        dlnaLayout.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        aiButton.setVisibility(View.GONE);
    }

    public final void stopCasting() {
        // Disconnects through the shared manager instance. The isCasting flag is not changed here.
        LetsViewManager.getInstance(AppContext.getContext()).disconnect();
    }

    public final void showBackgroundPlayMask() {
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
        disableViewCache();
    }

    public void onEventMainThread(PlayerRefreshEvent playerRefreshEvent) {
        trackPlayerCreate();
        updateSubtitleCover();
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

    /**
     * The video view of the layout in use: the small one in portrait, the full one otherwise.
     */
    public AliVideoView getPlayer() {
        return isVerticalLayout() ? smallVideoView : videoView;
    }

    /**
     * Ends casting on the device and hands playback back to the phone; reload true loads the
     * current video again.
     */
    public final void stopDlna(boolean reload) {
        stopCasting();
        isCasting = false;
        restoreLocalPlayback(reload);
    }

    /**
     * While casting, shows the message and returns true, so the caller stops; otherwise false.
     */
    public final boolean showCastingTip(String message) {
        if (isCasting) {
            ToastUtil.show(message);
            return true;
        }
        return false;
    }

    /**
     * Plays the current video again from its start on the view in use.
     */
    public final void repeatCurrentVideo() {
        AliVideoView player = getPlayer();
        player.seekTo(0);
        player.start();
    }

    /**
     * True while the screen is set to landscape, which shows the full-screen player.
     */
    public final boolean isFullScreenMode() {
        return getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Sets the play icons of the layout in use from whether its view is playing.
     */
    public final void refreshPlayButton() {
        if (isVerticalLayout()) {
            boolean playing = smallVideoView.isPlaying();
            playButtonSmall.setImageResource(playing ? R.drawable.player_pause_vertical_small : R.drawable.player_play_vertical_small);
            smallPlayStatusImage.setImageResource(playing ? R.drawable.player_pause_vertical_background : R.drawable.player_play_vertical_background);
        } else {
            playStatusImage.setImageResource(videoView.isPlaying() ? R.drawable.player_pause_background : R.drawable.player_play_background);
        }
    }

    private void onScreenLocked() {
        controlLayout.setVisibility(View.GONE);
    }

    private void onLockMaskClick(View v) {
        unlockTipView.setVisibility(View.VISIBLE);
    }
}
