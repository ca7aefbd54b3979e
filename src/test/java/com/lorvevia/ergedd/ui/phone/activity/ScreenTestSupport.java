/*
 * Builds a backend for the list-screen tests from the seed file plus extra albums, and provides
 * helpers to sign in and to wait on the main looper. The Backend base class starts one server per
 * test class, then before each test points AppConfig at it and clears the token. startServer
 * writes the changed seed to a temp file and exposes its path through the backend.seed property
 * only while BackendServer.start runs.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brironix.ergedd.api.ApiFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoginHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The backend stand-in with the seed's albums plus 24 "恐龙乐园" video albums (ids 101-124), and waiting on the main looper. */
final class ScreenTestSupport {
    /**
     * SearchActivityTest expects a keyword search to page through to exactly this many albums.
     */
    static final int EXTRA_ALBUMS = 24;

    private ScreenTestSupport() {
    }

    /** What the list-screen test classes extend: the stand-in for the class, pointed at signed out before each test. */
    public abstract static class Backend {
        /**
         * Static, so one server serves every test in the class. It is stopped by stop after the
         * class.
         */
        private static BackendServer server;

        @BeforeClass
        public static void start() throws IOException {
            server = startServer();
        }

        @AfterClass
        public static void stop() {
            server.stop();
        }

        @Before
        public void pointAtServer() {
            AppConfig.baseUrl = server.getBaseUrl();
            resetToken();
        }
    }

    static BackendServer startServer() throws IOException {
        // The path is relative to the working directory, and the seed must contain an "albums"
        // array.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray albums = seed.getAsJsonArray("albums");
        for (int i = 1; i <= EXTRA_ALBUMS; i++) {
            JsonObject album = new JsonObject();
            // i runs from 1 to 24, so the ids are 101 to 124, all with type 1.
            album.addProperty("id", 100 + i);
            album.addProperty("type", 1);
            album.addProperty("name", "恐龙乐园 " + i);
            album.addProperty("description", "");
            albums.add(album);
        }
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.seed", file.toString());
        try {
            return BackendServer.start(0);
        } finally {
            // The property is cleared in finally, so any later BackendServer.start call gets the
            // default seed even if this start throws.
            System.clearProperty("backend.seed");
        }
    }

    static void signIn() {
        // A one-element array, because the callback cannot assign a local variable.
        boolean[] done = new boolean[1];
        LoginHelper.login("gyuid-" + UUID.randomUUID(), "gy-" + UUID.randomUUID(), System.currentTimeMillis() / 1000,
                new LoginHelper.UserInfoCallback<User>() {
                    @Override
                    public void onSuccess(User user) {
                        done[0] = true;
                    }
                });
        // Waits for the login callback itself rather than for Utility.isLogin.
        waitUntil(() -> done[0]);
    }

    /** Runs the main looper (where the answers arrive) until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // Runs up to 2000 rounds of idling plus a 5 ms park, so the wait lasts roughly 10 s. The
        // condition is checked before each round, so if it already holds the looper is not idled
        // at all.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        // The condition is checked once more here, so a condition that turns true on the last
        // round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void resetToken() {
        ApiFactory.setToken(null);
    }
}
