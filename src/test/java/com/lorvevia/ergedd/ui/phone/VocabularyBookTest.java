/*
 * Exercises VocabularyFragment as VocabularyActivity and MainActivity host it. Each test signs in,
 * likes words through the API with like, opens the book with open, which waits until data has
 * loaded and no request is pending, then drives the list and the edit bar. The test registers
 * itself on the default EventBus before each test and unregisters after, so onEvent records each
 * ActionEvent action into actions for the selection test. Helpers words, row and select read the
 * adapter's WordData list, find a word's visible row by its word_text, and tap a row's select box
 * then let pending work settle.
 */
package com.lorvevia.ergedd.ui.phone;

import static com.lorvevia.ergedd.ui.phone.BackendSession.await;
import static com.lorvevia.ergedd.ui.phone.BackendSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.WordData;
import com.lorvevia.ergedd.event.ActionEvent;
import com.lorvevia.ergedd.ui.phone.activity.DialogueBookActivity;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.VocabularyActivity;
import com.lorvevia.ergedd.ui.phone.fragment.VocabularyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The vocabulary book (VocabularyFragment, here in VocabularyActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyBookTest extends BackendSession.Backend {
    /**
     * ActionEvent actions posted on the default EventBus during one test, in posting order; JUnit
     * makes a new test instance, and so a new list, for each test.
     */
    private final List<String> actions = new ArrayList<>();

    @Before
    public void signIn() {
        BackendSession.signIn();
        // Registration follows sign-in and is undone in unregister, so the bus does not keep this
        // instance across tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus for each ActionEvent posted while this instance is registered; only the
     * action string is kept.
     */
    public void onEvent(ActionEvent event) {
        actions.add(event.getAction());
    }

    @Test
    public void likedWordsComeFortyAPageAndTheRestOnScrollingToTheEnd() {
        // 45 likes at distinct start times: with 40 per page the first page fills and 5 remain for
        // the second.
        for (int i = 0; i < 45; i++) {
            like("rain", i);
        }
        VocabularyFragment book = open();
        // Only the first page of 40 words is loaded after open.
        assertEquals(40, book.adapter.getGroupCount());

        // A scroll far past the content reaches the end of the list, which asks for the next page;
        // 40 + 5 = 45 groups, and a short page sets noMoreData.
        book.vocabularyBookList.scrollBy(0, 100000);
        waitUntil(() -> book.adapter.getGroupCount() == 45);
        assertTrue(book.noMoreData);
    }

    @Test
    public void scrollingToTheEndOfflineKeepsTheWordsAndTheNextPageComesOnceOnline() {
        for (int i = 0; i < 45; i++) {
            like("rain", i);
        }
        VocabularyFragment book = open();
        // Keeps the current active network so it can be restored, then clears it so the fragment
        // finds no connection.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        book.vocabularyBookList.scrollBy(0, 100000);
        // With no network the list stays visible and the error layout hidden, so the 40 words
        // already shown are kept rather than replaced by an error view.
        BackendSession.settle();
        assertEquals(View.VISIBLE, book.vocabularyBookList.getVisibility());
        assertEquals(View.GONE, book.errorLayout.getVisibility());

        shadowOf(network).setActiveNetworkInfo(online);
        // Backing up 100 pixels and scrolling to the end again gives the list a fresh
        // reach-the-end scroll, which asks for page 2 now that the network is back.
        book.vocabularyBookList.scrollBy(0, -100);
        book.vocabularyBookList.scrollBy(0, 100000);
        waitUntil(() -> book.adapter.getGroupCount() == 45);
    }

    @Test
    public void aDeleteThatFailsAfterTheBookIsClosedEndsQuietly() {
        like("rain", 2);
        // Built through an ActivityController, unlike open, so the test can pause, stop and
        // destroy the screen itself.
        ActivityController<VocabularyActivity> screen = Robolectric.buildActivity(VocabularyActivity.class).setup();
        VocabularyFragment book = (VocabularyFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.vocabulary_container);
        waitUntil(() -> book.dataLoaded && !book.requestState.isLoading());
        // The title icon enters edit mode; select-all then marks the single liked word for
        // deletion.
        ProfileTestSupport.tap(book.getView().findViewById(R.id.title_right_image));
        book.editView.findViewById(R.id.delete_select_all_layout).performClick();

        // the network drops as the delete goes out; its failure arrives once the book is closed
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        book.editView.findViewById(R.id.delete_confirm).performClick();
        ((TestAppContext) RuntimeEnvironment.getApplication()).afterTest(null);
        // The screen is paused, stopped and destroyed before the failure is delivered, so the
        // failure handling runs with the fragment already closed.
        screen.pause().stop().destroy();
        BackendSession.settle();
        // The only expected outcome is the network-failure toast; any exception from the closed
        // fragment would fail the test.
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expandingAWordPlaysItsAudio() {
        like("rain", 2);
        VocabularyFragment book = open();
        List<Integer> states = new ArrayList<>();
        // Records each player state change so the wait below can check that the started state was
        // reached.
        book.player.setOnStateChangedListener(states::add);

        // Clicking the word's row is expected to expand group 0 and start the word's audio.
        row(book, "rain").performClick();
        waitUntil(() -> states.contains(IPlayer.started));
        assertTrue(book.adapter.isExpand(0));
    }

    @Test
    public void theStarOfAnExpandedWordUncollectsThatWord() {
        like("rain", 2);
        like("jump", 6);
        like("bed", 8);
        VocabularyFragment book = open();
        // Listed in reverse of the order liked: bed, liked last at start 8, comes first.
        assertEquals(Arrays.asList("bed", "jump", "rain"), words(book));

        View jump = row(book, "jump");
        // The row is expanded first, and the word_collection star is then tapped inside it.
        jump.performClick();
        ProfileTestSupport.tap(jump.findViewById(R.id.word_collection));
        // Uncollecting drops jump from the list, leaving 2 groups with the others in their order.
        waitUntil(() -> book.adapter.getGroupCount() == 2);
        assertEquals(Arrays.asList("bed", "rain"), words(book));
    }

    @Test
    public void selectedWordsAreDeletedAndTheEditBarFollowsTheSelection() {
        like("rain", 2);
        like("jump", 6);
        like("bed", 8);
        VocabularyFragment book = open();
        ProfileTestSupport.tap(book.getView().findViewById(R.id.title_right_image));
        View delete = book.editView.findViewById(R.id.delete_confirm);
        // Delete stays disabled while no word is selected.
        assertFalse(delete.isEnabled());
        // the expand/collapse icon stays in the title bar, just left of 取消
        BackendSession.settle();
        int[] toggle = new int[2];
        int[] cancel = new int[2];
        View toggleView = book.getView().findViewById(R.id.title_right_second_image);
        toggleView.getLocationInWindow(toggle);
        book.getView().findViewById(R.id.title_right_text).getLocationInWindow(cancel);
        // The toggle's right edge, its left x plus its width, must equal the cancel text's left x,
        // so the two sit side by side with no gap.
        assertEquals(cancel[0], toggle[0] + toggleView.getWidth());

        // Trace of the posted actions: bed is one of three selected (part), bed again clears it
        // (all unselected), rain then jump give part and part, and bed makes three of three (all
        // selected).
        select(book, "bed");
        select(book, "bed");
        select(book, "rain");
        select(book, "jump");
        select(book, "bed");
        assertEquals(Arrays.asList("ACTION_PART_SELECTED", "ACTION_ALL_UNSELECTED", "ACTION_PART_SELECTED",
                "ACTION_PART_SELECTED", "ACTION_ALL_SELECTED"), actions);
        // Unselecting bed leaves rain and jump selected, so delete is enabled and removes those
        // two, leaving bed alone.
        select(book, "bed");
        assertTrue(delete.isEnabled());

        delete.performClick();
        waitUntil(() -> book.adapter.getGroupCount() == 1);
        assertEquals(Arrays.asList("bed"), words(book));
        // After the delete completes, the edit bar is hidden.
        assertEquals(View.GONE, book.editView.getVisibility());
    }

    @Test
    public void selectAllAndDeleteLeavesAnEmptyBook() {
        like("rain", 2);
        like("jump", 6);
        VocabularyFragment book = open();
        ProfileTestSupport.tap(book.getView().findViewById(R.id.title_right_image));

        book.editView.findViewById(R.id.delete_select_all_layout).performClick();
        book.editView.findViewById(R.id.delete_confirm).performClick();
        // Deleting every word empties the book, which shows the error layout with the
        // empty-content title and hides the list.
        waitUntil(() -> book.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(book.getString(R.string.vocabulary_empty_content), book.mErrorTitleView.getText().toString());
        assertEquals(View.GONE, book.vocabularyBookList.getVisibility());
    }

    @Test
    public void theVocabularyTabShowsTheWordsAndKeepsThemWhenTheDialogueBookDeletesAll() {
        like("rain", 2);
        like("jump", 6);
        // A sentence collection gives the dialogue book something of its own to delete alongside
        // the two liked words.
        await(Api.getInstance().addSentenceCollection("1", "101", 1, "It is raining today.\n今天下雨了。"));
        MainActivity main = BackendSession.launch(MainActivity.class, null);
        main.findViewById(R.id.btn_phone_vocabulary_book).performClick();
        // The fragment instance is read from MainActivity once the bottom button has shown the
        // vocabulary tab.
        VocabularyFragment tab = (VocabularyFragment) main.vocabularyFragment;
        waitUntil(() -> tab.dataLoaded && !tab.requestState.isLoading());
        assertEquals(Arrays.asList("jump", "rain"), words(tab));

        // The profile tab hides the vocabulary tab; its dialogue row opens the dialogue book.
        main.findViewById(R.id.btn_phone_main_profile).performClick();
        // The dialogue book is launched directly rather than by tapping the profile row.
        DialogueBookActivity dialogue = BackendSession.launch(DialogueBookActivity.class, null);
        waitUntil(() -> !dialogue.requestState.isLoading());
        ProfileTestSupport.tap(dialogue.findViewById(R.id.title_right_image));
        dialogue.editView.findViewById(R.id.delete_select_all_layout).performClick();
        dialogue.editView.findViewById(R.id.delete_confirm).performClick();
        // The dialogue book shows its error layout once all its sentences are gone.
        waitUntil(() -> dialogue.errorLayout.getVisibility() == View.VISIBLE);
        // Deleting every dialogue sentence leaves both liked words in the first page of 40 of the
        // vocabulary list.
        assertEquals(2, await(Api.getInstance().getVocabularyList(1, 40)).size());
    }

    @Test
    public void theTitleButtonExpandsAndCollapsesEveryWord() {
        like("rain", 2);
        like("jump", 6);
        VocabularyFragment book = open();
        TextView toggle = book.getView().findViewById(R.id.title_right_second_image);

        // Each tap flips every group at once, and the label switches between the two texts
        // asserted below.
        ProfileTestSupport.tap(toggle);
        waitUntil(() -> book.adapter.isExpand(0) && book.adapter.isExpand(1));
        assertEquals("收起", toggle.getText().toString());
        ProfileTestSupport.tap(toggle);
        waitUntil(() -> !book.adapter.isExpand(0) && !book.adapter.isExpand(1));
        assertEquals("展开", toggle.getText().toString());
    }

    private static void like(String word, int startAt) {
        // Likes the word in album 1, video 101, at startAt; the 45 likes of rain above count as 45
        // groups, so each start time makes a separate entry.
        await(Api.getInstance().addWord("1", "101", startAt, word));
    }

    /** The vocabulary book as the profile opens it. */
    private static VocabularyFragment open() {
        VocabularyActivity activity = BackendSession.launch(VocabularyActivity.class, null);
        VocabularyFragment book = (VocabularyFragment) activity.getSupportFragmentManager().findFragmentById(R.id.vocabulary_container);
        // Waits for the first load to finish so callers see its result; the fragment is looked up
        // in vocabulary_container.
        waitUntil(() -> book.dataLoaded && !book.requestState.isLoading());
        return book;
    }

    private static List<String> words(VocabularyFragment book) {
        List<String> words = new ArrayList<>();
        // The adapter's list holds WordData, and the cast fails for any other type.
        for (Object word : book.adapter.getList()) {
            words.add(((WordData) word).getWord());
        }
        return words;
    }

    /** The word's row on screen. */
    private static View row(VocabularyFragment book, String word) {
        ViewGroup list = book.vocabularyBookList;
        // Only rows currently attached to the list are searched, so a word scrolled off screen
        // raises the AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.word_text);
            if (text != null && word.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + word);
    }

    private static void select(VocabularyFragment book, String word) {
        row(book, word).findViewById(R.id.word_select).performClick();
        // settle lets the selection's event and edit-bar update run before the next step.
        BackendSession.settle();
    }
}
