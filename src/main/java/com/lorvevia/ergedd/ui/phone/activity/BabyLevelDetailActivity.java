/*
 * Shows one level sheet, found by the id extra, as a list of modules and, when asked, a
 * three-column grid of study figures. start packs the id, title and two flags into the intent, and
 * onCreate reads them back. onCreate always starts the module request; it starts the figures
 * request only when the study flag is set and hides the grid otherwise. The two requests are
 * independent and fill separate adapters. Resume, pause and destroy are forwarded to the module
 * adapter, which holds the players and a hide timer.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.ApiService;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.SheetDescriptionBean;
import com.lorvevia.ergedd.data.SheetDetailDataBean;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.BabyDetailStudyAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.BabyLevelDetailAdapter;
import com.lorvevia.ergedd.util.ToastUtil;

import java.util.List;

/**
 * 关卡详情: a level sheet's modules (BabyLevelDetailAdapter), with the baby's study figures for it
 * above them when showStudyData is set (the sheets of the baby's own plan). Without showChildMode
 * the album modules offer no child-mode button. The inline videos play only while the screen is
 * in front.
 */
public class BabyLevelDetailActivity extends UIBaseActivity {

    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_STUDY_DATA = "show_study_data";
    private static final String KEY_SHOW_CHILD_MODE = "show_child_mode";

    private final BabyLevelDetailAdapter adapter = new BabyLevelDetailAdapter();
    private final BabyDetailStudyAdapter studyAdapter = new BabyDetailStudyAdapter();

    public static void start(Context context, int id, String title, boolean showStudyData, boolean showChildMode) {
        Intent intent = new Intent(context, BabyLevelDetailActivity.class);
        intent.putExtra(KEY_ID, id);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_SHOW_STUDY_DATA, showStudyData);
        intent.putExtra(KEY_SHOW_CHILD_MODE, showChildMode);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_level_detail);
        // A missing id falls back to 0, which is still sent to the module request.
        int id = getIntent().getIntExtra(KEY_ID, 0);
        ((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra(KEY_TITLE));
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView detailList = findViewById(R.id.rcy_baby_detail);
        detailList.setLayoutManager(new LinearLayoutManager(this));
        detailList.setAdapter(adapter);
        loadModules(id, getIntent().getBooleanExtra(KEY_SHOW_CHILD_MODE, false));

        RecyclerView studyList = findViewById(R.id.rcy_baby_study);
        if (getIntent().getBooleanExtra(KEY_SHOW_STUDY_DATA, false)) {
            studyList.setLayoutManager(new GridLayoutManager(this, 3));
            studyList.setAdapter(studyAdapter);
            loadStudyData(id);
        } else {
            studyList.setVisibility(View.GONE);
        }
    }

    private void loadModules(int id, final boolean showChildMode) {
        ApiFactory.create(ApiService.class).getSheetModules(id)
                .enqueue(new BaseApiListener<List<SheetDescriptionBean>>() {
                    @Override
                    public void onApiSuccess(List<SheetDescriptionBean> modules) {
                        // A null body is ignored, leaving the list empty with no message.
                        if (modules == null) {
                            return;
                        }
                        for (SheetDescriptionBean module : modules) {
                            // The flag is ANDed with the launch flag, so a module keeps its
                            // child-mode button only when both the backend and the caller allow
                            // it. For example, a module marked true, opened with showChildMode
                            // false, ends up false. The flag is written into the beans before
                            // setData, so the adapter needs no extra state.
                            module.setShowChildMode(module.isShowChildMode() && showChildMode);
                        }
                        adapter.setData(modules);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Only the module request tells the user about a failure: its message goes
                        // to a toast and the list stays empty.
                        ToastUtil.show(error.getMessage());
                    }
                });
    }

    private void loadStudyData(int id) {
        ApiFactory.create(ApiService.class).getSheetStudyData(id)
                .enqueue(new BaseApiListener<List<SheetDetailDataBean>>() {
                    @Override
                    public void onApiSuccess(List<SheetDetailDataBean> figures) {
                        // A null list keeps the grid's current items. Failures below are dropped
                        // silently, so the grid may just stay empty.
                        if (figures != null) {
                            studyAdapter.setItems(figures);
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with deactivate in onPause. Every return to the front calls activate
        // again, so the adapter goes through repeated activate and deactivate cycles.
        adapter.activate();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.deactivate();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled and the players are released before super.onDestroy, so no
        // pending hide callback runs and no player outlives the closing screen.
        adapter.cancelHideTimer();
        adapter.releasePlayers();
        super.onDestroy();
    }
}
