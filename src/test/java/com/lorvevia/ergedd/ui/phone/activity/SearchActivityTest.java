/*
 * Tests the search screen against the backend that ScreenTestSupport seeds with 24 extra albums.
 * The tests cover paging of keyword results, the hint used for an empty box, the empty panel,
 * suggestions, local history and the screen each result opens. JUnit runs the superclass @Before
 * first, so every test builds a fresh SearchActivity against a server that is already pointed at
 * and signed out. Each search goes through search(), which waits until loading is false. Taps and
 * scrolls first lay the list out at 1080x1920 so that view holders exist.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The search screen against the backend stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ScreenTestSupport.Backend {
    private SearchActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    @Test
    public void keywordSearchPagesToTheEndAndANewSearchPagesAgain() {
        search("恐龙");
        // The first page holds 20 results.
        assertEquals(20, activity.albumAdapter.getItemCount());
        scrollToEnd();
        // Scrolling to the end loads the next page, which brings the count to 24 and sets
        // noMoreData.
        waitUntil(() -> activity.albumAdapter.getItemCount() == ScreenTestSupport.EXTRA_ALBUMS);
        assertTrue(activity.noMoreData);
        scrollToEnd();
        // Once noMoreData is set, a further scroll to the end starts no load.
        assertFalse(activity.loading);

        search("恐龙");
        // A new search of the same keyword starts again from the first page and clears noMoreData.
        assertEquals(20, activity.albumAdapter.getItemCount());
        assertFalse(activity.noMoreData);
    }

    @Test
    public void theEmptyBoxSearchesTheHint() {
        // With an empty box, clicking search fills in the hint keyword and searches for it.
        activity.clickSearch();
        waitUntil(() -> activity.albumAdapter.getItemCount() > 0);
        assertEquals("儿歌", activity.etSearch.getText().toString());
        assertEquals(2, activity.albumAdapter.getItemCount());
    }

    @Test
    public void noResultShowsTheEmptyPanel() {
        search("zzz");
        assertEquals(View.VISIBLE, activity.emptyLayout.getVisibility());
        assertEquals(View.GONE, activity.albumList.getVisibility());
    }

    @Test
    public void aTappedSuggestionIsSearched() {
        // The text is set without search(), so shouldRecommend keeps its starting value and typing
        // fetches suggestions.
        activity.etSearch.setText("pep");
        waitUntil(() -> activity.recommendList.getVisibility() == View.VISIBLE);
        assertEquals(2, activity.recommendAdapter.getItemCount());
        // Lays the list out so that the view holder at position 1 exists to be clicked.
        layOut(activity.recommendList);
        activity.recommendList.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> activity.albumList.getVisibility() == View.VISIBLE);
        assertEquals("Peppa Pig 第一季", activity.etSearch.getText().toString());
        assertEquals(1, activity.albumAdapter.getAlbums().get(0).getId());
    }

    @Test
    public void historyKeepsFiveNewestFirstAndChipsSearchAgain() {
        // The history keeps a keyword only the first time it is searched, so the second "b" is not
        // added. Traced: after c,b,a the repeat "b" changes nothing; d, e, f and g each push to
        // the front and the list is cut to five, leaving g f e d c. Each entry is followed by
        // "--".
        for (String keyword : new String[]{"a", "b", "c", "b", "d", "e", "f", "g"}) {
            search(keyword);
        }
        assertEquals("g--f--e--d--c--", Preferences.getInstance(activity).getLocalSearchHistory());

        activity.clickClear();
        assertEquals(View.VISIBLE, activity.historySearchLayout.getVisibility());
        assertEquals(5, activity.historyRecord.getChildCount());
        // Chip 4 is the oldest of the five kept keywords.
        TextView chip = activity.historyRecord.getChildAt(4).findViewById(com.lorvevia.ergedd.R.id.item_search_content);
        assertEquals("c", chip.getText().toString());
        activity.historyRecord.getChildAt(4).performClick();
        waitUntil(() -> !activity.loading);
        assertEquals("c", activity.etSearch.getText().toString());

        // Deleting the history stores an empty string and hides the history panel.
        activity.clickDeleteLocalSearch();
        assertEquals("", Preferences.getInstance(activity).getLocalSearchHistory());
        assertEquals(View.GONE, activity.historySearchLayout.getVisibility());
    }

    @Test
    public void anAudioResultOpensTheAudiosAndAVideoResultThePlayer() {
        search("儿歌");
        // The first result for this keyword is an album of type 2, which opens AudiosActivity with
        // the album as an extra.
        clickResult(0);
        Intent audio = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudiosActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(2, ((Album) audio.getSerializableExtra("KEY_ALBUM")).getType());

        search("Peppa");
        clickResult(0);
        // The Peppa result, album id 1, opens the video player, which receives it through the
        // static currentAlbum.
        assertEquals(VideoPlayerActivityV5.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, VideoPlayerActivityV5.currentAlbum.getId());
    }

    /**
     * Puts the keyword in the box as the screen itself does (no suggestion fetch) and runs the
     * search button's handler (ButterKnife's click debouncing is static and would carry over from
     * the previous test).
     */
    private void search(String keyword) {
        activity.shouldRecommend = false;
        activity.etSearch.setText(keyword);
        activity.clickSearch();
        // The search is asynchronous, so the test waits until loading is false before it asserts.
        waitUntil(() -> !activity.loading);
    }

    private void clickResult(int position) {
        layOut(activity.albumList);
        activity.albumList.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void scrollToEnd() {
        layOut(activity.albumList);
        // A scroll of 100000 px goes past the end however many rows are loaded.
        activity.albumList.scrollBy(0, 100000);
    }

    /**
     * Measures and lays the list out at a fixed 1080x1920 size so that it creates and binds its
     * rows.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
