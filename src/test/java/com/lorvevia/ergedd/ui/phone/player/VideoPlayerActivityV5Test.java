package com.lorvevia.ergedd.ui.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brironix.ergedd.api.ApiFactory;
import com.google.gson.Gson;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.AlbumUpdatedEvent;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/** The video player against the backend stand-in and the Aliyun player stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityV5Test {
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
    }

    @Test
    public void openingAnAlbumLoadsItsEpisodesAndPlaysTheFirst() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        assertEquals(101, activity.currentVideo.getId());
        assertEquals(2, activity.videoAdapter.getItems().size());
        controller.pause().stop().destroy();
    }

    @Test
    public void theRouteOpensItsVideoAtTheStartTimeAndBackLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/home/video").withInt("videoId", 102).withInt("albumId", 1)
                .withFloat("start_at", 30f).navigation(app);
        Intent intent = shadowOf(app).getNextStartedActivity();

        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, intent).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.smallVideoView.isPlaying());
        assertEquals(102, activity.currentVideo.getId());
        assertEquals(1, VideoPlayerActivityV5.currentAlbum.getId());
        assertTrue(activity.smallVideoView.getPosition() >= 30_000);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void inOrderModeTheNextEpisodeFollowsAndTheListWrapsAround() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setVideoPlayMode(0);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        playToTheEnd(activity);
        waitFor(() -> activity.currentVideo.getId() == 102 && activity.smallVideoView.isPlaying());
        playToTheEnd(activity);
        waitFor(() -> activity.currentVideo.getId() == 101 && activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void inSingleModeTheEpisodeStartsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setVideoPlayMode(1);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        playToTheEnd(activity);
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() < 5_000);
        assertEquals(101, activity.currentVideo.getId());
        Preferences.getInstance(app).setVideoPlayMode(0);
        controller.pause().stop().destroy();
    }

    @Test
    public void pastTheFreeViewsOfAPaidAlbumTheBuyPageOpensInsteadOfPlaying() {
        Application app = RuntimeEnvironment.getApplication();
        ARouter.getInstance().build("/home/video").withInt("videoId", 202).withInt("albumId", 2).navigation(app);
        ActivityController<VideoPlayerActivityV5> controller = Robolectric
                .buildActivity(VideoPlayerActivityV5.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.currentVideo.getId() == 202);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(VipWebActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(activity.smallVideoView.isPrepared());
        controller.pause().stop().destroy();
    }

    @Test
    public void subtitlesAreDownloadedShownAndListed() {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setGuideShowing(false); // the first-use guide holds them back
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.smallVideoView.getSentence().startsWith("Peppa loves"));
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

        activity.lineAdapter.itemClickListener.onItemClick(null, activity.lineAdapter.list.get(1), 0, 1);
        waitFor(() -> activity.smallVideoView.getPosition() < 20_000);
        assertTrue(activity.smallVideoView.getPosition() >= 5_000 && activity.smallVideoView.getPosition() < 9_000);

        activity.lineAdapter.wordSelectListener.onQueryWord("jump");
        waitFor(() -> activity.wordDialog != null && activity.wordDialog.isAdded());
        assertTrue(activity.smallVideoView.isPaused());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAlbumIsCollectedAndUncollected() {
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.verticalCollectionIcon.performClick();
        waitFor(() -> VideoPlayerActivityV5.isCollected);
        activity.verticalCollectionIcon.performClick();
        waitFor(() -> !VideoPlayerActivityV5.isCollected);
        controller.pause().stop().destroy();
    }

    @Test
    public void lockHoldsBackTheControlsUntilALongPress() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.rightPanel.performClick();
        assertTrue(activity.isLocked);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.cardView.performLongClick();
        assertFalse(activity.isLocked);
        controller.pause().stop().destroy();
    }

    @Test
    public void pauseAndPlayFromThePlayButton() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(RuntimeEnvironment.getApplication());
        VideoPlayerActivityV5 activity = controller.get();
        activity.playButtonSmall.performClick();
        assertTrue(activity.smallVideoView.isPaused());
        activity.playButtonSmall.performClick();
        assertTrue(activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void reopeningTheAlbumResumesWhereTheVideoWasLeft() {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        activity.smallVideoView.seekTo(20_000);
        waitFor(() -> activity.smallVideoView.getPosition() >= 25_000);
        ReportWatcher watcher = new ReportWatcher();
        EventBus.getDefault().register(watcher);
        controller.pause().stop().destroy();
        waitFor(() -> watcher.reported);
        EventBus.getDefault().unregister(watcher);

        VideoPlayerActivityV5 again = openAlbum(app).get();
        assertEquals(101, again.currentVideo.getId());
        assertTrue(again.smallVideoView.getPosition() >= 25_000);
    }

    /** The player posts AlbumUpdatedEvent once the backend has taken its play record. */
    public static class ReportWatcher {
        boolean reported;

        public void onEventMainThread(AlbumUpdatedEvent event) {
            reported = true;
        }
    }

    private static void signIn() {
        String mobile = "13900002222";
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
        Album album = new Gson().fromJson("{\"id\":1,\"name\":\"Peppa Pig\",\"free_view_count\":2}", Album.class);
        VideoPlayerActivityV5.R6(app, album);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivityV5.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, intent).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.smallVideoView.isPlaying());
        return controller;
    }

    private static void playToTheEnd(VideoPlayerActivityV5 activity) {
        activity.smallVideoView.seekTo(activity.smallVideoView.getDuration() - 300);
    }

    /** Runs the main looper until the condition holds (network answers arrive there). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(2_000_000);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
