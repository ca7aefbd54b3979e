/*
 * Drives the word-card screen end to end: after signing in and reporting one play of video 101 in
 * album 1, it takes the word-card scheme from the first category tab, routes it, and launches the
 * activity that the route started. The screen's pager must hold two MyWordCardFragment pages, by
 * category and learned, and both adapters are polled until they have items before their card texts
 * are compared. A second route with tab_index changed checks the opening page. A separate test
 * clears the user and checks that dismissing the sign-in dialog finishes the screen.
 */
package com.lorvevia.ergedd.ui.phone;

import static com.lorvevia.ergedd.ui.phone.BackendSession.await;
import static com.lorvevia.ergedd.ui.phone.BackendSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.data.Category;
import com.lorvevia.ergedd.data.CategoryWordCardBean;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.phone.activity.MyWordCardActivity;
import com.lorvevia.ergedd.ui.phone.fragment.MyWordCardFragment;
import com.lorvevia.ergedd.util.UserSessionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The word-card screen, opened by the link the home tab's top category carries. */
@RunWith(RobolectricTestRunner.class)
public class MyWordCardTest extends BackendSession.Backend {
    @Test
    public void theTopCategoryLinkOpensBothTabsWithTheirCards() {
        BackendSession.signIn();
        // The learned tab is expected to hold only this video's cards, rain and jump, so this
        // single play record is what the learned assertions below rest on.
        await(Api.getInstance().reportVideoPlay("[{\"video_id\":101,\"album_id\":1,\"play_at\":10,\"play_time\":10,\"total_time\":300}]"));
        String wordCards = null;
        // Scans every category of the first tab and keeps the last scheme containing the word-card
        // path; if none matches, wordCards stays null and is passed as is to navigate.
        for (Category category : await(Api.getService().getCategoryTabs(null)).get(0).getCategories()) {
            if (category.getScheme().contains("/home/wordCard")) {
                wordCards = category.getScheme();
            }
        }

        Router.navigate(wordCards);
        // The started intent is read from the application's shadow, not from an activity, and must
        // target MyWordCardActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyWordCardActivity.class.getName(), intent.getComponent().getClassName());
        MyWordCardActivity screen = BackendSession.launch(MyWordCardActivity.class, intent);
        assertEquals(2, screen.pagerAdapter.getCount());
        // Page 0 groups cards by category, page 1 holds the learned ones; each cast fails if a
        // page is another fragment type.
        MyWordCardFragment byCategory = (MyWordCardFragment) screen.pagerAdapter.getPage(0);
        MyWordCardFragment learned = (MyWordCardFragment) screen.pagerAdapter.getPage(1);
        // Both lists load asynchronously, so the test polls until each adapter has at least one
        // item before asserting.
        waitUntil(() -> byCategory.adapter.getItemCount() > 0 && learned.adapter.getItemCount() > 0);

        // Every video's cards by category (the first is the watched album's), and those of the
        // video watched.
        assertTrue(texts(byCategory.adapter.getItems().get(0)).containsAll(Arrays.asList("rain", "jump", "dinosaur", "bed")));
        assertEquals(1, learned.adapter.getItemCount());
        assertEquals(Arrays.asList("rain", "jump"), texts(learned.adapter.getItems().get(0)));

        // A link's tab_index picks the tab it opens on.
        Router.navigate(wordCards.replace("tab_index=0", "tab_index=1"));
        MyWordCardActivity second = BackendSession.launch(MyWordCardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, second.mContainerPager.getCurrentItem());
    }

    @Test
    public void aGuestIsAskedToSignInAndTheScreenClosesWithTheDialog() {
        // With no stored user, the launch runs as a guest, and the screen is expected to show a
        // dialog at once.
        UserSessionUtil.clearUser();
        MyWordCardActivity screen = BackendSession.launch(MyWordCardActivity.class, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        // Idles the main looper so the dismiss handling runs before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * Collects each card's text in list order, so the equality check above also checks order.
     */
    private static List<String> texts(CategoryWordCardBean category) {
        List<String> texts = new ArrayList<>();
        for (MyWordCard card : category.getCards()) {
            texts.add(card.getText());
        }
        return texts;
    }
}
