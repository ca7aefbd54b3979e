package com.lorvevia.ergedd.util.share;

import android.app.Activity;
import android.content.Intent;

import com.lorvevia.ergedd.R;

/**
 * Shares the app through the system share sheet, from the activity that asks.
 */
public class ShareHelper {

    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public static ShareHelper getInstance(Activity activity) {
        return new ShareHelper(activity);
    }

    public void show() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.home_share)));
    }
}
