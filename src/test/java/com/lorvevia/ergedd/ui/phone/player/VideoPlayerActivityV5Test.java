package com.lorvevia.ergedd.ui.phone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brironix.ergedd.api.ApiFactory;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;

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
        Album album = new Album();
        album.setId(1);
        VideoPlayerActivityV5.R6(app, album);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivityV5.class.getName(), intent.getComponent().getClassName());

        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, intent).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.currentVideo != null && activity.smallVideoView.isPlaying());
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

    /** Runs the main looper until the condition holds (network answers arrive there). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(2_000_000);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
