/*
 * Shows the signed-in user's study time. The all-time total comes from the cached current user,
 * with a zero text when that is empty. loadWeek requests the "week" durations for today's date and
 * adds up every day's seconds. It takes today's entry from the flagged day and shows both sums as
 * whole minutes, rounded up. The same list then goes to the adapter for the per-day display.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brironix.ergedd.api.Api;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.StudyDurationDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ProfileStudyDurationListAdapter;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.ToastUtil;

import java.util.List;

/**
 * Study time of the signed-in user: the total so far, and this week (Monday first) from
 * getStudyDuration, its minutes and the days studied.
 */
public class StudyDruationActivity extends UIBaseActivity {

    /**
     * These are filled in by loadWeek's callback.
     */
    public TextView weekText;
    public TextView todayText;
    public ProfileStudyDurationListAdapter weekAdapter;

    public static void start(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, StudyDruationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_duration);
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.study_duration_title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The total is taken from the cached user. No request in this screen refreshes it.
        String total = User.getCurrent().study_hours_text;
        ((TextView) findViewById(R.id.study_duration_total)).setText(
                getString(R.string.study_duration_total, TextUtils.isEmpty(total) ? "0小时0分" : total));
        weekText = findViewById(R.id.study_duration_week);
        todayText = findViewById(R.id.study_duration_text);
        RecyclerView weekList = findViewById(R.id.rcy_study_duration);
        weekList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        weekAdapter = new ProfileStudyDurationListAdapter();
        weekList.setAdapter(weekAdapter);
        loadWeek();
    }

    public final void loadWeek() {
        // Today's date in the device's local time, formatted as year-month-day, picks the week to
        // fetch.
        String date = DateUtils2.format(System.currentTimeMillis(), "yyyy-MM-dd");
        Api.getService().getStudyDuration("week", date).enqueue(new BaseApiListener<List<StudyDurationDataBean>>() {
            @Override
            public void onApiSuccess(List<StudyDurationDataBean> week) {
                if (week == null) {
                    return;
                }
                // Both sums are in seconds and are converted to minutes only for display.
                long weekSeconds = 0;
                long todaySeconds = 0;
                for (StudyDurationDataBean day : week) {
                    weekSeconds += day.getValue();
                    // If no entry is flagged as today, today's time stays 0. If several are
                    // flagged, the last one wins.
                    if (day.isIs_today()) {
                        todaySeconds = day.getValue();
                    }
                }
                weekText.setText(getString(R.string.study_duration_week, minutes(weekSeconds)));
                todayText.setText(getString(R.string.study_duration_home_title, minutes(todaySeconds)));
                // The adapter gets the whole list, including days with no study time.
                weekAdapter.setData(week);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // On failure the week and today texts keep the layout's text.
                ToastUtil.show(error.getMessage());
            }
        });
    }

    // whole minutes, a started minute counting as one (as the profile page shows today)
    private static int minutes(long seconds) {
        // Adding 59 before dividing rounds up: 61 s gives (61+59)/60 = 2, 60 s gives 1, and 0 s
        // gives 0.
        return (int) ((seconds + 59) / 60);
    }
}
