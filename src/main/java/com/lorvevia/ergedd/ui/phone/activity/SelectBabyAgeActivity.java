/*
 * Lets the user pick the baby's age and one study plan, then stores both. onCreate builds the age
 * list from a string array, with each entry keyed by its index. It reads the saved age and plan
 * code from Preferences and starts two getStudyPlans requests, one for the level cards and one for
 * the grade list. Taps in either list go through selectPlan, which keeps planCode and planLevel as
 * the one shared choice. Confirm runs save: it needs an age, sends the choice to updatePlanInfo
 * when signed in, and then onSaved writes Preferences, may open child mode, and finishes.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.BabyInfoBean;
import com.lorvevia.ergedd.data.PlanDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.GradeAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.LevelAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.OnConfirmListener;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.UserSessionUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.dialog.AgeDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习计划设置: the baby's age (AgeDialog), then one plan, either a level (the early-years plans,
 * filter 1) or a school grade (filter 2). The choice is saved to the account (when signed in) and
 * to Preferences; from the Study page (enterChildMode) the baby's plan then opens in child mode.
 */
public class SelectBabyAgeActivity extends UIBaseActivity {

    /**
     * Intent extra that onSaved reads to decide whether to switch to child mode and open
     * ChildMainActivity.
     */
    private static final String KEY_ENTER_CHILD_MODE = "enter_child_mode";
    /**
     * filter_study_plan of the level cards and of the grade list; the saved level is the group the
     * chosen plan came from.
     */
    public static final int FILTER_LEVEL = 1;
    public static final int FILTER_GRADE = 2;

    private final LevelAdapter levelAdapter = new LevelAdapter();
    private final GradeAdapter gradeAdapter = new GradeAdapter();
    private final List<BabyInfoBean> ages = new ArrayList<>();
    private TextView ageText;
    /**
     * Index into ages. save refuses a negative value, and showAgeDialog opens at index 0 in that
     * case.
     */
    public int babyAge;
    /**
     * Starts as the saved code. It can stay empty until the level list arrives, which then
     * supplies its first code.
     */
    public String planCode;
    /**
     * This is not read from Preferences. It changes only in selectPlan, and is sent and saved as
     * the level id.
     */
    public int planLevel = FILTER_LEVEL;

    public static void start(Context context, boolean enterChildMode) {
        Intent intent = new Intent(context, SelectBabyAgeActivity.class);
        intent.putExtra(KEY_ENTER_CHILD_MODE, enterChildMode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_baby_age);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.study_plan_setting);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each name's key is its index as text, so the third name gets key "2", which matches
        // babyAge 2.
        String[] names = getResources().getStringArray(R.array.baby_age_names);
        for (int i = 0; i < names.length; i++) {
            ages.add(new BabyInfoBean(String.valueOf(i), names[i]));
        }
        Preferences preferences = Preferences.getInstance(this);
        babyAge = preferences.getBabyAge();
        planCode = preferences.getGradeCode();
        ageText = findViewById(R.id.baby_age_text);
        // A saved age outside the array's range leaves the text as the layout has it.
        if (babyAge >= 0 && babyAge < ages.size()) {
            ageText.setText(ages.get(babyAge).getName());
        }
        findViewById(R.id.baby_age_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgeDialog();
            }
        });
        // A recreation (a rotation) brings the age dialog back without its ages: it is shown anew, filled.
        AgeDialog restoredDialog = (AgeDialog) getSupportFragmentManager().findFragmentByTag("age");
        if (restoredDialog != null) {
            // commitNow removes the old dialog at once, before a new one is added under the same
            // "age" tag, so only one remains.
            getSupportFragmentManager().beginTransaction().remove(restoredDialog).commitNow();
            showAgeDialog();
        }

        RecyclerView levelList = findViewById(R.id.rcy_level);
        levelList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        levelList.setAdapter(levelAdapter);
        levelAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                // Both adapters hand back PlanDataBean items. The filter records which list the
                // tapped code came from.
                selectPlan(((PlanDataBean) data).getCode(), FILTER_LEVEL);
            }
        });
        RecyclerView gradeList = findViewById(R.id.rcy_grade);
        gradeList.setLayoutManager(new LinearLayoutManager(this));
        gradeList.setAdapter(gradeAdapter);
        gradeAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                selectPlan(((PlanDataBean) data).getCode(), FILTER_GRADE);
            }
        });
        // The grade list is marked with the saved code before its data loads. A default later
        // taken from the level list is not passed to it.
        gradeAdapter.setSelectedCode(planCode);
        // The two requests run at the same time and may finish in either order, and each callback
        // touches only its own list.
        loadPlans(FILTER_LEVEL);
        loadPlans(FILTER_GRADE);

        findViewById(R.id.select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventRepeatClick(v);
                save();
            }
        });
    }

    private void showAgeDialog() {
        AgeDialog dialog = new AgeDialog();
        dialog.setBabyInfoList(ages);
        // Clamps a missing age, for example -1, to the first entry as the dialog's starting
        // selection.
        dialog.setSelectedAgeKey(Math.max(babyAge, 0));
        dialog.setonConfirmListener(new OnConfirmListener() {
            @Override
            public void onConfirm(int selectedIndex, String selectedName) {
                // Only the fields change here. Nothing is stored until confirm runs save.
                babyAge = selectedIndex;
                ageText.setText(selectedName);
            }
        });
        dialog.show(getSupportFragmentManager(), "age");
    }

    private void loadPlans(final int filter) {
        ApiFactory.create(AccountApiService.class).getStudyPlans(filter)
                .enqueue(new BaseApiListener<List<PlanDataBean>>() {
                    @Override
                    public void onApiSuccess(List<PlanDataBean> plans) {
                        // A null list is ignored. An empty level list still reaches the adapter
                        // but yields no default plan.
                        if (plans == null) {
                            return;
                        }
                        if (filter == FILTER_LEVEL) {
                            // Without a plan yet the level cards mark the first level: it is the choice.
                            if (TextUtils.isEmpty(planCode) && !plans.isEmpty()) {
                                planCode = plans.get(0).getCode();
                            }
                            levelAdapter.updateData(plans, planCode);
                        } else {
                            // The grade items are replaced in place and then the whole list is
                            // redrawn.
                            gradeAdapter.getItems().clear();
                            gradeAdapter.getItems().addAll(plans);
                            gradeAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // On failure the lists keep whatever they showed before.
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    /**
     * One plan is chosen across both lists: picking a grade clears the level mark and the other way
     * round.
     */
    public void selectPlan(String code, int level) {
        planCode = code;
        planLevel = level;
        // Both adapters get the same code, so the list that lacks it ends up with no mark.
        levelAdapter.setGradeCode(code);
        gradeAdapter.setSelectedCode(code);
        gradeAdapter.notifyDataSetChanged();
    }

    private void save() {
        // babyAge can still be negative here when Preferences held no age and the dialog was never
        // confirmed.
        if (babyAge < 0) {
            ToastUtil.show(R.string.select_baby_age_tip);
            return;
        }
        // When signed out, the choice is kept only in local Preferences.
        if (!Utility.isLogin()) {
            onSaved();
            return;
        }
        ApiFactory.create(AccountApiService.class)
                .updatePlanInfo(String.valueOf(babyAge), String.valueOf(planLevel), planCode, "")
                .enqueue(new BaseApiListener<User>() {
                    @Override
                    public void onApiSuccess(User user) {
                        // The user returned by the server is stored before the local Preferences
                        // are written.
                        UserSessionUtil.saveUser(user);
                        onSaved();
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // On failure nothing is written locally and the screen stays open, so the
                        // user can retry.
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    private void onSaved() {
        Preferences preferences = Preferences.getInstance(this);
        preferences.setBabyAge(babyAge);
        preferences.setGradeCode(planCode);
        // The level is stored as text, for example "2" when the plan came from the grade list.
        preferences.setGradeLevelId(String.valueOf(planLevel));
        preferences.setEnterStudyPlanStatus(true);
        // The extra defaults to false, so child mode is entered only when start was called with
        // true.
        if (getIntent().getBooleanExtra(KEY_ENTER_CHILD_MODE, false)) {
            preferences.setMainPageChildMode(true);
            ChildMainActivity.start(this, null);
        }
        finish();
    }
}
