/*
 * Tests sign-in and sign-out through LoginHelper against an in-process BackendServer, using
 * Robolectric's main looper to receive callbacks. The server is shared by the class; setUp points
 * the static base URL at it, clears the token and registers the test on the default EventBus, and
 * tearDown unregisters it. The two onEvent methods record mute and login events in the order they
 * arrive, so tests can check both which events came and in what sequence. Callbacks set flags in
 * one-element arrays, and waitFor runs the looper until the flag is set or the time runs out.
 */
package com.lorvevia.ergedd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brironix.ergedd.api.ApiFactory;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.LoginEvent;
import com.lorvevia.ergedd.event.MuteEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

import de.greenrobot.event.EventBus;

/** Sign-in and sign-out through LoginHelper against the backend stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * The SMS test sends its code to this number and then asks the server which code it sent
     * there.
     */
    private static final String MOBILE = "13900001111";
    private static BackendServer server;
    /**
     * Filled by the onEvent methods in arrival order; a new list for each test, since JUnit makes
     * a new instance per test.
     */
    private final List<Object> events = new ArrayList<>();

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
        // Registered per test and unregistered in tearDown, so events from one test can't land in
        // another instance's list.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(MuteEvent event) {
        events.add(event);
    }

    public void onEvent(LoginEvent event) {
        events.add(event);
    }

    @Test
    public void oneTapSignInKeepsTheSessionUntilSignOut() {
        final boolean[] preLogged = new boolean[1];
        // preLogin must succeed before login is tried; onFailed is left empty, and waitFor fails
        // the test if success never comes.
        LoginHelper.preLogin(new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                preLogged[0] = true;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        waitFor(preLogged);

        final User[] signedIn = new User[1];
        final boolean[] done = new boolean[1];
        // A fresh random token with the current time in epoch seconds.
        LoginHelper.login("gyuid-1", "gy-" + UUID.randomUUID(), System.currentTimeMillis() / 1000,
                new LoginHelper.UserInfoCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        signedIn[0] = user;
                        done[0] = true;
                    }
                });
        waitFor(done);
        assertNotNull(signedIn[0]);
        assertTrue(Utility.isLogin());
        assertEquals(signedIn[0].id, User.getCurrent().id);
        // Sign-in posts a mute event with muted true first; the sign-out below adds a login event
        // as the second entry.
        assertTrue(((MuteEvent) events.get(0)).muted);

        UserSessionUtil.clearUser();
        assertFalse(Utility.isLogin());
        assertTrue(events.get(1) instanceof LoginEvent);
    }

    @Test
    public void wrongSmsCodeReachesTheFailureOverride() {
        final boolean[] sent = new boolean[1];
        LoginHelper.sendSmsCode("login", MOBILE, new LoginHelper.LoginResultCallback() {
            @Override
            public void onSuccess() {
                sent[0] = true;
            }

            @Override
            public void onFailed(String msg) {
            }
        });
        waitFor(sent);

        final ApiErrorMessage[] error = new ApiErrorMessage[1];
        final boolean[] done = new boolean[1];
        // The code sent is never "000000" and "111111" at once, so picking whichever differs from
        // it is always wrong.
        LoginHelper.loginBySms(MOBILE, "000000".equals(server.lastSmsCode(MOBILE)) ? "111111" : "000000",
                new LoginHelper.UserInfoCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailure(ApiErrorMessage e) {
                        error[0] = e;
                        done[0] = true;
                    }
                });
        waitFor(done);
        // The failure callback gets the server's message for a wrong code, and no session is kept.
        assertEquals("验证码错误", error[0].getMessage());
        assertFalse(Utility.isLogin());
    }

    /** Runs the main looper until the flag is set (the callbacks arrive there). */
    private static void waitFor(boolean[] flag) {
        // Up to 2000 rounds of running the main looper and parking 5 ms, roughly 10 s plus the
        // looper's own time, then the flag is asserted.
        for (int i = 0; i < 2000 && !flag[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        assertTrue("no answer", flag[0]);
    }
}
