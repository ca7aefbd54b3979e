/*
 * Exercises the history-and-collections screen in-process. It covers watch history built from
 * reported plays, or from albums saved on the device for a guest. It also covers paged collections
 * with expired albums refused, a failed second page fetched again by scrolling, edit mode with
 * select-all and delete, and the child-mode switch. Data is set up through real Api calls made
 * blocking by await, which enqueues a call and keeps idling the main looper until a callback
 * fires. Before any row is tapped or read, layOut lays the decor view out at 1080 by 1920 so
 * RecyclerView holders exist.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ScreenTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.TestAppContext;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.ApiResponse;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.Album;
import com.lorvevia.ergedd.data.VideoReportInfo;
import com.lorvevia.ergedd.ui.phone.adapter.CollectionAdapter;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import retrofit2.Call;

/** Watch history and collections against the backend stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest extends ScreenTestSupport.Backend {
    /**
     * Set by open. Every helper below reads views from it, so open must run first.
     */
    private HistoryRecordActivity activity;

    @Test
    public void historyShowsWhatWasPlayedWhenSignedIn() {
        ScreenTestSupport.signIn();
        VideoReportInfo info = new VideoReportInfo();
        info.setVideo_id(101);
        info.setAlbum_id(1);
        info.setPlay_at(30);
        // Reports a play of video 101 in album 1, so the server has history for the signed-in
        // user.
        await(Api.getInstance().reportVideoPlay(JsonUtils.toJson(Collections.singletonList(info))));

        open();
        waitUntil(() -> activity.historyLayout.getVisibility() == View.VISIBLE);
        assertEquals("Peppa Pig 第一季", historyName(0));
    }

    @Test
    public void aGuestSeesTheAlbumsStoredOnTheDevice() {
        // The album is fetched but only saved on the device, with no sign-in, and the guest's
        // history list is filled from it.
        Album album = await(Api.getInstance().getAlbum(5));
        album.saveDb();

        open();
        assertEquals(View.VISIBLE, activity.historyLayout.getVisibility());
        assertEquals("睡前英文故事", historyName(0));
    }

    @Test
    public void collectionsPageOpenAndRefuseExpiredAlbums() {
        ScreenTestSupport.signIn();
        collect(3);
        // This collects 24 albums in all: album 3 plus albums 101 to 123. The first page holds 21,
        // and scrolling to the bottom loads the other 3.
        for (int id = 101; id <= 123; id++) {
            collect(id);
        }
        open();
        CollectionAdapter adapter = collectionAdapter();
        waitUntil(() -> adapter.getItemCount() == 21);

        scrollToBottom(activity.findViewById(R.id.scroll_view));
        waitUntil(() -> adapter.getItemCount() == 24);

        // Row 0 is album 123, the last one collected, and it opens the player. With the newest
        // first, row 23 is album 3, which is refused as expired.
        tap(0, R.id.iv_video);
        assertEquals(VideoPlayerActivityV5.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(123, VideoPlayerActivityV5.currentAlbum.getId());
        tap(23, R.id.iv_video);
        assertEquals("该课程已过期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSecondPageThatFailsKeepsTheAlbumsAndIsAskedForAgain() {
        ScreenTestSupport.signIn();
        // This collects 24 albums, so a second page exists beyond the first 21.
        for (int id = 101; id <= 124; id++) {
            collect(id);
        }
        open();
        CollectionAdapter adapter = collectionAdapter();
        waitUntil(() -> adapter.getItemCount() == 21);
        NestedScrollView scrollView = activity.findViewById(R.id.scroll_view);
        // the server is out of reach as page 2 is asked for
        String server = AppConfig.baseUrl;
        AppConfig.baseUrl = "http://127.0.0.1:9/";
        // The page-2 request goes to the dead address. After idling, the list already shown stays
        // visible and the network error layout stays hidden.
        scrollToBottom(scrollView);
        ((TestAppContext) RuntimeEnvironment.getApplication()).afterTest(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rcyStudyPlan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_network_error_layout).getVisibility());

        // The view scrolls back to the top before the bottom, because scrolling to an unchanged
        // offset does not report a scroll. The new page-2 request then brings in the last 3.
        AppConfig.baseUrl = server;
        scrollView.scrollTo(0, 0);
        scrollToBottom(scrollView);
        waitUntil(() -> adapter.getItemCount() == 24);
    }

    @Test
    public void selectAllAndDeleteTheSelectedCollections() {
        ScreenTestSupport.signIn();
        collect(1);
        collect(2);
        collect(4);
        open();
        CollectionAdapter adapter = collectionAdapter();
        // The collected albums are 1, 2 and 4, shown newest first as 4, 2, 1. Select-all turns on
        // all three and then none; rows 0 and 2 are then picked, so only album 2 is left after
        // delete.
        waitUntil(() -> adapter.getItemCount() == 3);
        TextView edit = activity.findViewById(R.id.title_right_text);
        assertEquals(View.VISIBLE, edit.getVisibility());

        edit.performClick();
        assertTrue(adapter.getEditMode());
        activity.findViewById(R.id.delete_select_all_layout).performClick();
        assertEquals(3, adapter.getSelectedAlbums().size());
        activity.findViewById(R.id.delete_select_all_layout).performClick();
        assertEquals(0, adapter.getSelectedAlbums().size());
        tap(0, R.id.rl_selected);
        tap(2, R.id.rl_selected);
        assertEquals(2, adapter.getSelectedAlbums().size());
        activity.findViewById(R.id.delete_confirm).performClick();

        // Delete also ends edit mode, hides the edit bar and shows a success toast.
        waitUntil(() -> adapter.getItemCount() == 1);
        assertEquals(2, adapter.getAlbums().get(0).getId());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(false, adapter.getEditMode());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_view).getVisibility());
    }

    @Test
    public void theChildModeSwitchOpensChildMode() {
        open();
        // On this screen tv_login is the child-mode switch. It sets the preference, starts
        // ChildModeActivity and finishes.
        activity.findViewById(R.id.tv_login).performClick();
        assertTrue(Preferences.getInstance(activity).isPlayChildMode());
        assertEquals(ChildModeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The main looper is idled after setup so work posted during creation has run. The guest test
     * relies on this and asserts without waiting.
     */
    private void open() {
        activity = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CollectionAdapter collectionAdapter() {
        return (CollectionAdapter) ((RecyclerView) activity.findViewById(R.id.rcyStudyPlan)).getAdapter();
    }

    private RecyclerView.ViewHolder holder(int position) {
        return ((RecyclerView) activity.findViewById(R.id.rcyStudyPlan)).findViewHolderForAdapterPosition(position);
    }

    /**
     * The offset puts the content's bottom at the view's bottom. For example, content 3000 px tall
     * in a view 1800 px tall scrolls to 1200.
     */
    private void scrollToBottom(NestedScrollView scrollView) {
        layOut();
        scrollView.scrollTo(0, scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight());
    }

    /**
     * Lays out first because findViewHolderForAdapterPosition only finds rows that are laid out
     * within the 1920 px window.
     */
    private void tap(int position, int viewId) {
        layOut();
        holder(position).itemView.findViewById(viewId).performClick();
    }

    private String historyName(int position) {
        layOut();
        RecyclerView list = activity.findViewById(R.id.rcy_history_record);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_video_name)).getText().toString();
    }

    /** Lets a frame pass (the window's own layout), then lays the window out at a phone's size. */
    private void layOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Toggles the album through the real collection service and waits for the reply. The tests
     * only call it on albums not yet collected in that test.
     */
    private static void collect(int albumId) {
        await(Api.collectionService().toggleAlbumCollection(String.valueOf(albumId), 1));
    }

    /**
     * Returns null when the call fails, since only onApiSuccess fills result. One-element arrays
     * let the listener write to these locals, and waitUntil idles the main looper between checks
     * so callbacks posted there can run.
     */
    private static <T> T await(Call<ApiResponse<T>> call) {
        Object[] result = new Object[1];
        boolean[] done = new boolean[1];
        call.enqueue(new BaseApiListener<T>() {
            @Override
            public void onApiSuccess(T data) {
                result[0] = data;
                done[0] = true;
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }
}
