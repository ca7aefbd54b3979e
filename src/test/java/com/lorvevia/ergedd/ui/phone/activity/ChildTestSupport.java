package com.lorvevia.ergedd.ui.phone.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.util.UserSessionUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

/** The backend stand-in for the child-area tests, and waiting on the main looper for its answers. */
final class ChildTestSupport {
    private static BackendServer server;

    private ChildTestSupport() {
    }

    /** What the child-area test classes extend: the stand-in for the class, pointed at signed out before each test. */
    public abstract static class Backend {
        @BeforeClass
        public static void start() throws IOException {
            startBackend();
        }

        @AfterClass
        public static void stop() {
            stopBackend();
        }

        @Before
        public void setUp() {
            pointAtBackend();
        }
    }

    static void startBackend() throws IOException {
        server = BackendServer.start(0);
    }

    static void stopBackend() {
        server.stop();
    }

    static void pointAtBackend() {
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
    }

    /** Signs a new number in by SMS code, as the login screen does. */
    static void signIn(String mobile) throws IOException {
        AccountApiService account = ApiFactory.create(AccountApiService.class);
        account.sendSmsCode("login", mobile, 1L, "s").execute();
        UserResp resp = account.createSmsToken(mobile, server.lastSmsCode(mobile), 1L, "s").execute().body().getData();
        UserSessionUtil.saveSession(resp);
    }

    static void waitUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                LockSupport.parkNanos(5_000_000);
            }
            assertTrue("condition never held", condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lays the list out at a phone's size so its rows exist. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
