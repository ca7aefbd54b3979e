/*
 * Player screen for albums, opened either through its ARouter path or through one of four static
 * launchers. Each launcher checks the context, builds an intent with CLEAR_TOP (adding NEW_TASK
 * outside an Activity), calls resetPlaybackStatics, writes the chosen album or playlist into
 * static fields and then starts the activity, so the static fields rather than intent extras carry
 * the content; only S6 adds an extra. Each instance keeps its views, adapters, timers and many
 * state flags as public fields. Two handlers drive timed work: mainHandler runs
 * hideControlsRunnable on the main looper, and networkCheckHandler restarts playback setup when
 * the active video view is not playing. Click handlers record the click with
 * Utility.trackViewClick before they toggle controls, retry, ask for login or open the buy page.
 */
package com.lorvevia.ergedd.ui.phone.player;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.AliPlayer;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Overlay;
import com.lorvevia.ergedd.data.PlayInfo;
import com.lorvevia.ergedd.data.Subtitle;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.HomeAlbumListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerEpisodesAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.PlayerLineAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.VideoPlayerAdapter;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.PlaybackEventDispatcher;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.VerticalPlayerFunctionView;
import com.lorvevia.ergedd.view.dialog.DlnaDevicesDialog;
import com.lorvevia.ergedd.view.dialog.PlayerMoreDialog;
import com.lorvevia.ergedd.view.dialog.WebDialog;
import com.lorvevia.ergedd.view.dialog.WordDialog;
import com.lorvevia.ergedd.view.PlayerDialog;
import com.lorvevia.ergedd.view.seekbar.MarkSeekBar;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.g;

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
    public static Album currentAlbum;
    /**
     * One list object for the whole process: T6 and X6 clear and refill it in place instead of
     * replacing it, so any reference held to it sees the new albums.
     */
    public static ArrayList playlist = new ArrayList();
    public static int albumIndex = 0;
    public static int favoriteAlbumId = 0;
    public static boolean isCollected = false;
    public static boolean fromSheet = false;
    public static boolean fromList = false;

    public ImageView backIcon;
    public TextView subtitleText;
    public RecyclerView.SmoothScroller smoothScroller;
    public ImageView previousButton;
    public TextView titleText;
    public TextView timeText;
    public View downloadView;
    public ImageView nextButton;
    public TextView durationText;
    public RelativeLayout albumLayout;
    public View backPlayLayout;
    public View overlayView;
    public CommonTextView speedText;
    public View horizontalDlnaPanel;
    public LinearLayout episodePanel;
    public ImageView backgroundMusicIcon;
    public View fullscreenMask;
    public ImageView collectButton;
    public CommonTextView previousText;
    public ImageView collectImage;
    public ImageView lockButton;
    public RelativeLayout topBar2;
    public TextView currentDeviceView;
    public TextView portraitWordText;
    public CommonTextView nextText;
    public TextView switchDeviceText;
    public TextView portraitTranslateText;
    public ImageView lockIcon;
    public LinearLayout dlnaContainer;
    public LinearLayout nextLayout;
    public CommonTextView smallTryWatchOpenVip;
    public PlaybackEventDispatcher statusBarHelper;
    public ImageView orientationImage;
    public View hintView;
    public LinearLayout backLayout;
    public SmallAliVideoView smallVideoView;
    public View backView;
    public ImageView cardImage;
    public View lockView;
    public TextView loginText;
    public TextView currentDeviceVerticalView;
    public AliVideoView videoView;
    public TextView bufferText;
    public TextView switchDeviceVerticalView;
    public View controlsView;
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
    public ImageView pauseImage;
    public LinearLayout castPanel;
    public RecyclerView albumRecycler;
    public LinearLayout controlsLayout;
    public HomeAlbumListAdapter albumAdapter;
    public Overlay overlay;
    public boolean isDlnaMode;
    public LinearLayout bottomBar;
    public RelativeLayout landscapeOverlayLayout;
    public AliPlayer aliPlayer;
    public TextView progressText;
    public LinearLayout wordCardContent;
    public ImageView playPauseButton;
    public VerticalPlayerFunctionView functionView;
    public ImageView fullscreenButton;
    public TextView rereadTip;
    public DlnaDevicesDialog dlnaDialog;
    public TextView nextLineText;
    public String currentSentence;
    public ImageView aiButton;
    public ImageView landscapeCloseButton;
    public ImageView lockOverlayButton;
    public PlayerDialog playerDialog;
    public MarkSeekBar progressBar;
    public MarkSeekBar smallSeekBar;
    public AdPlayerController adPlayer;
    public TextView currentTimeText;
    public AccompanyPopup accompanyPopup;
    public TextView totalTimeText;
    public TextView smallCurrentTimeText;
    public PlayInfo playInfo;
    public TextView smallDurationText;
    public ConstraintLayout rootLayout;
    public LinearLayout bottomControls;
    public Video currentVideo;
    public CardView cardView;
    public LinearLayoutManager layoutManager;
    public Subtitle currentSubtitle;
    public boolean isSubtitleLoaded;
    public View videoContainer;
    public CountDownTimer controlTimer;
    public boolean isCompleted;
    public CountDownTimer hideTimer;
    public ImageView backgroundImage;
    public CountDownTimer bufferTimer;
    public long lastClickTime;
    public CountDownTimer rereadTimer;
    public LinearLayout horizontalLeftLayout;
    public CountDownTimer freeTrialTimer;
    public LinearLayout albumListLayout;
    public TextView beforeLineText;
    public boolean isFreeTrialActive;
    public LinearLayout controlsLayout2;
    public View landscapeCardView;
    public boolean isHorizontalFullscreen;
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
    public ProgressBar bufferProgress;
    public RelativeLayout centerLayout;
    public TextView smallTimeStatusText;
    public PlayerEpisodesAdapter episodesAdapter;
    public ImageView favoriteImage;
    public LinearLayout rightPanel2;
    public TextView landscapeWordText;
    public PlayerLineAdapter lineAdapter;
    public ImageView ivCollect;
    public View lockMask;
    public TextView timeText2;
    public LinearLayoutManager videoLayoutManager;
    public RelativeLayout bottomControlLayout;
    public LinearLayout controlsLayout3;
    public LinearLayout nextLayout2;
    public LinearLayoutManager episodesLayoutManager;
    public RelativeLayout bottomPanel;
    public ImageView playButtonSmall;
    public TextView quitDlnaView;
    public LinearLayoutManager lineLayoutManager;
    public RelativeLayout rightPanel;

    public final HashMap cacheMap = new HashMap();
    public final PlayActionHandler cardHolder = new PlayActionHandler();
    /**
     * Bound explicitly to the main looper, so hideControlsRunnable always runs on the UI thread,
     * where changing controlsView is allowed.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Formats 24-hour hours and minutes only, with no date or seconds; for example, five past two
     * in the afternoon becomes 14:05.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public int currentIndex = 0;
    public int playMode = 0;
    /**
     * Meant to be posted on mainHandler. It only changes the view's visibility and leaves
     * controlsVisible, controlsState and isControlsShown as they are.
     */
    public final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsView.setVisibility(View.GONE);
        }
    };
    /**
     * controlsState, controlsVisible and isControlsShown are separate from the view itself;
     * neither hideControlsRunnable nor the hide branch of onControlsToggleClick updates any of
     * them.
     */
    public int controlsState = 0;
    public boolean controlsVisible = false;
    public int currentProgress = 0;
    public String currentBitrate = "N/A";
    public boolean isShowingDlnaPanel = false;
    public boolean isCacheEnabled = true;
    public boolean isPausedByUser = false;
    public boolean isFreeViewShown = false;
    public boolean hasResumedFromPause = false;
    public boolean isHideDelayed = false;
    public boolean hasShownVipPrompt = false;
    public boolean isDlnaConnecting = false;
    public boolean isSeeking = false;
    public boolean isCountingDown = false;
    public boolean isAlbumMode = false;
    public boolean hasPendingSeek = false;
    public List wordCards = new ArrayList();
    public boolean isPlayerPrepared = false;
    public int retryCount = 0;
    public boolean isRetrying = false;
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
    public int pendingIndex = -1;
    public PlayerMoreDialog moreDialog = null;
    public long lastReleaseTime = 0L;
    public boolean isAlbumListShown = false;
    public boolean isCollectionDisabled = false;
    public boolean dlnaConnected = false;
    public boolean isCasting = false;
    public boolean hasLocked = false;
    public boolean isLoadingState = false;
    public boolean isAutoPlayPending = false;
    public boolean isExitRequested = false;
    public long bufferStart = 0L;
    public long endTime = 0L;
    public boolean hasSavedPosition = false;
    public int selectedSpeedIndex = -1;
    /**
     * 1.0f is normal speed, the value in effect until another speed is stored.
     */
    public float playbackSpeed = 1.0f;
    public List collectionSentences = new ArrayList();
    public boolean hasBilingualSubtitle = false;
    public int defaultSubtitleMode = 1;
    public boolean hasSubtitle = false;
    public boolean isWordDialogShown = false;
    public boolean isHorizontalMode = false;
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
            // isSmallPlayerMode() returns true, otherwise videoView. If that view is playing, the
            // check ends with no action.
            if (isSmallPlayerMode()) {
                if (smallVideoView.isPlaying()) {
                    return;
                }
            } else if (videoView.isPlaying()) {
                return;
            }
            // Playback has not recovered: warn about the network and set playback up again
            ToastUtil.showToast("\u7f51\u7edc\u4e0d\u7a33\u5b9a\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e");
            startPlaybackSetup();
        }
    };

    /**
     * Opens the player for one album. A null context returns at once, before resetPlaybackStatics,
     * so earlier static state is left untouched. The second setFlags call replaces the first
     * instead of adding to it, giving NEW_TASK plus CLEAR_TOP; Android requires NEW_TASK when an
     * activity is started from a context that is not an Activity, such as the application context.
     */
    public static void R6(@Nullable Context context, @Nullable Album currentAlbum2) {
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
        VideoPlayerActivityV5.currentAlbum = currentAlbum2;
        VideoPlayerActivityV5.fromSheet = false;
        VideoPlayerActivityV5.isCollected = false;
        VideoPlayerActivityV5.fromList = false;
        context.startActivity(intent);
    }

    /**
     * Same steps as R6 except for the isSheet extra, which holds showSheet. fromSheet is still set
     * to false whatever showSheet is, so the sheet choice travels only in the intent.
     */
    public static void S6(@Nullable Context context, @Nullable Album currentAlbum2, boolean showSheet) {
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
        currentAlbum = currentAlbum2;
        fromSheet = false;
        isCollected = false;
        fromList = false;
        context.startActivity(intent);
    }

    /**
     * Opens the player on a list of albums. The caller's entries are copied into the shared
     * playlist and index goes into albumIndex; currentAlbum is not assigned here, so it keeps
     * whatever value it has after resetPlaybackStatics. For albums [a, b, c] and index 1, playlist
     * becomes [a, b, c] and albumIndex becomes 1.
     */
    public static void T6(@Nullable Context context, @Nullable ArrayList albums, int index) {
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
        fromSheet = false;
        isCollected = false;
        fromList = false;
        context.startActivity(intent);
    }

    /**
     * Forwards its three arguments unchanged to the instance's loadSubtitle and returns that
     * call's result, so code that holds only a VideoPlayerActivityV5 reference can reach the
     * method.
     */
    public static /* synthetic */ g createSubtitleLoader(VideoPlayerActivityV5 v5, boolean isMaster, Subtitle sub, String mimeType) {
        return v5.loadSubtitle(isMaster, sub, mimeType);
    }

    /**
     * Works like T6, with three differences: index is stored in favoriteAlbumId instead of
     * albumIndex, isCollected takes isFavorite, and fromList is set to true. It is the only
     * launcher that sets either isCollected or fromList to anything but false, and it does not
     * assign albumIndex.
     */
    public static void X6(@Nullable Context context, @Nullable ArrayList albums, int index, boolean isFavorite) {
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
        favoriteAlbumId = index;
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
        Utility.trackViewClick(v);
        markPendingResume();
        openBuyPage("");
    }

    private void onRequireLoginClick(View v) {
        Utility.trackViewClick(v);
        // Passes false to requireLogin and changes no other state here.
        requireLogin(false);
    }

    /**
     * Toggles according to the current visibility of controlsView. When hiding, it also removes
     * any pending hideControlsRunnable from mainHandler, so a hide queued earlier cannot fire
     * later, for example right after the controls are shown again.
     */
    private void onControlsToggleClick(View v) {
        Utility.trackViewClick(v);
        if (controlsView.getVisibility() == View.VISIBLE) {
            controlsView.setVisibility(View.GONE);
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
        Utility.trackViewClick(v);
        startPlaybackSetup();
    }

    /**
     * Does the same as onOpenVipClick: it tracks the click, calls markPendingResume, then calls
     * openBuyPage with the same argument.
     */
    private void onBuyVipClick(View v) {
        Utility.trackViewClick(v);
        markPendingResume();
        openBuyPage("");
    }
}
