/*
 * Covers MainActivity's shell. Each bottom button selects only its own tab and page, and two back
 * presses finish the screen. The profile red point clears when the tab opens and stays clear after
 * the server is asked again. The free VIP notice shows for a sign-in result code only the first
 * time, and a LogoutEvent2 moves to the profile tab. Screens are opened through HomeTestSupport,
 * and events go on the default EventBus with the main looper idled or settled afterwards.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.LogoutEvent2;
import com.lorvevia.ergedd.event.ResultCodeEvent;
import com.lorvevia.ergedd.event.SeekEvent;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.view.BottomItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/** The main screen: its bottom tabs, back to exit, the profile red point, forced sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends HomeTestSupport.Backend {
    @Test
    public void eachBottomTabShowsItsPage() {
        MainActivity main = HomeTestSupport.openMain();
        // Buttons are indexed as the tabs, 0 to 3. Visiting them in the order 1, 2, 3, 0 ends back
        // on tab 0, so the final checks see the home page visible.
        int[] buttons = {R.id.btn_phone_main_video, R.id.btn_phone_main_study, R.id.btn_phone_vocabulary_book, R.id.btn_phone_main_profile};
        for (int index : new int[]{1, 2, 3, 0}) {
            main.findViewById(buttons[index]).performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(index, main.currentTab);
            // Only the icon of the tab at the current index is selected; every other child of
            // tabGroup is unselected.
            for (int i = 0; i < buttons.length; i++) {
                BottomItemView tab = (BottomItemView) main.tabGroup.getChildAt(i);
                assertEquals(i == index, tab.findViewById(R.id.bottom_item_icon).isSelected());
            }
        }
        // The film fragment stays added after its tab is left, while the profile page is hidden
        // once tab 0 is back.
        assertTrue(main.filmFragment.isAdded());
        assertTrue(main.homeFragment.isVisible());
        assertFalse(main.profileFragment.isVisible());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = HomeTestSupport.openMain();
        // The first press does not finish the screen; a second press straight after does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void redPointShowsUntilTheProfileTabIsOpened() throws Exception {
        // A freshly signed-in number has something unread, so the red point shows when the screen
        // opens.
        HomeTestSupport.signIn(server, "13900000001");
        MainActivity main = HomeTestSupport.openMain();
        assertTrue(main.profileTab.hasRedPoint());
        main.profileTab.performClick();
        assertFalse(main.profileTab.hasRedPoint());

        // The server was told: asked again, it has nothing unread.
        HomeTestSupport.settle(300);
        // SeekEvent makes the screen ask again. The settles before and after let the clearing call
        // and the new answer finish.
        EventBus.getDefault().post(new SeekEvent());
        HomeTestSupport.settle(300);
        assertFalse(main.profileTab.hasRedPoint());
    }

    @Test
    public void theFreeVipNoticeFollowsTheSignInResultOnce() throws Exception {
        HomeTestSupport.signIn(server, "13900000004");
        HomeTestSupport.openMain();
        // The same code is posted twice. ShadowDialog.reset clears the first dialog, so null
        // afterwards means no second notice was shown.
        EventBus.getDefault().post(new ResultCodeEvent(23717111));
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.free_vip_confirm).performClick();
        assertFalse(notice.isShowing());

        // the server was told it was seen: the next sign-in result shows nothing
        HomeTestSupport.settle(300);
        ShadowDialog.reset();
        EventBus.getDefault().post(new ResultCodeEvent(23717111));
        HomeTestSupport.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedSignOutMovesToTheProfileTab() {
        MainActivity main = HomeTestSupport.openMain();
        EventBus.getDefault().post(new LogoutEvent2());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        // Index 3 is the profile button in the order used above. The looper is advanced 900 ms,
        // not just idled, before the tab is checked.
        assertEquals(3, main.currentTab);
    }
}
