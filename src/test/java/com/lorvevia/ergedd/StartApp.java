/*
 * Drives a first app launch through real activities under Robolectric and records what the main
 * screen shows. Each activity is built from the intent its predecessor started, read from the
 * application shadow. Between steps, HomeTestSupport waits for the study plan to load from the
 * backend. The server is stopped in finally even if a step fails.
 */
package com.lorvevia.ergedd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.EntryActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Starts the app as a phone would (README, "Start the app"): with the backend stand-in running,
 * the launcher intent opens EntryActivity, which leads through SplashActivity (the first run's
 * agreement, agreed here) to MainActivity. What the main screen shows goes to
 * target/screenshots/main_screen.txt and .png (and to the test's output).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = HomeTestSupport.startBackend();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(app, EntryActivity.class);
            // setup runs the create, start and resume steps, during which EntryActivity starts the
            // next screen.
            Robolectric.buildActivity(EntryActivity.class, launcher).setup();
            // The intent EntryActivity started is taken from the application and used to build the
            // splash screen by hand, since Robolectric does not start it.
            Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();

            Dialog agreement = ShadowDialog.getLatestDialog();
            // The agreement's texts are read before the click, while the dialog still shows them.
            List<String> agreementTexts = HomeTestSupport.shownTexts(agreement.getWindow().getDecorView());
            // Agreeing stores the flag and makes the splash screen start MainActivity, which is
            // the next started activity read below.
            agreement.findViewById(R.id.privacy_agree).performClick();

            MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                    .setup().get();
            // The study page exists only once its fragment is attached, and the plan list has
            // children only once the backend's answer has been bound.
            HomeTestSupport.waitFor(() -> HomeTestSupport.studyPage(main) != null
                    && ((RecyclerView) HomeTestSupport.studyPage(main).findViewById(R.id.rcyStudyPlan)).getChildCount() > 0);
            // The extra wait lets images and later layout passes finish before the screenshot.
            HomeTestSupport.settle(1500);

            List<String> mainTexts = HomeTestSupport.shownTexts(main.getWindow().getDecorView());
            File picture = HomeTestSupport.screenshot(main, "main_screen");
            String report = "First run, agreement: " + agreementTexts + "\nMain screen: " + mainTexts
                    + "\nPicture: " + picture.getAbsolutePath() + "\n";
            // The text report is written beside the picture, in the directory the screenshot was
            // saved to.
            Files.write(new File(picture.getParentFile(), "main_screen.txt").toPath(), report.getBytes(StandardCharsets.UTF_8));
            System.out.print(report);
        } finally {
            server.stop();
        }
    }
}
