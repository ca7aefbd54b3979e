/*
 * Follows the chat entry route to SceneActivity and checks SceneFragment's language list and scene
 * dialog. The route is navigated from a plain activity, whose next started intent launches
 * SceneActivity; the language list loads three rows, and a pick is saved to Preferences. The
 * choose button adds a ChatSenceDialog as a child fragment, found by sceneDialog; its list loads
 * 20 scenes, fails once on the next page while the base URL is broken, and reaches 24 after
 * pointAtBackend. The second test breaks the base URL before launch to check the dialog's error
 * view.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.row;
import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.phone.fragment.SceneFragment;
import com.lorvevia.ergedd.view.dialog.ChatSenceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The AI chat scenes page from the Study page's chat entry: the role language, and scenes paged in the dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChatScenesTest extends ChildTestSupport.Backend {

    @Test
    public void chatEntryOpensScenesPagedAndThePickIsHandedOn() {
        final Activity study = Robolectric.buildActivity(Activity.class).setup().get();
        Router.navigate("hlerge://router.example/home/ai/chat");
        // The test waits until the route has started an activity from study, then launches
        // SceneActivity with that intent.
        waitUntil(() -> shadowOf(study).peekNextStartedActivity() != null);
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class,
                shadowOf(study).getNextStartedActivity()).setup().get();
        final SceneFragment scene = (SceneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.scene_container);

        final RecyclerView languages = scene.getView().findViewById(R.id.rcy_chat_language);
        waitUntil(() -> languages.getAdapter().getItemCount() == 3);
        // Row 1 is the second language; tapping it stores en-GB as the role id and moves the
        // selected mark from row 0 to row 1.
        row(languages, 1).performClick();
        assertEquals("en-GB", Preferences.getInstance(activity).getAiLanguageRoleId());
        assertEquals(View.VISIBLE, row(languages, 1).findViewById(R.id.chat_language_selected).getVisibility());
        assertEquals(View.INVISIBLE, row(languages, 0).findViewById(R.id.chat_language_selected).getVisibility());

        scene.getView().findViewById(R.id.scene_choose).performClick();
        // The dialog is added as a child fragment, so the test polls for it.
        waitUntil(() -> sceneDialog(scene) != null);
        Dialog dialog = sceneDialog(scene).getDialog();
        final RecyclerView scenes = dialog.findViewById(R.id.chat_sence_list);
        // The first page holds 20 scenes.
        waitUntil(() -> scenes.getAdapter().getItemCount() == 20);
        // Scrolled to its end at a height that shows a few rows, the list asks for the next page.
        scenes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scenes.layout(0, 0, 1080, 400);
        // the first ask for page 2 fails; back up a little and scroll to the end again: page 2 comes
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        scenes.scrollBy(0, 100000);
        // The failed page shows a toast; waiting for it makes sure the failure was handled before
        // the URL is restored.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        ChildTestSupport.pointAtBackend();
        scenes.scrollBy(0, -100);
        scenes.scrollBy(0, 100000);
        // Page 2 adds 4 scenes: 20 + 4 = 24.
        waitUntil(() -> scenes.getAdapter().getItemCount() == 24);

        // Picking the first scene hands id 1 and its title to the fragment and dismisses the
        // dialog; idling the main looper lets the dismissal finish before sceneDialog is checked
        // for null.
        row(scenes, 0).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, scene.getSceneId());
        assertEquals("在餐厅点餐", ((TextView) scene.getView().findViewById(R.id.scene_title)).getText().toString());
        assertNull(sceneDialog(scene));
    }

    @Test
    public void scenesThatFailToLoadShowTheErrorView() {
        // Set before the activity is built so the first scene request already fails.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        final SceneFragment scene = (SceneFragment) activity.getSupportFragmentManager().findFragmentById(R.id.scene_container);
        // Opens the dialog directly, without the choose button.
        scene.showSceneDialog();
        waitUntil(() -> sceneDialog(scene) != null);
        final Dialog dialog = sceneDialog(scene).getDialog();
        // On failure the error layout shows while the list and its loading bar are hidden.
        waitUntil(() -> dialog.findViewById(R.id.img_network_error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.chat_sence_list).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.pbar_network_error_loading).getVisibility());
    }

    /**
     * Returns the first ChatSenceDialog among the fragment's child fragments, or null before it is
     * added or once it has been removed.
     */
    private static ChatSenceDialog sceneDialog(SceneFragment scene) {
        for (Fragment fragment : scene.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ChatSenceDialog) {
                return (ChatSenceDialog) fragment;
            }
        }
        return null;
    }
}
