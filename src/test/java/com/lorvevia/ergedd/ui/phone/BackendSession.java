package com.lorvevia.ergedd.ui.phone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.ApiResponse;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoginHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

/** The backend stand-in in-process, a one-tap sign-in through LoginHelper, and waiting for answers. */
final class BackendSession {
    private static BackendServer server;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    private BackendSession() {
    }

    /** What the test classes of these screens extend: the stand-in for the class, the screens closed after each test. */
    public abstract static class Backend {
        @BeforeClass
        public static void startServer() throws Exception {
            start();
        }

        @After
        public void closeScreens() {
            BackendSession.closeScreens();
        }

        @AfterClass
        public static void stopServer() {
            stop();
        }
    }

    static void start() throws Exception {
        server = BackendServer.start(0);
    }

    static void stop() {
        server.stop();
    }

    /** Starts a screen (intent may be null); closeScreens destroys it. */
    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return keep(Robolectric.buildActivity(screen, intent).setup());
    }

    /** Keeps a started screen for closeScreens, and gives it. */
    static <T extends Activity> T keep(ActivityController<T> controller) {
        screens.add(controller);
        return controller.get();
    }

    /**
     * Destroys the screens started, so none stays subscribed to the events of the next test; first
     * lets the answers to their last requests arrive while they are still there.
     */
    static void closeScreens() {
        waitUntil(() -> TestAppContext.callsInFlight() == 0);
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Points the app at the server and signs a new user in, as the one-tap login does. */
    static void signIn() {
        AppConfig.baseUrl = server.getBaseUrl();
        final User[] user = new User[1];
        LoginHelper.login("gyuid-" + UUID.randomUUID(), "gy-" + UUID.randomUUID(), System.currentTimeMillis() / 1000,
                new LoginHelper.UserInfoCallback<User>() {
                    @Override
                    public void onSuccess(User u) {
                        user[0] = u;
                    }
                });
        waitUntil(() -> user[0] != null);
    }

    /** Runs the call as the app does (its callback on the main looper) and hands back its data. */
    static <T> T await(Call<ApiResponse<T>> call) {
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        call.enqueue(new BaseApiListener<T>() {
            @Override
            public void onApiSuccess(T data) {
                result[0] = data;
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitUntil(() -> done[0]);
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    /** Lets the main looper run its frames, as between two taps. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (and its frames) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("timed out", condition.getAsBoolean());
        settle();
    }
}
