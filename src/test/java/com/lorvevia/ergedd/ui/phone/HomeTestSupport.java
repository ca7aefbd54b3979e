package com.lorvevia.ergedd.ui.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.ui.phone.activity.EntryActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;
import com.lorvevia.ergedd.util.UserSessionUtil;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * What the Home tests and the start launcher share: the backend stand-in, waiting for the app's
 * calls to come back, and reading what a screen shows.
 */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** What the Home test classes extend: the stand-in for the class; each test starts signed out and closes its screens. */
    public abstract static class Backend {
        protected static BackendServer server;

        @BeforeClass
        public static void startServer() throws Exception {
            server = startBackend();
        }

        @AfterClass
        public static void stopServer() {
            server.stop();
        }

        @Before
        public void signedOut() {
            HomeTestSupport.signedOut(server);
        }

        @After
        public void closeScreens() {
            BackendSession.closeScreens();
        }
    }

    /** Starts the backend stand-in on a free port and points the app at it, signed out. */
    public static BackendServer startBackend() throws IOException {
        BackendServer server = BackendServer.start(0);
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
        User.current = new User();
        return server;
    }

    /**
     * Starts a second stand-in whose seed has count more albums (copies of album 1, ids from 1001),
     * all in study plan 31, for the lists that page by 20; the app is pointed at it.
     */
    public static BackendServer startBackendWithMoreAlbums(int count) throws IOException {
        com.google.gson.JsonObject seed;
        try (java.io.Reader reader = new java.io.FileReader("stubs/backend/seed.json", java.nio.charset.StandardCharsets.UTF_8)) {
            seed = com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
        }
        com.google.gson.JsonArray albums = seed.getAsJsonArray("albums");
        for (int i = 1; i <= count; i++) {
            com.google.gson.JsonObject album = albums.get(0).getAsJsonObject().deepCopy();
            album.addProperty("id", 1000 + i);
            album.addProperty("name", "Album " + i);
            album.add("videos", new com.google.gson.JsonArray());
            albums.add(album);
            seed.getAsJsonArray("study_plans").get(0).getAsJsonObject().getAsJsonArray("albums").add(1000 + i);
        }
        File file = new File("target/seed-more-albums.json");
        java.nio.file.Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        try {
            BackendServer server = BackendServer.start(0);
            AppConfig.baseUrl = server.getBaseUrl();
            return server;
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /**
     * Points the app at the server again, signed out, out of child mode and with no remote config
     * (the app's statics, Preferences among them, outlive a test).
     */
    public static void signedOut(BackendServer server) {
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
        User.current = new User();
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        preferences.setMainPageChildMode(false);
        preferences.setAppConfigsKey("");
    }

    /** Signs in with an SMS code through the stand-in and keeps the session as the app does. */
    public static void signIn(BackendServer server, String mobile) throws IOException {
        AccountApiService account = ApiFactory.create(AccountApiService.class);
        account.sendSmsCode("login", mobile, 1L, "s").execute();
        UserResp resp = account.createSmsToken(mobile, server.lastSmsCode(mobile), 1L, "s").execute().body().getData();
        UserSessionUtil.saveSession(resp);
    }

    /** Opens the main screen and waits until the Home tab's study page has its plan list. */
    public static MainActivity openMain() {
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class).setup());
        waitFor(() -> {
            View page = studyPage(main);
            RecyclerView plans = page == null ? null : page.findViewById(R.id.rcyStudyPlan);
            return plans != null && plans.getAdapter() != null && plans.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    /**
     * Starts the app from the launcher as a first run (EntryActivity, SplashActivity with its
     * agreement agreed, MainActivity) and waits until the study page has its plan list.
     */
    public static MainActivity startApp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent launcher = new android.content.Intent(android.content.Intent.ACTION_MAIN)
                .addCategory(android.content.Intent.CATEGORY_LAUNCHER).setClass(app, EntryActivity.class);
        keep(Robolectric.buildActivity(EntryActivity.class, launcher).setup());
        keep(Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        MainActivity main = keep(Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup());
        waitFor(() -> studyPage(main) != null
                && ((RecyclerView) studyPage(main).findViewById(R.id.rcyStudyPlan)).getChildCount() > 0);
        return main;
    }

    /** Closes the screens kept so far (the Backend classes do it after each test). */
    public static void closeScreens() {
        BackendSession.closeScreens();
    }

    /** Keeps an opened screen for the Backend's closing of screens after each test, and gives it. */
    public static <T extends Activity> T keep(ActivityController<T> controller) {
        return BackendSession.keep(controller);
    }

    /**
     * The view of the Home tab's study page (the other tabs' pages are added too and share some
     * view ids, so lookups start here).
     */
    public static View studyPage(MainActivity main) {
        for (androidx.fragment.app.Fragment fragment : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (fragment instanceof com.lorvevia.ergedd.ui.phone.fragment.StudyFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Runs the main looper until an activity is started, and gives its intent. */
    public static android.content.Intent nextStarted() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.Intent[] started = new android.content.Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds (the app's calls answer on it). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            LockSupport.parkNanos(5_000_000);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Runs the main looper for a while, its clock keeping pace, letting pending calls, images and
     * their fade-ins come in.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
    }

    /** The texts of the views shown under root, in layout order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // A fade-in starts its clock when first drawn: draw once, let it run, then draw the picture.
        decor.draw(new Canvas(bitmap));
        settle(600);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
