/*
 * Lists the study plan's sheets for the grade stored in Preferences, fetched once in onCreate. A
 * tap opens BabyLevelDetailActivity with the sheet's id and name. The empty view shows when the
 * request fails or leaves no items.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.ApiService;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.PlanSheetBean;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.PathListItemAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;

import java.util.List;

/**
 * 学习路径: the sheets (levels) of the study plan's grade; a sheet opens its level page.
 */
public class PathListActivity extends UIBaseActivity {

    /**
     * Filled only by the request in onCreate; returning to the screen does not reload it.
     */
    private final PathListItemAdapter adapter = new PathListItemAdapter();
    /**
     * Shown on failure or on zero items, hidden otherwise.
     */
    private View emptyView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PathListActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_list);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.study_path);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = findViewById(R.id.path_list_empty);

        RecyclerView list = findViewById(R.id.rcy_path_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int index) {
                // Called on the tapped row before starting the next screen, to keep a quick second
                // tap from opening it twice.
                Utility.preventRepeatClick(view);
                PlanSheetBean sheet = (PlanSheetBean) data;
                BabyLevelDetailActivity.start(mActivity, sheet.getId(), sheet.getName(), true, true);
            }
        });

        // The grade code is read once here, so a grade changed elsewhere shows only after the
        // screen is opened again.
        ApiFactory.create(ApiService.class).getPlanSheets(Preferences.getInstance(this).getGradeCode())
                .enqueue(new BaseApiListener<List<PlanSheetBean>>() {
                    @Override
                    public void onApiSuccess(List<PlanSheetBean> sheets) {
                        // A null body leaves the adapter as it was, empty in a fresh activity, and
                        // still reaches the empty check.
                        if (sheets != null) {
                            adapter.replaceItems(sheets);
                        }
                        // Decided from the adapter's count rather than the response: three sheets
                        // give GONE, an empty list gives VISIBLE.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
