/*
 * Robolectric tests that drive audio playback end to end: the album screen, the lyrics screen, the
 * playlist dialog and the media notification all act on the state AudioService.Companion exposes,
 * and the assertions read that state back. One BackendServer runs for the whole class, and each
 * test points AppConfig.baseUrl at it before starting and signs out after. Time passes only when
 * the main looper is idled, so idle and idleFor stand for waiting during playback, while waitFor
 * also lets real time pass so the server's answers can arrive. Play mode is read from
 * AudioService.Companion, so tests that depend on what follows a track first set it with
 * setPlayMode.
 */
package com.lorvevia.ergedd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.Audio;
import com.lorvevia.ergedd.helper.NotificationHelper;
import com.lorvevia.ergedd.ui.phone.VipWebActivity;
import com.lorvevia.ergedd.ui.phone.activity.AudiosActivity;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.LrcActivity;
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity;
import com.lorvevia.ergedd.view.AudioPlayerControllerView;
import com.lorvevia.ergedd.view.dialog.AudioListDialog;
import com.lorvevia.ergedd.view.new_lrc.LrcViewNew;
import com.lorvevia.track.TrackSdk;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Audio albums on the backend stand-in: album 4 holds "Twinkle Twinkle Little Star" (120 s, a lyric
 * line at 0, 5, 10 and 15 s) and "Baby Shark"; album 5 has one free view, "Goodnight Moon", and
 * then the paid "The Very Hungry Caterpillar".
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /**
     * Shared by every test in the class and by HomeTestSupport.signedOut, which needs its base
     * URL.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 leaves the port choice to the server, so the address is always read back through
        // getBaseUrl.
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void setUp() {
        // AppConfig.baseUrl is a static field that the support classes also set, so it is set
        // again before every test.
        AppConfig.baseUrl = server.getBaseUrl();
    }

    @After
    public void signOut() {
        // Resets the session after each test, so the sign-ins of the paid-track tests do not carry
        // over into the next test.
        HomeTestSupport.signedOut(server);
    }

    @Test
    public void openAlbumAndPlayATrack() {
        // Album 4, first row: the app plays "Twinkle Twinkle Little Star" from that album's list
        // of two.
        AudiosActivity activity = openAlbumAndPlay(0);
        assertEquals("Twinkle Twinkle Little Star", AudioService.Companion.currentAudio().getName());
        assertEquals(4, AudioService.Companion.currentAlbum().getId());
        assertTrue(AudioService.Companion.isPlaying());
        // Three seconds of looper time let the track load and play, after which its length is
        // known to be 120 s.
        idleFor(3000);
        assertEquals(120, AudioService.Companion.getDuration());
        // The first value observeProgress emits is taken as the position in seconds. The check is
        // at least 2 rather than 3 to allow for the time the track took to start.
        int progress = AudioService.Companion.observeProgress().blockingFirst();
        assertTrue(progress >= 2);
        // The album screen's bar shows the playing track. With progress 3, for example, the ring's
        // percent checked below is 3 * 100 / 120 = 2, because integer division drops the fraction.
        View bar = activity.findViewById(R.id.audioBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Twinkle Twinkle Little Star", ((TextView) bar.findViewById(R.id.tvName)).getText().toString());
        // the ring maps progress/duration onto 0..100
        assertEquals(progress * 100 / 120, ((AudioPlayerControllerView) bar.findViewById(R.id.ivPlayProgress)).getPercent());
    }

    @Test
    public void pauseAndResumeFromTheBar() {
        AudiosActivity activity = openAlbumAndPlay(0);
        AudioPlayerControllerView button = activity.findViewById(R.id.ivPlayProgress);
        // One tap on the ring pauses playback. Once paused, the ring shows its paused state and
        // the last tracking event's third field is "pause".
        button.performClick();
        idle();
        assertFalse(AudioService.Companion.isPlaying());
        assertTrue(button.getPausedShown());
        assertEquals("pause", lastEvent().get(2));
        // The position read here must not move during three more seconds while paused.
        int progress = AudioService.Companion.observeProgress().blockingFirst();
        idleFor(3000);
        assertEquals(progress, (int) AudioService.Companion.observeProgress().blockingFirst());
        // A second tap resumes playback; one second later the position is past the one read while
        // paused.
        button.performClick();
        idleFor(1000);
        assertTrue(AudioService.Companion.isPlaying());
        assertFalse(button.getPausedShown());
        assertEquals("play", lastEvent().get(2));
        assertTrue(AudioService.Companion.observeProgress().blockingFirst() > progress);
    }

    @Test
    public void lyricsFollowPlaybackAndSeek() {
        // a tap on the bar opens the lyrics screen
        AudiosActivity activity = openAlbumAndPlay(0);
        // Robolectric only records the started intent, so the lyrics screen is built from it by
        // hand.
        activity.findViewById(R.id.audioBar).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LrcActivity.class.getName(), next.getComponent().getClassName());
        LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class, next).setup().get();
        LrcViewNew lrcView = lrc.findViewById(R.id.lrcView);
        // The lyrics come from the server, so the test polls until the view has lines.
        waitFor(() -> !lrcView.getLines().isEmpty());
        assertEquals("Twinkle Twinkle Little Star", ((TextView) lrc.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Super Simple Songs", ((TextView) lrc.findViewById(R.id.tvAlbumName)).getText().toString());
        // Seven more seconds put playback between 5 and 10 s, so the second lyric line, the one at
        // 5 s, is current.
        idleFor(7000);
        assertEquals("How I wonder what you are", currentLine(lrcView));
        int progress = AudioService.Companion.observeProgress().blockingFirst();
        // The progress label shows minutes and seconds, so 7 s reads "00:07". This format only
        // fits while progress stays under a minute. The 120 s duration reads "02:00".
        assertEquals(String.format("00:%02d", progress), ((TextView) lrc.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals("02:00", ((TextView) lrc.findViewById(R.id.tvDuration)).getText().toString());

        // A drag is replayed the way the listener receives it: start, move to 16, stop. Since 16 s
        // is past the last line at 15 s, the fourth line becomes current, and the jump ahead is
        // tracked as "forward".
        SeekBar bar = lrc.findViewById(R.id.sbProgress);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(16);
        listener.onStopTrackingTouch(bar);
        idle();
        assertEquals("Like a diamond in the sky", currentLine(lrcView));
        assertEquals("forward", lastEvent().get(2));

        // The play button toggles. When paused it shows the play drawable with "播放"; when playing
        // it shows the pause drawable with "暂停".
        ImageView play = lrc.findViewById(R.id.ivPlay);
        play.performClick();
        idle();
        assertFalse(AudioService.Companion.isPlaying());
        assertEquals(R.drawable.icon_lrc_play_background, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("播放", ((TextView) lrc.findViewById(R.id.tvPlay)).getText().toString());
        play.performClick();
        idle();
        assertTrue(AudioService.Companion.isPlaying());
        assertEquals(R.drawable.icon_lrc_pause_background, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals("暂停", ((TextView) lrc.findViewById(R.id.tvPlay)).getText().toString());
    }

    @Test
    public void unparsableLyricsShowTheirRawLines() {
        // album 8's one audio has a lyric file of plain lines, without times
        openAlbumAndPlay(8, 1, 0);
        // The screen is built without an intent; the lines it shows are those of album 8's audio,
        // which was just played.
        LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class).setup().get();
        LrcViewNew lrcView = lrc.findViewById(R.id.lrcView);
        waitFor(() -> !lrcView.getLines().isEmpty());
        // Lines without times still become two lines, and the second line gets time 0.
        assertEquals(2, lrcView.getLines().size());
        assertEquals("Row, row, row your boat", lrcView.getLines().get(0).getText());
        assertEquals(0, lrcView.getLines().get(1).getTime());
        // Updating to 30 s leaves the first line current, so lines without times do not advance
        // with playback.
        lrcView.updateTime(30, false, false);
        assertEquals("Row, row, row your boat", currentLine(lrcView));
    }

    @Test
    public void nextAndPreviousOnTheLyricsScreen() {
        LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class).setup().get();
        AudioService.Companion.play(lrc, null, Collections.emptyList(), 0);
        // nothing loaded: the buttons do nothing and nothing throws
        lrc.findViewById(R.id.ivNext).performClick();
        lrc.findViewById(R.id.ivPre).performClick();

        // The same lyrics screen, built before any album was played, follows the track started
        // now, and its title changes with the track.
        openAlbumAndPlay(0);
        // Order mode makes next and previous wrap around the two-track list.
        setPlayMode(AudioService.MODE_ORDER);
        lrc.findViewById(R.id.ivNext).performClick();
        idle();
        assertEquals("Baby Shark", AudioService.Companion.currentAudio().getName());
        assertEquals("Baby Shark", ((TextView) lrc.findViewById(R.id.title_text)).getText().toString());
        // From the last track, next wraps to index 0, and previous from index 0 wraps back to 1.
        // The index is read without idling, so it changes at once.
        lrc.findViewById(R.id.ivNext).performClick();
        assertEquals(0, AudioService.Companion.getCurrentIndex());
        lrc.findViewById(R.id.ivPre).performClick();
        assertEquals(1, AudioService.Companion.getCurrentIndex());
    }

    @Test
    public void playModesDecideWhatFollowsATrack() {
        openAlbumAndPlay(0);
        setPlayMode(AudioService.MODE_ORDER);
        LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class).setup().get();
        ImageView mode = lrc.findViewById(R.id.ivMode);
        // Each tap on the mode button moves from ORDER to SINGLE to RANDOM and back to ORDER, and
        // the button's drawable and label follow the mode.
        mode.performClick();
        assertEquals(AudioService.MODE_SINGLE, AudioService.Companion.getPlayMode());
        assertEquals(R.drawable.icon_lrc_mode_single_background, shadowOf(mode.getDrawable()).getCreatedFromResId());
        assertEquals("单曲循环", ((TextView) lrc.findViewById(R.id.tvMode)).getText().toString());
        // In single mode, the track that ends (index 0) starts again.
        playToTheEnd();
        assertEquals(0, AudioService.Companion.getCurrentIndex());
        mode.performClick();
        assertEquals(AudioService.MODE_RANDOM, AudioService.Companion.getPlayMode());
        // With two tracks, random mode is expected to move from index 0 to index 1 when a track
        // ends.
        playToTheEnd();
        assertEquals(1, AudioService.Companion.getCurrentIndex());
        mode.performClick();
        assertEquals(AudioService.MODE_ORDER, AudioService.Companion.getPlayMode());
        assertEquals(R.drawable.icon_lrc_mode_list_background, shadowOf(mode.getDrawable()).getCreatedFromResId());
        // Back in order mode, the end of the last track (index 1) wraps to index 0 and playback
        // continues.
        playToTheEnd();
        assertEquals(0, AudioService.Companion.getCurrentIndex());
        assertTrue(AudioService.Companion.isPlaying());
    }

    /** Seeks 2 s before the end of the current audio and plays on past it. */
    private static void playToTheEnd() {
        // Waiting one second first lets the duration be known. The seek then lands 2 s before the
        // end, for example at 118 of 120 s, and 3.5 s of looper time runs 1.5 s past the end.
        idleFor(1000);
        AudioService.Companion.seekTo(AudioService.Companion.getDuration() - 2);
        idleFor(3500);
    }

    @Test
    public void playlistDialogPicksATrack() {
        AudiosActivity activity = openAlbumAndPlay(0);
        // The list button shows the playlist dialog, which is then looked up by its fragment tag.
        activity.findViewById(R.id.ivList).performClick();
        idle();
        AudioListDialog dialog = (AudioListDialog) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("AudioListDialog");
        View view = dialog.requireView();
        // The count label reflects album 4's two tracks, and the row of the playing track is the
        // selected one.
        assertEquals("共2首", ((TextView) view.findViewById(R.id.tvCount)).getText().toString());
        RecyclerView list = view.findViewById(R.id.recyclerView);
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.isSelected());
        // Tapping row 1 plays that track and moves the selection to its row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals("Baby Shark", AudioService.Companion.currentAudio().getName());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());
        int before = AudioService.Companion.getPlayMode();
        // The dialog's mode label also switches the play mode. Only a change is checked, because
        // the starting mode was not set in this test.
        view.findViewById(R.id.tvMode).performClick();
        assertNotEquals(before, AudioService.Companion.getPlayMode());
    }

    @Test
    public void notificationButtonsControlPlayback() {
        // The service is created first so that the notification a track posts is held in the
        // foreground, where shownNotification reads it.
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class).create();
        openAlbumAndPlay(0);
        setPlayMode(AudioService.MODE_ORDER);
        // each control carries its word, in the collapsed view as in the expanded one
        List<String> words = Arrays.asList("Twinkle Twinkle Little Star", "列表循环", "上一首", "暂停", "下一首", "关闭");
        // Both the collapsed and the expanded layouts show the same texts in the same order: the
        // track title first, then the control labels.
        assertEquals(words, HomeTestSupport.shownTexts(shownNotification(controller, false)));
        View views = shownNotification(controller, true);
        assertEquals(words, HomeTestSupport.shownTexts(views));

        // tapAndDeliver hands the intent sent by each tap to the service, as the system would.
        tapAndDeliver(controller, views, R.id.media_notification_play_or_pause);
        assertFalse(AudioService.Companion.isPlaying());
        views = shownNotification(controller, true);
        // A fresh read of the last notification shows the "播放" label after the pause.
        assertEquals("播放", ((TextView) views.findViewById(R.id.media_notification_play_or_pause)).getText().toString());
        tapAndDeliver(controller, views, R.id.media_notification_play_or_pause);
        assertTrue(AudioService.Companion.isPlaying());
        // In order mode, next goes to "Baby Shark" and previous comes back to the first track.
        tapAndDeliver(controller, views, R.id.media_notification_next);
        assertEquals("Baby Shark", AudioService.Companion.currentAudio().getName());
        tapAndDeliver(controller, views, R.id.media_notification_prev);
        assertEquals("Twinkle Twinkle Little Star", AudioService.Companion.currentAudio().getName());
        // The mode control follows the same cycle as the lyrics screen, and each label is read
        // from a fresh read of the notification.
        tapAndDeliver(controller, views, R.id.media_notification_mode);
        assertEquals(AudioService.MODE_SINGLE, AudioService.Companion.getPlayMode());
        assertEquals("单曲循环", ((TextView) shownNotification(controller, true).findViewById(R.id.media_notification_mode)).getText().toString());
        tapAndDeliver(controller, views, R.id.media_notification_mode);
        assertEquals("随机播放", ((TextView) shownNotification(controller, true).findViewById(R.id.media_notification_mode)).getText().toString());
        // Close pauses playback, and the service stops itself.
        tapAndDeliver(controller, views, R.id.media_notification_close);
        assertFalse(AudioService.Companion.isPlaying());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aNotificationTakenDownStaysDownWhenItsCoverArrives() {
        // with no service to hold it in the foreground, the notification a track posts is taken down
        Robolectric.buildService(AudioService.class).create().destroy();
        // Album 6's single audio is played, then the test waits until NotificationHelper has
        // stopped refreshing its cover.
        openAlbumAndPlay(6, 1, 0);
        waitFor(() -> !NotificationHelper.getInstance().coverRefreshing);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification remains once the cover has come in.
        assertEquals(0, shadowOf(manager).size());
    }

    /** The last posted notification's expanded or collapsed views, laid out in a window so a tap lands as a finger's. */
    private static View shownNotification(ServiceController<AudioService> controller, boolean expanded) {
        // The views are inflated from the notification's RemoteViews into a throwaway parent.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        View views = (expanded ? notification.bigContentView : notification.contentView).apply(controller.get(), new FrameLayout(controller.get()));
        // Once attached to an activity's window, the views count as shown, which shownTexts needs
        // through isShown, and they can receive taps.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(views);
        return views;
    }

    /** Taps the control's word and hands the service the intent its tap sent. */
    private void tapAndDeliver(ServiceController<AudioService> controller, View views, int id) {
        // The list is cleared first so that the next started service read is the one this tap
        // sent.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        ProfileTestSupport.tap(views.findViewById(id));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent goes to onStartCommand with flags 0 and start id 1, then the looper runs
        // whatever the service posted.
        controller.withIntent(sent).startCommand(0, 1);
        idle();
    }

    @Test
    public void aPaidTrackTappedInTheListOrThePlaylistOpensTheBuyPage() throws Exception {
        // Each pass runs once signed out and once signed in with an SMS code, and the paid track
        // must open the buy page both times.
        for (String mobile : new String[]{null, "13900000015"}) {
            if (mobile != null) {
                HomeTestSupport.signIn(server, mobile);
            }
            // In album 5, row 0 is the free track and row 1 the paid one.
            ActivityController<AudiosActivity> controller = openAlbum(5, 2);
            RecyclerView list = controller.get().findViewById(R.id.recyclerView);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
            assertBuyPageInsteadOfThePaidTrack();
            // the free track plays
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle();
            assertEquals("Goodnight Moon", AudioService.Companion.currentAudio().getName());
            assertTrue(AudioService.Companion.isPlaying());

            controller.get().findViewById(R.id.ivList).performClick();
            idle();
            AudioListDialog dialog = (AudioListDialog) controller.get().getSupportFragmentManager()
                    .findFragmentByTag("AudioListDialog");
            RecyclerView rows = dialog.requireView().findViewById(R.id.recyclerView);
            rows.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
            assertBuyPageInsteadOfThePaidTrack();
            // The dialog and the screen are closed so that the second pass works with its own
            // album screen.
            dialog.dismiss();
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void nextPreviousTheNotificationAndATrackEndStopBeforeAPaidTrack() throws Exception {
        // One service is created for both passes, so the notification taps below reach it.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class).create();
        for (String mobile : new String[]{null, "13900000016"}) {
            if (mobile != null) {
                HomeTestSupport.signIn(server, mobile);
            }
            openAlbumAndPlay(5, 2, 0);
            // In order mode, next from index 0 leads to the paid track at index 1, previous from
            // index 0 wraps to it, and the end of index 0 runs into it.
            setPlayMode(AudioService.MODE_ORDER);
            LrcActivity lrc = Robolectric.buildActivity(LrcActivity.class).setup().get();
            lrc.findViewById(R.id.ivNext).performClick();
            assertBuyPageInsteadOfThePaidTrack();
            // Nothing plays after the buy page opens, so the play button resumes the free track.
            lrc.findViewById(R.id.ivPlay).performClick();
            assertTrue(AudioService.Companion.isPlaying());
            lrc.findViewById(R.id.ivPre).performClick();
            assertBuyPageInsteadOfThePaidTrack();

            // Playback is resumed before each case, so the check that nothing plays afterwards
            // shows that this step stopped it.
            AudioService.Companion.resume();
            tapAndDeliver(service, shownNotification(service, true), R.id.media_notification_next);
            assertBuyPageInsteadOfThePaidTrack();

            AudioService.Companion.resume();
            playToTheEnd();
            assertBuyPageInsteadOfThePaidTrack();
        }
    }

    /** The buy page of album 5 opened in place of its paid track, and nothing plays. */
    private static void assertBuyPageInsteadOfThePaidTrack() {
        // The buy page is VipWebActivity, with the album id 5 as its entrance extra, given as a
        // string.
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VipWebActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("5", buy.getStringExtra("entrance"));
        assertFalse(AudioService.Companion.isPlaying());
        Audio current = AudioService.Companion.currentAudio();
        // The current audio may be absent, or any track except id 502.
        assertTrue(current == null || current.getId() != 502);
    }

    @Test
    public void theCategoryListOpensAnAudioAlbum() {
        // the study page's "more" on its 磨耳朵儿歌 row
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class)
                .putExtra("PARAMS_TAB_ID", 1).putExtra("PARAMS_CATEGORY_ID", 32).putExtra("PARAMS_CATEGORY_NAME", "磨耳朵儿歌");
        // The screen is opened as the study page's row opens it, with tab 1 and category 32.
        ActivityController<VideoAlbumActivity> controller = Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rcy_film);
        // The category's three albums come from the server; the idle that follows lays out their
        // rows.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle();
        // Only laid-out children are searched, and the one showing "Super Simple Songs" is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (HomeTestSupport.shownTexts(list.getChildAt(i)).contains("Super Simple Songs")) {
                list.getChildAt(i).performClick();
            }
        }
        Intent audios = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudiosActivity.class.getName(), audios.getComponent().getClassName());
        // The tapped album travels as the serialized KEY_ALBUM extra, and its id is 4, the album
        // the other tests play.
        assertEquals(4, ((Album) audios.getSerializableExtra("KEY_ALBUM")).getId());
        controller.destroy();
    }

    /**
     * Album 4 with its two tracks, the album most tests use.
     */
    private AudiosActivity openAlbumAndPlay(int row) {
        return openAlbumAndPlay(4, 2, row);
    }

    private AudiosActivity openAlbumAndPlay(int albumId, int count, int row) {
        // The idle after the tap runs what the click posted, so playback has started by the time
        // this returns.
        AudiosActivity activity = openAlbum(albumId, count).get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
        return activity;
    }

    /** Opens the album's screen as a list does (an album of id, type and name) and waits for its count of audios. */
    private ActivityController<AudiosActivity> openAlbum(int albumId, int count) {
        // The screen is given only an id, a type and a name. The id picks the audios the server
        // returns, and count must match them or the wait times out after 10 s.
        Album album = new Album();
        album.setId(albumId);
        album.setType(2);
        album.setName("Super Simple Songs");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudiosActivity.class)
                .putExtra("KEY_ALBUM", album);
        ActivityController<AudiosActivity> controller = Robolectric.buildActivity(AudiosActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        idle();
        return controller;
    }

    private static void setPlayMode(int mode) {
        // Switching moves through the modes in a cycle, so any mode in the cycle is reached in at
        // most two switches.
        while (AudioService.Companion.getPlayMode() != mode) {
            AudioService.Companion.switchPlayMode();
        }
    }

    private static String currentLine(LrcViewNew view) {
        // The view's current index must point into its lines; otherwise this throws.
        return view.getLines().get(view.getCurrentIndex()).getText();
    }

    private static List<Object> lastEvent() {
        // Each event is a list of fields, and the tests read field 2 as the action. With no
        // events, get(-1) throws.
        List<List<Object>> events = TrackSdk.getEvents();
        return events.get(events.size() - 1);
    }

    private static void idle() {
        // Runs the tasks due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the looper clock ahead by ms, running the tasks that fall due along the way, such
        // as progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // Real time bounds the wait at 10 s because answers come from other threads. Each pass
        // idles the looper, then sleeps 20 ms so those answers can arrive.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
