/*
 * Tests the film tab in MainActivity and the VideoAlbumActivity category list against
 * HomeTestSupport's backend. Tapping filter options, found by their shown text, narrows the album
 * count. A category list served by a backend with extra albums loads the next page when scrolled
 * to its end.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.backend.BackendServer;
import com.lorvevia.ergedd.ui.phone.HomeTestSupport;
import com.lorvevia.ergedd.ui.phone.activity.MainActivity;
import com.lorvevia.ergedd.ui.phone.activity.VideoAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The film list: the film tab, and the album list of one plan that "more" opens. */
@RunWith(RobolectricTestRunner.class)
public class FilmListFragmentTest extends HomeTestSupport.Backend {
    private static RecyclerView albums(View root) {
        return root.findViewById(R.id.rcy_film);
    }

    /** Taps the option of a filter row by its name. */
    private static void choose(View root, String option) {
        // Looks only at rows and options that are currently attached as children. The first match
        // wins, so a name found in two rows hits the earlier row. If no option matches, it throws.
        RecyclerView filters = root.findViewById(R.id.rcy_filter);
        for (int i = 0; i < filters.getChildCount(); i++) {
            RecyclerView row = filters.getChildAt(i).findViewById(R.id.rcy_category);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (HomeTestSupport.shownTexts(row.getChildAt(j)).contains(option)) {
                    row.getChildAt(j).performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no option " + option);
    }

    @Test
    public void theFilmTabFiltersTheAlbums() {
        MainActivity main = HomeTestSupport.openMain();
        main.studyTab.performClick();
        // requireView throws if the film fragment has no view yet, so the tab must be shown first.
        View film = main.filmFragment.requireView();
        // Without filters there are 8 albums in 3 filter rows.
        HomeTestSupport.waitFor(() -> albums(film).getAdapter().getItemCount() == 8);
        assertEquals(3, ((RecyclerView) film.findViewById(R.id.rcy_filter)).getAdapter().getItemCount());

        choose(film, "音频");
        // The choices combine, so each one narrows the previous result: 8 becomes 4, then 3, then
        // 1.
        HomeTestSupport.waitFor(() -> albums(film).getAdapter().getItemCount() == 4);
        choose(film, "3-5岁");
        HomeTestSupport.waitFor(() -> albums(film).getAdapter().getItemCount() == 3);
        choose(film, "绘本");
        HomeTestSupport.waitFor(() -> albums(film).getAdapter().getItemCount() == 1);
        assertTrue(HomeTestSupport.shownTexts(film).contains("睡前英文故事"));
    }

    @Test
    public void theCategoryListShowsThePlansAlbums() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class)
                .putExtra("PARAMS_TAB_ID", 1).putExtra("PARAMS_CATEGORY_ID", 32)
                .putExtra("PARAMS_CATEGORY_NAME", "磨耳朵儿歌").putExtra("PARAMS_CATEGORY_SHOW_GAME", false);
        // The extras give tab 1, category 32 and its name, which the screen shows as a title.
        VideoAlbumActivity activity = HomeTestSupport.keep(Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup());
        View root = activity.getWindow().getDecorView();
        // The list loads asynchronously and holds 3 albums for this category.
        HomeTestSupport.waitFor(() -> albums(root).getAdapter().getItemCount() == 3);
        assertTrue(HomeTestSupport.shownTexts(root).containsAll(java.util.List.of("磨耳朵儿歌", "自然拼读儿歌")));

        choose(root, "6-8岁");
        // Choosing an age option narrows the category from 3 albums to 1.
        HomeTestSupport.waitFor(() -> albums(root).getAdapter().getItemCount() == 1);
    }

    @Test
    public void theCategoryListPagesAsItScrollsToItsEnd() throws Exception {
        // Starts a separate backend with 25 more albums for this test only.
        BackendServer more = HomeTestSupport.startBackendWithMoreAlbums(25);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoAlbumActivity.class)
                    .putExtra("PARAMS_TAB_ID", 1).putExtra("PARAMS_CATEGORY_ID", 31).putExtra("PARAMS_CATEGORY_NAME", "启蒙动画");
            View root = HomeTestSupport.keep(Robolectric.buildActivity(VideoAlbumActivity.class, intent).setup()).getWindow().getDecorView();
            // The first page holds 20 albums, and scrolling past the end loads the rest, bringing
            // the count to 28.
            HomeTestSupport.waitFor(() -> albums(root).getAdapter().getItemCount() == 20);
            albums(root).scrollBy(0, 100000);
            HomeTestSupport.waitFor(() -> albums(root).getAdapter().getItemCount() == 28);
        } finally {
            // Stopped in finally, so the extra server is stopped even if a wait times out.
            more.stop();
        }
    }
}
