/*
 * Checks the child-mode screens. ChildMainActivity, after a signed-in user reports a play of video
 * 101 and Preferences set a grade code and child mode, shows two plan albums and two word cards,
 * sends an audio album to AudiosActivity, and on exit clears child mode and starts MainActivity.
 * SplashActivity, with the user agreement accepted and child mode on, starts ChildMainActivity.
 * ChildModeActivity.start builds the intent either for the collection list or for a passed list of
 * albums, and each test launches ChildModeActivity itself with that intent.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.row;
import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.CollectionService;
import com.brironix.ergedd.api.service.LearningApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.ui.phone.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

/** Child mode: the child home (plan albums, my word cards), and the album list from collections and from a sheet. */
@RunWith(RobolectricTestRunner.class)
public class ChildModeTest extends ChildTestSupport.Backend {

    @Test
    public void childHomeShowsThePlanAlbumsAndWordCardsThenLeaves() throws IOException {
        ChildTestSupport.signIn("13900002001");
        // Reports a play of video 101 in album 1; the child home's first word card is then
        // expected to be rain.
        ApiFactory.create(LearningApiService.class)
                .reportVideoPlayLog("[{\"video_id\":101,\"album_id\":1,\"play_at\":12}]").execute();
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Grade code and child mode are set before the activity is built so they are in place when
        // it starts.
        preferences.setGradeCode("Hula_new");
        preferences.setMainPageChildMode(true);

        ChildMainActivity activity = Robolectric.buildActivity(ChildMainActivity.class).setup().get();
        final RecyclerView albums = activity.findViewById(R.id.child_main_albums);
        final RecyclerView cards = activity.findViewById(R.id.child_main_word_cards);
        // Albums and cards load separately, so the test waits until both lists have exactly two
        // rows.
        waitUntil(() -> albums.getAdapter().getItemCount() == 2 && cards.getAdapter().getItemCount() == 2);
        assertEquals("rain", ((TextView) row(cards, 0).findViewById(R.id.item_child_word_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.child_main_word_card_title).getVisibility());

        // Album 4 is an audio album: it opens the audio screen.
        row(albums, 1).performClick();
        // The album goes to the audio screen as a serializable extra under KEY_ALBUM; the one
        // tapped has id 4.
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudiosActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(4, ((Album) audio.getSerializableExtra("KEY_ALBUM")).getId());

        // Exit turns main-page child mode off, starts MainActivity and finishes this screen.
        activity.findViewById(R.id.child_main_exit).performClick();
        assertFalse(preferences.isMainPageChildMode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startInChildModeOpensTheChildHome() {
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // With the agreement flag already set and child mode on, the splash's next started
        // activity must be ChildMainActivity.
        preferences.setBooleanValue(SplashActivity.KEY_USER_AGREEMENT, true);
        preferences.setMainPageChildMode(true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The started intent is read from the application's shadow, not from the splash
        // activity's.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChildMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void collectionsOpenInChildModeUntilLeft() throws IOException {
        ChildTestSupport.signIn("13900002002");
        // Collects album 2 for this user so the collection list has exactly one row.
        ApiFactory.create(CollectionService.class).toggleAlbumCollection("2", 1).execute();
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Play child mode is on here, and the exit below must turn it off.
        preferences.setPlayChildMode(true);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start builds and starts an intent from host; the test reads that intent and builds the
        // activity with it so its extras reach ChildModeActivity.
        ChildModeActivity.start(host, ChildModeActivity.TYPE_COLLECTION);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ChildModeActivity activity = Robolectric.buildActivity(ChildModeActivity.class, intent).setup().get();
        final RecyclerView list = activity.findViewById(R.id.child_mode_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Bluey 英文版", ((TextView) row(list, 0).findViewById(R.id.tv_video)).getText().toString());

        activity.findViewById(R.id.child_mode_exit).performClick();
        assertFalse(preferences.isPlayChildMode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sheetAlbumsOpenFromTheChildModeList() {
        ArrayList<Album> albums = new ArrayList<>();
        // A single album with id 5 and type 2 is built from JSON; the list shown comes from this
        // album list passed to start.
        albums.add(new com.google.gson.Gson().fromJson("{\"id\":5,\"type\":2,\"name\":\"睡前英文故事\"}", Album.class));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChildModeActivity.start(host, ChildModeActivity.TYPE_ALBUMS, albums);
        Intent intent = shadowOf(host).getNextStartedActivity();
        ChildModeActivity activity = Robolectric.buildActivity(ChildModeActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.child_mode_list);

        // Tapping the only row starts a screen whose KEY_ALBUM extra is album 5.
        row(list, 0).performClick();
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(5, ((Album) audio.getSerializableExtra("KEY_ALBUM")).getId());
    }
}
