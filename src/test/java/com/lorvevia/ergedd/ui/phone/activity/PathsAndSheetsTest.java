/*
 * Walks from the study path list into a level sheet and through each of its modules, then checks
 * module rows bound straight from JSON. The long test chains screens by hand. Each click records a
 * started intent on the shadow of the screen that made it, and that intent is passed to
 * Robolectric.buildActivity to open the next screen, so every screen's extras come from a real
 * click. Lists are read through ChildTestSupport.row, which lays a RecyclerView out at 1080 by
 * 4000 so its rows have holders, while waitUntil idles the main looper until data arrives. The
 * second test drives BabyLevelDetailAdapter directly to show that each template_type gets its own
 * row layout.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.row;
import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.SheetDescriptionBean;
import com.lorvevia.ergedd.ui.phone.adapter.BabyLevelDetailAdapter;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityV5;
import com.lorvevia.ergedd.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The study path list and a level sheet with each kind of module. */
@RunWith(RobolectricTestRunner.class)
public class PathsAndSheetsTest extends ChildTestSupport.Backend {

    @Test
    public void pathListOpensALevelSheetWithItsModules() {
        // A bare Activity is enough to call PathListActivity.start; only the intent it starts is
        // used.
        Activity study = Robolectric.buildActivity(Activity.class).setup().get();
        PathListActivity.start(study);
        PathListActivity paths = Robolectric.buildActivity(PathListActivity.class,
                shadowOf(study).getNextStartedActivity()).setup().get();
        final RecyclerView sheets = paths.findViewById(R.id.rcy_path_list);
        // The list holds one sheet, labelled with two episodes. Clicking its row starts the level
        // sheet.
        waitUntil(() -> sheets.getAdapter().getItemCount() == 1);
        assertEquals("2集", ((TextView) row(sheets, 0).findViewById(R.id.ctv_count)).getText().toString());
        row(sheets, 0).performClick();

        ActivityController<BabyLevelDetailActivity> screen = Robolectric.buildActivity(BabyLevelDetailActivity.class,
                shadowOf(paths).getNextStartedActivity()).setup();
        BabyLevelDetailActivity detail = screen.get();
        final RecyclerView modules = detail.findViewById(R.id.rcy_baby_detail);
        final RecyclerView figures = detail.findViewById(R.id.rcy_baby_study);
        // Five module rows and three figure tiles are expected. The modules are then checked by
        // position: 0 text, 1 playlist, 2 categories, 3 a grid of four, 4 inline video.
        waitUntil(() -> modules.getAdapter().getItemCount() == 5 && figures.getAdapter().getItemCount() == 3);
        assertEquals("已学专辑", ((TextView) row(figures, 0).findViewById(R.id.baby_study_minute_desc)).getText().toString());

        View text = row(modules, 0);
        // A text module shows its content with its title hidden.
        assertEquals(View.VISIBLE, text.findViewById(R.id.tv_detail_content).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.tv_detail_title).getVisibility());
        assertEquals(4, ((RecyclerView) row(modules, 3).findViewById(R.id.rcy_detail_list)).getAdapter().getItemCount());

        // A category tile opens the album list of its category.
        RecyclerView categories = row(modules, 2).findViewById(R.id.rcy_detail_list);
        assertEquals(2, categories.getAdapter().getItemCount());
        // Category tile 0 carries category id 31. The album list it opens loads three albums and
        // is then destroyed before the test moves on.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent albumList = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoAlbumActivity.class.getName(), albumList.getComponent().getClassName());
        assertEquals(31, albumList.getIntExtra("PARAMS_CATEGORY_ID", 0));
        ActivityController<VideoAlbumActivity> listed = Robolectric.buildActivity(VideoAlbumActivity.class, albumList).setup();
        final RecyclerView categoryAlbums = listed.get().findViewById(R.id.rcy_film);
        waitUntil(() -> categoryAlbums.getAdapter().getItemCount() == 3);
        listed.pause().stop().destroy();

        // The playlist module's child-mode button hands its albums to the child-mode list.
        View playlist = row(modules, 1);
        RecyclerView albums = playlist.findViewById(R.id.rcy_detail_list);
        assertEquals(2, albums.getAdapter().getItemCount());
        // A playlist album opens the player by its route, and it plays.
        albums.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivityV5.class.getName(), player.getComponent().getClassName());
        assertEquals("7", String.valueOf(player.getExtras().get("albumId")));
        ActivityController<VideoPlayerActivityV5> playing = Robolectric.buildActivity(VideoPlayerActivityV5.class, player).setup();
        // The player counts as working once it has a current video and its small view reports
        // playing. It is then torn down so it does not keep running.
        waitUntil(() -> playing.get().currentVideo != null && playing.get().smallVideoView.isPlaying());
        playing.pause().stop().destroy();
        // The child-mode button passes both playlist albums as one serializable list.
        playlist.findViewById(R.id.collection_child_mode).performClick();
        Intent childMode = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChildModeActivity.class.getName(), childMode.getComponent().getClassName());
        assertEquals(2, ((List<?>) childMode.getSerializableExtra("albums")).size());

        // The inline video plays on the player stand-in once the 播放 circle on its cover is tapped
        // (the list laid out on the screen again, the row scrolled into it).
        modules.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View video = modules.findViewHolderForAdapterPosition(4).itemView;
        ProfileTestSupport.tap(video.findViewById(R.id.fl_video));
        // After the cover tap and 3 s of looper time, the detail view shows, the cover layer is
        // gone and the current-time label has moved past zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, video.findViewById(R.id.cv_detail).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.video_sheme).getVisibility());
        assertNotEquals(Utility.formatTime(0),
                ((TextView) video.findViewById(R.id.video_player_current_time)).getText().toString());
        // Leaving the screen releases its players.
        screen.pause().stop().destroy();
    }

    @Test
    public void moduleRowsFollowTheirTemplateType() {
        // Four rows, one per template type tried: 9 shows text_data, 3 a four-column grid, 4 a
        // horizontal strip, and 2 a playlist with no albums.
        List<SheetDescriptionBean> rows = new Gson().fromJson("["
                        + "{\"title\":\"a\",\"template_type\":9,\"text_data\":\"x\"},"
                        + "{\"title\":\"b\",\"template_type\":3,\"screen_data\":[{\"name\":\"n\"}]},"
                        + "{\"title\":\"c\",\"template_type\":4,\"card_data\":[{\"text\":\"t\"}]},"
                        + "{\"title\":\"d\",\"template_type\":2,\"showChildMode\":true,\"album_data\":[]}]",
                new TypeToken<List<SheetDescriptionBean>>() {
                }.getType());
        BabyLevelDetailAdapter adapter = new BabyLevelDetailAdapter();
        adapter.setData(rows);
        // A themed context lets the row layouts inflate with the app theme's attributes.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        View other = bound(adapter, parent, 0);
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_detail_content).getVisibility());
        assertEquals("x", ((TextView) other.findViewById(R.id.tv_detail_content)).getText().toString());
        RecyclerView.LayoutManager grid = ((RecyclerView) bound(adapter, parent, 1).findViewById(R.id.rcy_detail_list)).getLayoutManager();
        assertEquals(4, ((GridLayoutManager) grid).getSpanCount());
        RecyclerView.LayoutManager strip = ((RecyclerView) bound(adapter, parent, 2).findViewById(R.id.rcy_detail_list)).getLayoutManager();
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) strip).getOrientation());
        // An empty playlist hides its list and the child-mode button even though showChildMode is
        // true, and keeps its title visible.
        View emptyPlaylist = bound(adapter, parent, 3);
        assertEquals(View.GONE, emptyPlaylist.findViewById(R.id.collection_child_mode).getVisibility());
        assertEquals(View.GONE, emptyPlaylist.findViewById(R.id.rcy_detail_list).getVisibility());
        assertTrue(emptyPlaylist.findViewById(R.id.tv_detail_title).getVisibility() == View.VISIBLE);
    }

    /**
     * View type 0 is used for every row, so the differences checked above come from binding the
     * row at that position.
     */
    private static View bound(BabyLevelDetailAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }
}
