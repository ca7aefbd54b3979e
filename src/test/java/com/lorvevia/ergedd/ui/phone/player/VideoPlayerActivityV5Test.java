/*
 * Tests VideoPlayerActivityV5 end to end under Robolectric, against a BackendServer started once
 * for the class and shared by every test. Before each test the app's base URL is pointed at that
 * server and the API token is cleared, so each test starts signed out; the tests that need an
 * account call signIn first. Most tests open album 1 through openAlbum, which follows the intent
 * the app records and waits for the first episode to play. They then act through views, listeners
 * or player calls and poll with waitFor, which advances the main looper because network answers
 * and player callbacks are delivered there. Each test ends with pause, stop and destroy on its
 * controller.
 */
package com.lorvevia.ergedd.ui.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brironix.ergedd.api.ApiFactory;
import com.google.gson.Gson;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.Video;
import com.lorvevia.ergedd.event.AlbumUpdatedEvent;
import com.lorvevia.ergedd.util.AlbumListCache;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/** The video player against the backend stand-in and the Aliyun player stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityV5Test {
    /**
     * One server for the whole class: created in startServer and stopped in stopServer, and read
     * by setUp, signIn and the error test.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // The port argument is 0, and the real address is always read back through getBaseUrl
        // rather than assumed.
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // Runs once, after the last test of the class.
        server.stop();
    }

    @Before
    public void setUp() {
        // Set again before every test because baseUrl is a static field, and the error test swaps
        // it for an unreachable address partway through.
        AppConfig.baseUrl = server.getBaseUrl();
        // Clearing the token makes each test start signed out, whatever an earlier test signed in.
        ApiFactory.setToken(null);
    }

    @Test
    public void openingAnAlbumLoadsItsEpisodesAndPlaysTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // Video 101 is the first episode of album 1 on this backend.
        assertEquals(101, activity.currentVideo.getId());
        // Album 1 has two episodes, so the episode list holds exactly two items.
        assertEquals(2, activity.videoAdapter.getItems().size());
        assertEquals(300_000, activity.smallVideoView.getDuration()); // the video's own version, not its subtitle file
        controller.pause().stop().destroy();
    }

    @Test
    public void theRouteOpensItsVideoAtTheStartTimeAndBackLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        // The route carries video 102 of album 1 and a start time of 30 seconds.
        ARouter.getInstance().build("/home/video").withInt("videoId", 102).withInt("albumId", 1)
                .withFloat("start_at", 30f).navigation(app);
        // Under Robolectric the navigation only records the intent, so it is taken from the shadow
        // application and the activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();

        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, intent).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.smallVideoView.isPlaying());
        assertEquals(102, activity.currentVideo.getId());
        assertEquals(1, VideoPlayerActivityV5.currentAlbum.getId());
        // A start time of 30 seconds becomes a player position of at least 30,000 ms.
        assertTrue(activity.smallVideoView.getPosition() >= 30_000);

        // In portrait, with nothing locked, back leaves the player.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void inOrderModeTheNextEpisodeFollowsAndTheListWrapsAround() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 plays the album's episodes in order, as this test's name and the loop-icon test
        // both show.
        Preferences.getInstance(app).setVideoPlayMode(0);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        // Seeks to 300 ms before the end, so completion comes within a few looper steps.
        playToTheEnd(activity);
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        playToTheEnd(activity);
        // 102 is the last of the album's two episodes, so the next one wraps around to 101.
        waitFor(() -> activity.currentVideo.getId() == 101 && activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void inSingleModeTheEpisodeStartsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 1 repeats the current episode.
        Preferences.getInstance(app).setVideoPlayMode(1);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        playToTheEnd(activity);
        // A position under 5 s shows playback started over, not that it is still near the end
        // where the seek left it.
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() < 5_000);
        assertEquals(101, activity.currentVideo.getId());
        Preferences.getInstance(app).setVideoPlayMode(0);
        controller.pause().stop().destroy();
    }

    @Test
    public void pastTheFreeViewsOfAPaidAlbumTheBuyPageOpensInsteadOfPlaying() {
        Application app = RuntimeEnvironment.getApplication();
        // Album 2 is a paid album; its video 202 is past the free views, so the buy page is
        // expected instead of playback.
        ARouter.getInstance().build("/home/video").withInt("videoId", 202).withInt("albumId", 2).navigation(app);
        ActivityController<VideoPlayerActivityV5> controller = Robolectric
                .buildActivity(VideoPlayerActivityV5.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.currentVideo.getId() == 202);
        // The first recorded intent was already used to build the player, so the next one is
        // whatever the player itself started.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VipWebActivity.class.getName(), next.getComponent().getClassName());
        // Never prepared means the video was not loaded at all.
        assertFalse(activity.smallVideoView.isPrepared());
        controller.pause().stop().destroy();
    }

    @Test
    public void subtitlesAreDownloadedShownAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setGuideShowing(false); // the first-use guide holds them back
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // Waits for the sentence shown over the video, which comes from the downloaded subtitle
        // file.
        waitFor(() -> activity.smallVideoView.getSentence().startsWith("Peppa loves"));
        // The subtitle file served for this video has three lines.
        assertEquals(3, activity.lineAdapter.list.size());
        controller.pause().stop().destroy();
    }

    @Test
    public void tappingALineSeeksToItAndTappingAWordOpensItsInterpretation() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setGuideShowing(false);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.lineAdapter.list.size() == 3);
        activity.smallVideoView.seekTo(20_000);
        waitFor(() -> activity.smallVideoView.getPosition() >= 20_000);

        // Clicks line index 1; the view argument is null because the listener only needs the item
        // and its position.
        activity.lineAdapter.itemClickListener.onItemClick(null, activity.lineAdapter.list.get(1), 0, 1);
        waitFor(() -> activity.smallVideoView.getPosition() < 20_000);
        assertTrue(activity.smallVideoView.getPosition() >= 5_000 && activity.smallVideoView.getPosition() < 9_000);

        // Querying a word opens the word dialog and pauses the video.
        activity.lineAdapter.wordSelectListener.onQueryWord("jump");
        waitFor(() -> activity.wordDialog != null && activity.wordDialog.isAdded());
        assertTrue(activity.smallVideoView.isPaused());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAlbumIsCollectedAndUncollected() {
        // Collecting is done for a signed-in account here.
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.verticalCollectionIcon.performClick();
        // isCollected is static and flips only once the backend has answered, so each click is
        // followed by a wait.
        waitFor(() -> VideoPlayerActivityV5.isCollected);
        activity.verticalCollectionIcon.performClick();
        waitFor(() -> !VideoPlayerActivityV5.isCollected);
        controller.pause().stop().destroy();
    }

    @Test
    public void lockHoldsBackTheControlsUntilALongPress() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        // Full screen is where the right panel, which holds the lock, is shown.
        activity.fullScreenButton.performClick();
        assertTrue(activity.rightPanel.isShown());
        // A plain click on the panel locks the controls.
        activity.rightPanel.performClick();
        assertTrue(activity.isLocked);
        // While locked, back is swallowed and the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Only a long press on the panel unlocks.
        activity.rightPanel.performLongClick();
        assertFalse(activity.isLocked);
        controller.pause().stop().destroy();
    }

    @Test
    public void offWifiTheParentGateComesFirst() {
        Application app = RuntimeEnvironment.getApplication();
        // With wifi-only set, the player shows the parent gate before preparing any video, as the
        // asserts below check.
        Preferences.getInstance(app).setWifiOnly(true);
        Album album = new Gson().fromJson("{\"id\":1,\"name\":\"Peppa Pig\",\"free_view_count\":2}", Album.class);
        VideoPlayerActivityV5.start(app, album);
        ActivityController<VideoPlayerActivityV5> controller = Robolectric
                .buildActivity(VideoPlayerActivityV5.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UnlockDialog);
        assertFalse(activity.smallVideoView.isPrepared());

        // The gate's content view holds a sum text at child 2, an input box at child 3 and a
        // confirm button at child 4.
        ViewGroup gate = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The sum reads as two numbers around an operator, so splitting on spaces puts them at
        // indexes 0 and 2; for example "3 + 4" gives 7, which is typed into the box.
        String[] sum = ((TextView) gate.getChildAt(2)).getText().toString().split(" ");
        ((EditText) gate.getChildAt(3)).setText(String.valueOf(Integer.parseInt(sum[0]) + Integer.parseInt(sum[2])));
        // A right answer lets playback start.
        gate.getChildAt(4).performClick();
        waitFor(() -> activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseAndPlayFromThePlayButton() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        // The same button pauses, then resumes.
        activity.playButtonSmall.performClick();
        assertTrue(activity.smallVideoView.isPaused());
        activity.playButtonSmall.performClick();
        assertTrue(activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void reopeningTheAlbumResumesWhereTheVideoWasLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // Signed in so the play record can be kept for the account.
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // Seeking to 20 s and then waiting for 25 s shows playback carried on for another five
        // seconds before the screen is left.
        activity.smallVideoView.seekTo(20_000);
        waitFor(() -> activity.smallVideoView.getPosition() >= 25_000);
        // Registered before destroy, so it catches the event posted once the play record has been
        // taken.
        ReportWatcher watcher = new ReportWatcher();
        EventBus.getDefault().register(watcher);
        controller.pause().stop().destroy();
        // Waits for the record to reach the backend, so the reopened player reads the new position
        // and not an older one.
        waitFor(() -> watcher.reported);
        EventBus.getDefault().unregister(watcher);

        ActivityController<VideoPlayerActivityV5> reopened = openAlbum(app);
        VideoPlayerActivityV5 again = reopened.get();
        assertEquals(101, again.currentVideo.getId());
        // The reopened player resumes at the saved place rather than at 0.
        assertTrue(again.smallVideoView.getPosition() >= 25_000);
        reopened.pause().stop().destroy();
    }

    @Test
    public void pickingAnEpisodeInTheListPlaysIt() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        // A row's view holder stays null until the list has laid it out.
        waitFor(() -> activity.episodesList.findViewHolderForAdapterPosition(1) != null);
        activity.episodesList.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void draggingTheSeekBarMovesThePlayback() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        SeekBar bar = activity.smallSeekBar;
        // The listener is taken from the shadow so a drag can be played through it: start, move,
        // release.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        // Releasing at 50 seeks to half the video, since the asserted position is half the
        // duration.
        waitFor(() -> activity.smallVideoView.getPosition() >= activity.smallVideoView.getDuration() / 2);
        // Progress beyond 50 shows the bar is following playback again after the drag.
        waitFor(() -> bar.getProgress() > 50);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void inFullScreenATapShowsTheControlsOnTheScreenFor5Seconds() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.fullScreenButton.performClick();
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi"); // the phone turned as asked
        // Delivers the turned configuration to the activity, as the system would.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        waitFor(() -> activity.videoView.isPlaying());
        activity.rootLayout.performClick();
        // Four seconds stays inside the five seconds the controls are shown after a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertOnScreen(activity.backLayout, activity.titleText, activity.collectionLayout, activity.dlnaLayout,
                activity.backPlayView, activity.moreLayout, activity.playStatusImage, activity.progressBar,
                activity.episodesLayout, activity.aiButton, activity.horizontalBeforeLineIcon,
                activity.horizontalNextLineIcon, activity.rightPanel);
        Rect subtitle = new Rect();
        Rect bar = new Rect();
        // Child 1 of the video view is the subtitle line, which must sit entirely above the bottom
        // bar.
        activity.videoView.getChildAt(1).getGlobalVisibleRect(subtitle);
        activity.bottomBar.getGlobalVisibleRect(bar);
        assertTrue(subtitle.bottom <= bar.top); // the subtitle above the bottom bar
        // waitFor advances the looper 100 ms at a time, so the overlay hides once the five seconds
        // have run out.
        waitFor(() -> activity.overlayView.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void uprightATapShowsTheBarsOnTheScreenFor5Seconds() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        // Waits for the bars to hide first, so the tap below shows them rather than hiding them.
        waitFor(() -> activity.lineAdapter.list.size() == 3 && activity.bottomControls.getVisibility() == View.GONE);
        activity.verticalView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertOnScreen(activity.smallBackLayout, activity.smallDlnaLayout, activity.smallPlayStatusImage,
                activity.playButtonSmall, activity.smallSeekBar, activity.fullScreenButton,
                activity.verticalCollectionIcon, activity.verticalLoopIcon, activity.episodesList,
                activity.lineList.getChildAt(0), activity.scaleLayout, activity.beforeLineText,
                activity.nextLineText);
        // Every button in the function row must show whole as well.
        for (int i = 0; i < activity.functionView.getChildCount(); i++) {
            assertOnScreen(activity.functionView.getChildAt(i));
        }
        Rect subtitle = new Rect();
        Rect bar = new Rect();
        activity.smallVideoView.getChildAt(1).getGlobalVisibleRect(subtitle);
        ((View) activity.smallSeekBar.getParent()).getGlobalVisibleRect(bar);
        assertTrue(subtitle.bottom <= bar.top); // the subtitle above the bottom bar
        waitFor(() -> activity.bottomControls.getVisibility() == View.GONE && activity.topBar2.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }

    @Test
    public void fullScreenAndBackToPortraitKeepThePlaceInTheVideo() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.smallVideoView.seekTo(20_000);
        // 20 s of a 300 s video is about 6.7 %, so the bar reads at least 6 once the seek has
        // taken effect.
        waitFor(() -> activity.smallSeekBar.getProgress() >= 6);

        activity.fullScreenButton.performClick();
        // Full screen asks for sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // 19 s rather than 20 s leaves room for the handover to resume slightly before the place
        // reached.
        waitFor(() -> activity.videoView.isPlaying() && activity.videoView.getPosition() >= 19_000);
        // Only one view plays at a time; the small one stops when full screen takes over.
        assertFalse(activity.smallVideoView.isPlaying());

        // In full screen, back returns to portrait instead of finishing.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() >= 19_000);
        assertFalse(activity.videoView.isPlaying());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void inFullScreenTheVideoPausedByLeavingTheAppPlaysOnOnReturn() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.fullScreenButton.performClick();
        waitFor(() -> activity.videoView.isPlaying());
        // Pausing and stopping stands for the user leaving the app.
        controller.pause().stop();
        assertFalse(activity.videoView.isPlaying());
        // Coming back runs restart, start and resume in the order the system uses.
        controller.restart().start().resume();
        waitFor(() -> activity.videoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-large-port-mdpi")
    public void onAPadAListOfVideosStartsAtTheOneAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // A first start has no study-page albums cached (an earlier test may have left some).
        AlbumListCache.getInstance().setAlbums(null);
        Gson gson = new Gson();
        ArrayList<Video> videos = new ArrayList<>(Arrays.asList(
                gson.fromJson("{\"id\":101,\"name\":\"Muddy Puddles\",\"album_id\":1}", Video.class),
                gson.fromJson("{\"id\":700,\"name\":\"Hello Song\",\"album_id\":7}", Video.class)));
        // Index 1 picks video 700, which belongs to album 7, not the first video of the list.
        VideoPlayerActivityV5.startWithVideos(app, videos, 1);
        ActivityController<VideoPlayerActivityV5> controller = Robolectric
                .buildActivity(VideoPlayerActivityV5.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerActivityV5 activity = controller.get();
        // The pad plays in videoView, not in smallVideoView.
        waitFor(() -> activity.currentVideo != null && activity.videoView.isPlaying());
        assertEquals(700, activity.currentVideo.getId());
        controller.pause().stop().destroy();
    }

    @Test
    public void theLoopIconSwitchesBetweenSingleAndOrder() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setVideoPlayMode(0);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        // One click moves from in-order mode to single mode.
        activity.verticalLoopIcon.performClick();
        assertEquals(1, Preferences.getInstance(app).getVideoPlayMode());
        playToTheEnd(activity);
        // Waits past 50 s first so that the position under 5 s below means a restart, not the
        // short position from when the episode first began.
        waitFor(() -> activity.smallVideoView.getPosition() > 50_000);
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() < 5_000);
        assertEquals(101, activity.currentVideo.getId());

        activity.verticalLoopIcon.performClick();
        assertEquals(0, Preferences.getInstance(app).getVideoPlayMode());
        playToTheEnd(activity);
        // Back in mode 0, the end of 101 leads on to 102.
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void whenTheSleepTimerRunsOutTheRestScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        ViewGroup sheet = openMoreSheet(activity);
        ((ViewGroup) sheet.getChildAt(4)).getChildAt(1).performClick(); // 15 minutes
        // Moves the looper clock past the chosen 15 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        // When the timer runs out, the rest screen is started.
        assertEquals(RestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void theSpeedIsChosenInEachOfItsThreePlaces() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        // First place: the speed button in the function row opens a popup with a speed list.
        activity.functionView.findViewById(R.id.tv_vertical_play_speed).performClick();
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        RecyclerView popupList = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_speed_list);
        // Row 4 of the popup list is 1.5x.
        clickRow(popupList, 4);
        assertEquals(1.5f, activity.smallVideoView.player.getSpeed(), 0f);

        ((ViewGroup) openMoreSheet(activity).getChildAt(2)).getChildAt(1).performClick();
        // Second place: row index 1 of the more sheet's speed row is 0.75x.
        assertEquals(0.75f, activity.smallVideoView.player.getSpeed(), 0f);

        activity.fullScreenButton.performClick();
        waitFor(() -> activity.videoView.isPlaying());
        // Third place: in full screen, the more button opens a panel whose child 1 is the speed
        // list.
        activity.moreLayout.performClick();
        ViewGroup panel = (ViewGroup) ((ViewGroup) activity.adPlayerController.getContentView()).getChildAt(0);
        // Row 5 of that list is 2.0x.
        clickRow((RecyclerView) panel.getChildAt(1), 5);
        assertEquals(2.0f, activity.videoView.player.getSpeed(), 0f);
        controller.pause().stop().destroy();
    }

    @Test
    public void anotherVideoSourcePlaysOnFromThePlaceReached() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        activity.smallVideoView.seekTo(20_000);
        // The place the new source has to keep, about 20 s.
        waitFor(() -> activity.smallSeekBar.getProgress() >= 6);

        ((ViewGroup) openMoreSheet(activity).getChildAt(6)).getChildAt(1).performClick();
        // Child 6 of the more sheet is the source row; its index 1 stores this source in
        // Preferences.
        assertEquals("英文", Preferences.getInstance(app).getCurrentVideoSource());
        // The player stops while it loads the other source.
        assertFalse(activity.smallVideoView.isPlaying());
        // The new source resumes near the 20 s reached, with a second's room.
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() >= 19_000);

        // the next video plays in the source chosen
        activity.episodesAdapter.itemClickListener.onItemClick(null, activity.episodesAdapter.items.get(1), 0, 1);
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        // The next episode plays the second source's URL, so the choice holds beyond the video
        // where it was made.
        assertEquals(activity.playInfo.getSrt_sources().get(1).getUrl(), activity.currentBitrate);
        controller.pause().stop().destroy();
    }

    @Test
    public void errorsResetThePlayerAndAFailedLoadIsSetUpAgain() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // Playing a file that does not exist makes the player fail.
        activity.smallVideoView.playUrl(new File(app.getCacheDir(), "missing.mp4").getPath());
        // After the error, the activity's map records 1 under video 101.
        waitFor(() -> Integer.valueOf(1).equals(VideoPlayerActivityV5.getParamsMap(activity).get(101)));
        assertFalse(activity.smallVideoView.isPrepared());

        AppConfig.baseUrl = "http://127.0.0.1:9/"; // the play info of the next pick can't be had
        activity.episodesAdapter.itemClickListener.onItemClick(null, activity.episodesAdapter.items.get(1), 0, 1);
        // Restored straight after the click, so only that pick's play-info request meets the
        // unreachable address; the later retry reaches the server again.
        AppConfig.baseUrl = server.getBaseUrl();
        // isPlayRequested is cleared once that request has failed.
        waitFor(() -> !activity.isPlayRequested);
        assertFalse(activity.smallVideoView.isPlaying());
        // The failed pick is set up again and plays.
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void theVideoIsSharedItsLinkCopiedAndItsContentReported() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        // Child 3 of the more sheet opens the share list; item 0 shares the video's link through
        // an intent.
        openMoreSheet(activity).getChildAt(3).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("h5/video/101"));

        openMoreSheet(activity).getChildAt(3).performClick();
        // Item 2 copies the same link to the clipboard.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("h5/video/101"));

        // Child 5 reports the content, which is answered with a toast.
        openMoreSheet(activity).getChildAt(5).performClick();
        waitFor(() -> app.getString(R.string.report_content_warn).equals(ShadowToast.getTextOfLatestToast()));
        controller.pause().stop().destroy();
    }

    /** The player posts AlbumUpdatedEvent once the backend has taken its play record. */
    public static class ReportWatcher {
        /**
         * Set on the main thread and read by waitFor on the same thread, so the two never race.
         */
        boolean reported;

        /**
         * The EventBus library finds this method by its name and delivers the event on the main
         * thread.
         */
        public void onEventMainThread(AlbumUpdatedEvent event) {
            reported = true;
        }
    }

    private static void signIn() {
        // The same number is used each time, so signIn keeps signing in the same account.
        String mobile = "13900002222";
        // Index 0 marks the SMS code as sent, index 1 marks the login as done.
        boolean[] done = new boolean[2];
        LoginHelper.sendSmsCode("login", mobile, new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        waitFor(() -> done[0]);
        // Uses the code the server last recorded for this number, as the user would type it.
        LoginHelper.loginBySms(mobile, server.lastSmsCode(mobile), new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User user) {
                done[1] = true;
            }
        });
        waitFor(() -> done[1]);
    }

    /** Opens album 1 (two free episodes) as the album lists do, and waits for the first to play. */
    static ActivityController<VideoPlayerActivityV5> openAlbum(Application app) {
        // Album 1 with two free views, so both of its episodes play without the buy page.
        Album album = new Gson().fromJson("{\"id\":1,\"name\":\"Peppa Pig\",\"free_view_count\":2}", Album.class);
        VideoPlayerActivityV5.start(app, album);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Checks the started intent targets the player before building it.
        assertEquals(VideoPlayerActivityV5.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, intent).setup();
        VideoPlayerActivityV5 activity = controller.get();
        // Returns only once the first episode plays, so the tests begin from a playing state.
        waitFor(() -> activity.currentVideo != null && activity.smallVideoView.isPlaying());
        return controller;
    }

    /** Each view shows, whole, within the window (a phone's screen). */
    private static void assertOnScreen(View... views) {
        for (View view : views) {
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible.
            assertTrue(view.isShown() && view.getGlobalVisibleRect(shown));
            // Equal areas mean nothing is clipped; for example, a 100 by 40 view showing only 100
            // by 30 gives 4000 against 3000 and fails.
            assertEquals(view.getWidth() * view.getHeight(), shown.width() * shown.height());
            // A zero-size view would pass the area check trivially, so its size must be positive.
            assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    /** Opens the portrait "more" sheet and returns its rows. */
    private static ViewGroup openMoreSheet(VideoPlayerActivityV5 activity) {
        // The portrait more button opens the sheet.
        activity.smallMoreLayout.performClick();
        // Waits until the sheet is added and its view exists, since both arrive through the main
        // looper.
        waitFor(() -> activity.moreDialog.isAdded() && activity.moreDialog.getView() != null);
        // The sheet's rows are the direct children of its view, which the tests pick by index.
        return (ViewGroup) activity.moreDialog.getView();
    }

    private static void clickRow(RecyclerView list, int position) {
        // The row's view holder only exists once the list has laid it out.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void playToTheEnd(VideoPlayerActivityV5 activity) {
        // 300 ms before the end; for a 300,000 ms video that is 299,700 ms.
        activity.smallVideoView.seekTo(activity.smallVideoView.getDuration() - 300);
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    static void waitFor(BooleanSupplier condition) {
        // Up to 2000 steps of 100 ms, which is 200 s of looper time; the 2 ms real pause gives
        // background network threads time to answer.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(2_000_000);
        }
        // Fails with this message if the condition still does not hold after the last step.
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
