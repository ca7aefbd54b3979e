/*
 * Tests the dialogue book against the in-process backend server. Sentences are liked through Api
 * and awaited, then the book screen is opened, paged and put into edit mode to delete sentences.
 * Each test first signs in a new user, whose book holds only what the test adds.
 */
package com.lorvevia.ergedd.ui.phone;

import static com.lorvevia.ergedd.ui.phone.BackendSession.await;
import static com.lorvevia.ergedd.ui.phone.BackendSession.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.SentenceData;
import com.lorvevia.ergedd.ui.phone.activity.DialogueBookActivity;
import com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialogue book against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DialogueBookTest extends BackendSession.Backend {
    @Before
    public void signIn() {
        BackendSession.signIn();
    }

    @Test
    public void likedSentencesPageAndTheSelectedOnesAreDeleted() {
        // Twenty-two sentences make one full page of 20 plus two more.
        for (int i = 0; i < 22; i++) {
            await(Api.getInstance().addSentenceCollection("1", "101", i, "Sentence " + i + "\n句子"));
        }
        DialogueBookActivity book = open();
        assertEquals(20, book.adapter.getItemCount());
        // Scrolling far past the end loads the next page, bringing the count to 22.
        book.dialogueList.scrollBy(0, 100000);
        waitUntil(() -> book.adapter.getItemCount() == 22);

        // The title's right image switches the book into edit mode.
        ProfileTestSupport.tap(book.findViewById(R.id.title_right_image));
        book.dialogueList.scrollToPosition(0);
        // Back at the top, the test waits until row 1 is laid out again.
        waitUntil(() -> book.dialogueList.findViewHolderForAdapterPosition(1) != null);
        SentenceData first = book.adapter.getItems().get(0);
        // Rows 1 and 2 are selected with a settle after each tap, and row 0 stays unselected.
        book.dialogueList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sentence_select).performClick();
        BackendSession.settle();
        book.dialogueList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.sentence_select).performClick();
        BackendSession.settle();
        book.editView.findViewById(R.id.delete_confirm).performClick();
        // Deleting them leaves 20 items; the first sentence is still first and the edit bar is
        // hidden.
        waitUntil(() -> book.adapter.getItemCount() == 20);
        assertEquals(first, book.adapter.getItems().get(0));
        assertEquals(View.GONE, book.editView.getVisibility());
    }

    @Test
    public void selectAllAndDeleteLeavesAnEmptyBook() {
        await(Api.getInstance().addSentenceCollection("1", "101", 1, "It is raining today.\n今天下雨了。"));
        DialogueBookActivity book = open();
        assertEquals(1, book.adapter.getItemCount());

        ProfileTestSupport.tap(book.findViewById(R.id.title_right_image));
        // Select all, then confirm, deletes the only sentence, and the empty state shows its
        // message.
        book.editView.findViewById(R.id.delete_select_all_layout).performClick();
        book.editView.findViewById(R.id.delete_confirm).performClick();
        waitUntil(() -> book.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(book.getString(R.string.dialogue_empty_content), book.errorTitle.getText().toString());
    }

    private static DialogueBookActivity open() {
        DialogueBookActivity book = BackendSession.launch(DialogueBookActivity.class, null);
        // Opening waits until the first page's request has finished loading.
        waitUntil(() -> !book.requestState.isLoading());
        return book;
    }
}
