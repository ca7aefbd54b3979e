package com.lorvevia.ergedd.ui.phone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;

/**
 * The rest screen the player opens instead of a video: at rest (sleep) time, when the sleep
 * timer runs out, or when today's watching time has reached its limit.
 */
public class RestActivity extends UIBaseActivity {

    public static final int MODE_REST = 1;
    public static final int MODE_PLAY_LIMIT = 2;

    private static final String EXTRA_MODE = "mode";

    public static void start(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, RestActivity.class).putExtra(EXTRA_MODE, mode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rest);
        TextView message = findViewById(R.id.rest_message);
        message.setText(getIntent().getIntExtra(EXTRA_MODE, MODE_REST) == MODE_PLAY_LIMIT
                ? R.string.rest_play_limit : R.string.rest_time);
        findViewById(R.id.rest_close).setOnClickListener(v -> finish());
    }
}
