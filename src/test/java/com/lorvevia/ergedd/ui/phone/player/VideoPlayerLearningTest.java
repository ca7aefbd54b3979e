/*
 * Exercises the video player's learning features under Robolectric against an in-process
 * BackendServer, checking both what the activity shows and what the server stored. One server
 * serves the whole class, and setUp points the static API settings at it before every test, so no
 * test inherits another's sign-in or base URL. Each test opens the player through openAlbum, waits
 * on fields of the activity, drives it by clicking its views, and ends with pause, stop and
 * destroy. Tests that need a user call signIn first, and read the server's records back through
 * call, likedWords and likedSentences. The helpers findRecycler and clickRow reach rows in lists
 * and dialogs that have no real window.
 */
package com.lorvevia.ergedd.ui.phone.player;

import static com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5Test.openAlbum;
import static com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5Test.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.ApiService;
import com.brironix.ergedd.api.service.LearningApiService;
import com.google.gson.Gson;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.letsview.LetsViewManager;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.util.AlbumListCache;
import com.lorvevia.ergedd.util.LoginHelper;
import com.apowersoft.dlnasender.api.DlnaSender;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

/** What the player offers for learning (subtitles, lines, words, sentences, casting), on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerLearningTest {
    /**
     * Shared by every test in the class; started once with port 0, and the address actually used
     * is always read back through getBaseUrl rather than built here.
     */
    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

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
        // AppConfig and ApiFactory hold static state, so each test resets them: the base URL goes
        // to this class's server, and a null token makes the test start signed out until it calls
        // signIn.
        AppConfig.baseUrl = server.getBaseUrl();
        ApiFactory.setToken(null);
        Preferences.getInstance(app).setGuideShowing(false);
    }

    @Test
    public void choosingEnglishInTheSubtitlePopupDropsTheTranslationsFromTheLines() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // The default subtitle mode is bilingual: the test waits for all three lines to arrive
        // with a translation on the first, so the later wait for an empty translation proves the
        // popup choice took effect.
        waitFor(() -> activity.lineAdapter.list.size() == 3 && !activity.lineAdapter.list.get(0).getTranslation().isEmpty());

        activity.functionView.tvVerticalPlaySubtitle.performClick();
        // Running the main looper lets the click's popup be shown before getLatestPopupWindow is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // Row 1 of the subtitle list is the entry that leaves only the original text, which the
        // button's new label confirms below.
        clickRow(popup.findViewById(R.id.rv_subtitle_list), 1);
        waitFor(() -> activity.lineAdapter.list.size() == 3 && activity.lineAdapter.list.get(0).getTranslation().isEmpty());
        assertEquals("英文", activity.functionView.tvVerticalPlaySubtitle.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void nextAndPreviousLineSeekAndARepeatedLinePlaysAgain() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.lineAdapter.getSelectedPosition() == 0 && activity.smallVideoView.getPosition() >= 1_000);

        activity.nextLineText.performClick();
        waitFor(() -> activity.lineAdapter.getSelectedPosition() == 1);
        assertTrue(activity.smallVideoView.getPosition() < 8_000);
        activity.beforeLineText.performClick();
        waitFor(() -> activity.lineAdapter.getSelectedPosition() == 0 && activity.smallVideoView.getPosition() < 4_000);

        activity.functionView.tvVerticalPlayRepeat.performClick();
        waitFor(() -> activity.smallVideoView.getPosition() >= 3_500);
        waitFor(() -> activity.smallVideoView.isPlaying() && activity.smallVideoView.getPosition() < 2_000);
        assertEquals(0, activity.lineAdapter.getSelectedPosition());
        controller.pause().stop().destroy();
    }

    @Test
    public void aWordIsHeardCollectedAndUncollectedFromItsDialog() throws IOException {
        // Word collections are per user on the server, so a fresh user is signed in before the
        // player opens.
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // The listener is called directly with a word, in place of selecting text in a line.
        activity.lineAdapter.wordSelectListener.onQueryWord("jump");
        // The dialog fragment is created after the query returns, so both the fragment and its
        // view must exist before ids are looked up.
        waitFor(() -> activity.wordDialog != null && activity.wordDialog.getView() != null);
        View dialog = activity.wordDialog.getView();

        ProfileTestSupport.tap(dialog.findViewById(R.id.iv_audio));
        // The pronunciation counts as loaded once aliPlayer reports a positive duration.
        waitFor(() -> activity.aliPlayer.getDuration() > 0);

        View collect = dialog.findViewById(R.id.ivCollection);
        collect.performClick();
        waitFor(collect::isSelected);
        // After each toggle the icon's selected state and the server's first page of liked words
        // must agree: ["jump"] after the first tap, empty after the second.
        assertEquals(Arrays.asList("jump"), likedWords());
        collect.performClick();
        waitFor(() -> !collect.isSelected());
        assertEquals(Arrays.asList(), likedWords());
        controller.pause().stop().destroy();
    }

    @Test
    public void wordCardsAreMarkedOnTheBarAndShownAtTheirTime() {
        // Word cards show only with this preference on; it is turned off again before teardown.
        Preferences.getInstance(app).setWordCardOpen(true);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // Two marks on the seek bar, one for each word card in the test video.
        waitFor(() -> activity.smallSeekBar.getMarks() != null && activity.smallSeekBar.getMarks().size() == 2);

        waitFor(() -> activity.verticalWordCardPanel.getVisibility() == View.VISIBLE);
        assertFalse(activity.smallVideoView.isPlaying());
        waitFor(() -> "rain".equals(activity.verticalWordText.getText().toString()));
        // When a card's time is reached the panel appears and playback pauses; it then hides and
        // playback resumes without a tap.
        waitFor(() -> activity.verticalWordCardPanel.getVisibility() == View.GONE && activity.smallVideoView.isPlaying());
        Preferences.getInstance(app).setWordCardOpen(false);
        controller.pause().stop().destroy();
    }

    @Test
    public void aLineIsCollectedAndUncollectedFromTheLineList() throws IOException {
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // The row count must be positive so the view holder for position 0 exists before its
        // collect icon is looked up.
        waitFor(() -> activity.lineAdapter.list.size() == 3 && activity.lineList.getChildCount() > 0);
        activity.smallVideoView.pause();
        View collect = activity.lineList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.line_collection);

        collect.performClick();
        waitFor(() -> activity.lineAdapter.list.get(0).isCollected());
        // The server's first page of liked sentences holds one entry after the first tap and none
        // after the second.
        assertEquals(1, likedSentences());
        assertTrue(collect.isShown()); // it takes the tap that uncollects
        collect.performClick();
        waitFor(() -> !activity.lineAdapter.list.get(0).isCollected());
        assertEquals(0, likedSentences());
        controller.pause().stop().destroy();
    }

    @Test
    public void theAiTeacherExplainsTheCurrentLineWhileTheVideoWaits() throws IOException {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.lineAdapter.list.size() == 3);

        activity.functionView.tvVerticalPlayAi.performClick();
        // The AI dialog is added through a fragment transaction, which only commits when the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerticalAIDialog");
        assertTrue(dialog.isAdded());
        assertTrue(activity.smallVideoView.isPaused());
        // Robolectric's WebView doesn't load pages, so the URL it was given is fetched from the
        // server directly and must answer 200.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf((WebView) dialog.getView()).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
        dialog.dismiss();
        // Dismissal runs through the looper, after which playback resumes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    /**
     * Starts in portrait at 360 by 640 dp; the full-screen test below switches to landscape
     * itself.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void inFullScreenTheAiTeacherExplainsTheLineWhereTheBarStands() throws IOException {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        activity.fullScreenButton.performClick();
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi"); // the phone turned as asked
        // Robolectric doesn't rotate on request, so after the full-screen click the test sets
        // landscape qualifiers and delivers the configuration change to the activity.
        controller.configurationChange(app.getResources().getConfiguration());
        waitFor(() -> activity.videoView.isPlaying());
        activity.rootLayout.performClick();
        waitFor(() -> activity.progressBar.getProgress() == 1); // 3 s of 300: in the first line

        ProfileTestSupport.tap(((ViewGroup) activity.aiButton).getChildAt(1)); // the word AI讲解
        assertTrue(activity.accompanyPopup.isShowing());
        assertFalse(activity.videoView.isPlaying());
        String page = shadowOf((WebView) activity.accompanyPopup.getContentView()).getLastLoadedUrl();
        // The URL names the video and the first line's sentence, percent-encoded, which shows the
        // line was chosen from the bar's position and not from the portrait list.
        assertTrue(page.contains("video_id=101&sentence=It%20is%20raining%20today."));
        assertEquals("AI讲解", ProfileTestSupport.pageTitle(page));
        activity.accompanyPopup.dismiss();
        // Closing the popup resumes the full-screen video.
        assertTrue(activity.videoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void aFollowReadRecordingIsScoredByTheBackend() throws IOException {
        ShadowEnvironment.addExternalDir("external");
        // The recorder needs a writable external directory and these permissions granted up front,
        // since no prompt can be answered in a test.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.lineAdapter.list.size() == 3);

        activity.functionView.tvVerticalPlayFollow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The follow-read popup is a dialog fragment looked up by its tag once the looper has run.
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VerticalFollowPopupWindow");
        ViewGroup root = (ViewGroup) popup.getView();
        // Child 1 of the popup's root starts recording on this click and stops it on the next; the
        // file is written between the two, so it is in place when the stop uploads it.
        root.getChildAt(1).performClick();
        // What the microphone would write: four words' worth of 16 kHz audio.
        Files.write(new File(activity.getCacheDir(), "follow_read.m4a").toPath(), new byte[25600]);
        root.getChildAt(1).performClick();
        TextView score = (TextView) root.getChildAt(2);
        waitFor(() -> score.getText().length() > 0);
        // Child 2 shows the score; the backend's answer for this recording is expected to be 100,
        // formatted through the app's string.
        assertEquals(activity.getString(R.string.follow_record_score, 100), score.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void backgroundPlayHidesThePictureAndALongPressBringsItBack() {
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        activity.functionView.tvVerticalPlayAudio.performClick();
        // Audio mode locks the screen: the lock flag is set and the small control view shows while
        // the video keeps playing.
        assertTrue(activity.isAudioLocked);
        assertEquals(View.VISIBLE, activity.smallControlView.getVisibility());
        assertTrue(activity.smallVideoView.isPlaying());

        assertTrue(activity.verticalMaskUnlock.isShown());
        activity.verticalMaskUnlock.performLongClick();
        // A long press on the unlock mask clears the lock and hides the control view, still
        // without stopping playback.
        assertFalse(activity.isAudioLocked);
        assertEquals(View.GONE, activity.smallControlView.getVisibility());
        assertTrue(activity.smallVideoView.isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void theVideoIsCastToAFoundDeviceAndComesBackToThePhone() throws Exception {
        // The property lists the devices DlnaSender reports, one here; it is cleared at the end of
        // the test.
        System.setProperty(DlnaSender.DEVICES_PROPERTY, "客厅电视");
        // What installing grants: the permissions the manifest asks for (casting needs multicast).
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Casting needs an active connection, so a connected Wi-Fi network is reported before the
        // player opens.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();

        assertTrue(activity.smallDlnaLayout.isShown());
        activity.smallDlnaLayout.performClick();
        // The device dialog is the latest dialog; the wait ends once its list shows exactly the
        // one device from the property.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && findRecycler(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getChildCount() == 1);
        clickRow(findRecycler(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 0);
        // Casting is confirmed on both sides: the activity's flag and the casting manager's
        // playing state, while the phone's video is paused.
        waitFor(() -> activity.isCasting && LetsViewManager.getInstance(app).getState() == LetsViewManager.STATE_PLAYING);
        assertFalse(activity.smallVideoView.isPlaying());

        assertTrue(activity.quitDlnaVerticalView.isShown());
        activity.quitDlnaVerticalView.performClick();
        // Quitting the cast clears the flag and resumes local playback.
        waitFor(() -> !activity.isCasting && activity.smallVideoView.isPlaying());
        System.clearProperty(DlnaSender.DEVICES_PROPERTY);
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutSubtitleLinesTheRecommendedAlbumsShowAndOneOpensInThePlayer() {
        Gson gson = new Gson();
        // The cached album list is the source of recommendations, here one album with id 1; it is
        // reset to null at the end.
        AlbumListCache.getInstance().setAlbums(Arrays.asList(gson.fromJson("{\"id\":1,\"name\":\"Peppa Pig\"}", Album.class)));
        VideoPlayerActivityV5.start(app, gson.fromJson("{\"id\":7,\"name\":\"Little Fox\",\"free_view_count\":1}", Album.class));
        // start records an intent instead of launching, so the activity is built from that intent.
        ActivityController<VideoPlayerActivityV5> controller =
                Robolectric.buildActivity(VideoPlayerActivityV5.class, shadowOf(app).getNextStartedActivity()).setup();
        VideoPlayerActivityV5 activity = controller.get();
        waitFor(() -> activity.recommondAdapter.getItemCount() == 1);
        // With no subtitle lines the recommendations are shown in the center layout.
        assertEquals(View.VISIBLE, activity.centerLayout.getVisibility());

        // The next episode, past the free one, picked as a member (paid, set by the test), has a
        // line; back on the first, the line and its sentence are gone.
        User.current.is_vip = true;
        // Membership is set only around the click that opens the paid episode, so later steps run
        // as a non-member again.
        clickRow(activity.episodesList, 1);
        User.current.is_vip = false;
        // The second episode has one line, and the video view has a sentence to show.
        waitFor(() -> activity.lineAdapter.list.size() == 1 && activity.smallVideoView.hasSentence());
        clickRow(activity.episodesList, 0);
        waitFor(() -> activity.currentVideo.getId() == 700 && activity.smallVideoView.isPlaying());
        activity.smallVideoView.seekTo(2_000); // within the other video's line
        waitFor(() -> activity.smallVideoView.getPosition() >= 2_500);
        // Past 2.5 s of the first episode there are still no lines and no sentence, so nothing
        // from the previous episode carried over.
        assertTrue(activity.lineAdapter.list.isEmpty());
        assertFalse(activity.smallVideoView.hasSentence());

        clickRow(activity.albumRecycler, 0);
        assertEquals(1, VideoPlayerActivityV5.currentAlbum.getId());
        // Picking a recommended album sets the static current album and starts a new player
        // activity.
        assertEquals(VideoPlayerActivityV5.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        AlbumListCache.getInstance().setAlbums(null);
        controller.pause().stop().destroy();
    }

    @Test
    public void watchingIsRecordedInTheHistoryAndTheStudyTime() throws IOException {
        signIn();
        ActivityController<VideoPlayerActivityV5> controller = openAlbum(app);
        VideoPlayerActivityV5 activity = controller.get();
        // The player is watched for at least 5 s and then destroyed, so the history and study time
        // below come from this session.
        waitFor(() -> activity.smallVideoView.getPosition() >= 5_000);
        controller.pause().stop().destroy();

        waitFor(() -> call(ApiFactory.create(ApiService.class).getHistoryRecords(1, 20)).size() == 1);
        // The date is in the JVM's default zone, ISO format, which the study-duration query takes
        // along with "week".
        String today = java.time.LocalDate.now().toString();
        assertTrue(call(ApiFactory.create(ApiService.class).getStudyDuration("week", today)).stream()
                .anyMatch(day -> day.getValue() >= 5));
    }

    /** A new user signed in as the one-tap login does, so each test starts with no collections. */
    private static void signIn() {
        // A one-element array lets the anonymous callback hand back the user; the random uid and
        // token make each call a new account, with a login time in epoch seconds.
        User[] user = new User[1];
        LoginHelper.login("gyuid-" + UUID.randomUUID(), "gy-" + UUID.randomUUID(), System.currentTimeMillis() / 1000,
                new LoginHelper.UserInfoCallback<User>() {
                    @Override
                    public void onSuccess(User u) {
                        user[0] = u;
                    }
                });
        waitFor(() -> user[0] != null);
    }

    /**
     * Words from the first page of up to 20 liked words, in the order the server returns them.
     */
    private static java.util.List<String> likedWords() throws IOException {
        java.util.List<String> words = new java.util.ArrayList<>();
        call(ApiFactory.create(LearningApiService.class).getLikedWords(1, 20)).forEach(w -> words.add(w.getWord()));
        return words;
    }

    private static int likedSentences() throws IOException {
        return call(ApiFactory.create(LearningApiService.class).getLikedSentences(1, 20)).size();
    }

    /**
     * Runs the request synchronously on the calling thread and unwraps the data field; an
     * IOException becomes an AssertionError, so callers and waitFor conditions need no checked
     * exception.
     */
    private static <T> T call(retrofit2.Call<com.lorvevia.ergedd.api.ApiResponse<T>> call) {
        try {
            return call.execute().body().getData();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first in child order: returns the view itself if it is a RecyclerView, otherwise the
     * first one found among its descendants, or null when there is none.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickRow(RecyclerView list, int position) {
        // Without a window the list is never laid out, so it is measured and laid out at an exact
        // 1000 by 1000 px to create view holders; position must be among the rows that fit, or the
        // lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
