/*
 * Follows read-aloud scoring as the page in VipWebActivity starts it through the JavaScript
 * bridge. The bridge asks for the microphone permission; once granted, a recording file is read
 * and scored by an in-process BackendServer, and the result goes back to the page as a JavaScript
 * call. When the permission is denied, the page gets an empty result and a dialog leads to the
 * app's system settings. A third test checks how RecordHelper parses the page's request and
 * escapes text for JavaScript.
 */
package com.lorvevia.ergedd.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.view.dialog.ConfirmDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/** Read-aloud scoring asked for by the web page: permission, recording, the backend's score; and the denial. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * The request the page sends: the words to read and the album and video they belong to.
     */
    private static final String REQUEST = "{\"word\":\"rain jump\",\"album_id\":1,\"video_id\":101}";
    private static BackendServer server;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 lets the server take any free port; setUp points AppConfig at it before each
        // test.
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void setUp() {
        AppConfig.baseUrl = server.getBaseUrl();
        // All-files access (which stands in for storage from Android 13 on) is already given.
        Application app = RuntimeEnvironment.getApplication();
        // An external directory and all-files access are set up before each test, so only the
        // microphone permission remains to be asked for.
        ShadowEnvironment.addExternalDir("external");
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    @Test
    public void grantedRecordingIsScoredByTheBackend() throws IOException {
        VipWebActivity activity = Robolectric.buildActivity(VipWebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        ((VipWebActivity.RecordBridge) shadowOf(web).getJavascriptInterface("android")).startRecord(REQUEST);
        shadowOf(Looper.getMainLooper()).idle();

        // The bridge's first step is a request for RECORD_AUDIO alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The grant is recorded in the shadow before the result callback, so any permission check
        // the activity makes there sees it as given.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        // What the microphone would write: two words' worth of 16 kHz audio.
        Files.write(new File(activity.getCacheDir(), "read_audio.aac").toPath(), new byte[12800]);
        // Ten seconds of main-looper time pass, so delayed tasks posted for the recording run and
        // the upload starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The score comes from a network thread, so the looper is pumped in 5 ms steps, up to
        // about five seconds, until a script has been evaluated.
        for (int i = 0; i < 1000 && shadowOf(web).getLastEvaluatedJavascript() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(5_000_000);
        }
        // The page is called with the recognised text and the score, inside single quotes.
        assertEquals("onRecordResult('{\"text\":\"rain jump\",\"score\":100}')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void deniedRecordingOffersTheSettings() {
        VipWebActivity activity = Robolectric.buildActivity(VipWebActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        ((VipWebActivity.RecordBridge) shadowOf(web).getJavascriptInterface("android")).startRecord(REQUEST);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // On denial the page still gets a result, an empty JSON object, and ConfirmDialog is
        // shown.
        assertEquals("onRecordResult('{}')", shadowOf(web).getLastEvaluatedJavascript());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        // The dialog's settings button is found by its label, and clicking it opens the app's
        // settings page.
        button(dialog.getWindow().getDecorView(), activity.getString(R.string.confirm_permission_settings)).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void recordRequestParsingKeepsItsDefaults() {
        // A helper with no activity is enough to test parsing and escaping alone.
        RecordHelper helper = new RecordHelper(null);
        // Null input leaves the defaults: empty word, album and video id 1.
        helper.parseResult(null);
        assertEquals("", helper.word);
        assertEquals(1, helper.albumId);
        assertEquals(1, helper.videoId);
        // An album id that is not a number is read as 0, while the missing video id stays at 1.
        helper.parseResult("{\"word\":\"cat\",\"album_id\":\"x\"}");
        assertEquals("cat", helper.word);
        assertEquals(0, helper.albumId);
        assertEquals(1, helper.videoId);
        // Text that is not JSON resets the word and album id to their defaults, overwriting the
        // values of the previous call.
        helper.parseResult("not json");
        assertEquals("", helper.word);
        assertEquals(1, helper.albumId);
        // Single quotes and backslashes get a backslash, so the text can sit inside the
        // single-quoted onRecordResult argument.
        assertEquals("a\\'b\\\\", RecordHelper.escapeJs("a'b\\"));
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text, or null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
