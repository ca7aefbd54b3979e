package com.lorvevia.ergedd.ui.phone.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brironix.ergedd.api.ApiFactory;
import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoginHelper;
import com.lorvevia.ergedd.util.Utility;

import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * The profile tests' backend: the stand-in server runs in this process and the app's base URL
 * points at it; each test starts signed out.
 */
public final class ProfileTestSupport {
    private static BackendServer server;

    private ProfileTestSupport() {
    }

    public static BackendServer backend() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
        User.current = new User();
        return server;
    }

    /**
     * Lets the answers the screen asked for arrive while it is open, runs what it left on the main
     * looper (ButterKnife's click debounce re-enables clicks there, for every screen) and destroys it.
     */
    public static void close(ActivityController<?> controller) {
        waitFor(() -> TestAppContext.callsInFlight() == 0);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Runs the main looper (where the backend's answers arrive) until the check holds. */
    public static void waitFor(BooleanSupplier check) {
        long end = System.currentTimeMillis() + 5000;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the middle of the view, through its window (a word laid over it lets it through). */
    public static void tap(View view) {
        // the frame that lays the screen out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the web page at the address, as the backend serves it. */
    public static String pageTitle(String url) throws IOException {
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        String html = new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        return page.getContentType().startsWith("text/html") ? html.replaceAll("(?s).*<title>(.*)</title>.*", "$1") : null;
    }

    /** Signs in by the one-tap path with a fresh stand-in token, as a new account. */
    public static void signIn() {
        String id = UUID.randomUUID().toString();
        LoginHelper.login(id, "gy-" + id, System.currentTimeMillis() / 1000, new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User data) {
            }
        });
        waitFor(Utility::isLogin);
    }

    /** Signs in by SMS code as the account of this number. */
    public static void signIn(final String mobile) {
        final boolean[] sent = new boolean[1];
        LoginHelper.sendSmsCode("login", mobile, new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                sent[0] = true;
            }

            @Override
            public void onFailed(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> sent[0]);
        LoginHelper.loginBySms(mobile, server.lastSmsCode(mobile), new LoginHelper.UserInfoCallback<User>() {
            @Override
            public void onSuccess(User data) {
            }
        });
        waitFor(Utility::isLogin);
    }
}
