/*
 * Tests the study-plan setup against ChildTestSupport's backend in three ways. The first test
 * picks an age in AgeDialog, chooses a grade and saves, then checks the Preferences values and the
 * child home that lists that grade's albums. The second test recreates the screen while the age
 * dialog is open and checks that the restored dialog still sets the age. The third test binds
 * LevelAdapter directly to check which level card is marked as selected.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.row;
import static com.lorvevia.ergedd.ui.phone.activity.ChildTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.ui.phone.adapter.LevelAdapter;
import com.lorvevia.ergedd.view.dialog.AgeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;

/** The study-plan set-up: baby age, one plan across levels and grades, saved; the child home then follows the grade. */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanSetupTest extends ChildTestSupport.Backend {

    @Test
    public void setUpSavesAgeAndGradeThenTheChildHomeFollows() throws IOException {
        ChildTestSupport.signIn("13900003001");
        // A plain activity acts as the caller, so the intent from start() can be caught with
        // getNextStartedActivity and used to build the real screen.
        Activity study = Robolectric.buildActivity(Activity.class).setup().get();
        SelectBabyAgeActivity.start(study, true);
        SelectBabyAgeActivity activity = Robolectric.buildActivity(SelectBabyAgeActivity.class,
                shadowOf(study).getNextStartedActivity()).setup().get();
        final RecyclerView levels = activity.findViewById(R.id.rcy_level);
        final RecyclerView grades = activity.findViewById(R.id.rcy_grade);
        // Both lists load asynchronously; the backend serves 2 level cards and 1 grade.
        waitUntil(() -> levels.getAdapter().getItemCount() == 2 && grades.getAdapter().getItemCount() == 1);

        activity.findViewById(R.id.baby_age_layout).performClick();
        // The fragment manager commits the dialog asynchronously, so the test waits for the "age"
        // tag to appear.
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("age") != null);
        AgeDialog dialog = (AgeDialog) activity.getSupportFragmentManager().findFragmentByTag("age");
        NumberPicker picker = dialog.getDialog().findViewById(R.id.baby_age);
        // Calls the listener directly with old value 0 and new value 3. The value 3 is what is
        // later saved as getBabyAge, and the label it produces is checked next.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        dialog.getDialog().findViewById(R.id.baby_age_confirm_layout).performClick();
        assertEquals("5岁", ((TextView) activity.findViewById(R.id.baby_age_text)).getText().toString());

        // The grade takes the one selection from the level cards.
        assertEquals(View.VISIBLE, row(levels, 0).findViewById(R.id.cv_selected).getVisibility());
        // Clicking the grade moves the single selection away from the first level card, which is
        // checked on the next line.
        row(grades, 0).performClick();
        assertEquals(View.VISIBLE, row(levels, 0).findViewById(R.id.cv_normal).getVisibility());
        assertEquals(View.VISIBLE, row(grades, 0).findViewById(R.id.level_select).getVisibility());

        activity.findViewById(R.id.select_confirm).performClick();
        // Confirming saves the choices and then finishes the screen.
        waitUntil(activity::isFinishing);
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(3, preferences.getBabyAge());
        assertTrue(preferences.isEnterStudyPlan());
        assertTrue(preferences.isMainPageChildMode());
        assertEquals("Grade_1", preferences.getGradeCode());

        // On finishing, the screen starts ChildMainActivity, which is then built from that same
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChildMainActivity.class.getName(), next.getComponent().getClassName());
        ChildMainActivity child = Robolectric.buildActivity(ChildMainActivity.class, next).setup().get();
        final RecyclerView albums = child.findViewById(R.id.child_main_albums);
        // The child home loads the 2 albums for the saved grade code.
        waitUntil(() -> albums.getAdapter().getItemCount() == 2);
        assertEquals("一年级英语同步", ((TextView) row(albums, 0).findViewById(R.id.tv_video)).getText().toString());
    }

    @Test
    public void theAgeDialogKeepsItsAgesWhenTheScreenTurns() {
        ActivityController<SelectBabyAgeActivity> controller = Robolectric.buildActivity(SelectBabyAgeActivity.class).setup();
        controller.get().findViewById(R.id.baby_age_layout).performClick();
        // Idles so the dialog fragment is committed before recreate; otherwise there would be
        // nothing to restore.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys the activity and rebuilds it, and the fragment manager restores the
        // dialog under "age" in the new instance.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AgeDialog dialog = (AgeDialog) controller.get().getSupportFragmentManager().findFragmentByTag("age");
        NumberPicker picker = dialog.getDialog().findViewById(R.id.baby_age);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 3);
        dialog.getDialog().findViewById(R.id.baby_age_confirm_layout).performClick();
        // The label is read from the new activity instance, which shows that the restored dialog
        // reports back to it.
        assertEquals("5岁", ((TextView) controller.get().findViewById(R.id.baby_age_text)).getText().toString());
    }

    @Test
    public void levelCardsMarkTheCurrentCodeOrElseTheFirst() {
        List<PlanDataBean> plans = new Gson().fromJson("[{\"code\":\"A\",\"title\":\"L1\"},{\"code\":\"B\",\"title\":\"L2\"}]",
                new TypeToken<List<PlanDataBean>>() {
                }.getType());
        LevelAdapter adapter = new LevelAdapter();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // An empty code matches neither plan, so the first card is marked.
        adapter.updateData(plans, "");
        assertEquals(View.VISIBLE, bound(adapter, parent, 0).getCvSelected().getVisibility());
        assertEquals(View.GONE, bound(adapter, parent, 1).getCvSelected().getVisibility());

        // With code "B" the mark moves to the second card, and that card's selected title shows
        // "L2".
        adapter.setGradeCode("B");
        assertEquals(View.GONE, bound(adapter, parent, 0).getCvSelected().getVisibility());
        assertEquals(View.VISIBLE, bound(adapter, parent, 1).getCvSelected().getVisibility());
        assertEquals("L2", bound(adapter, parent, 1).getTvLevelSelected().getText().toString());
    }

    /**
     * Creates a fresh holder on each call and binds it to the position. The parent is used only
     * for inflation, and the view type is 0.
     */
    private static LevelAdapter.VH bound(LevelAdapter adapter, FrameLayout parent, int position) {
        LevelAdapter.VH holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
