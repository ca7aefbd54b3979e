/*
 * Builds plain-text send intents and starts them from the given activity. show offers the app name
 * and the share text through a chooser. shareToWeChat targets one activity of a named package and
 * falls back to the chooser when that activity can't be resolved.
 */
package com.lorvevia.ergedd.util.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.Share;

/**
 * Shares the app through the system share sheet, from the activity that asks.
 */
public class ShareHelper {

    private final Activity activity;

    private ShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call makes a new helper bound to that activity; nothing is cached.
     */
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

    /**
     * Sends the share's title and link to WeChat's friend or moments page; without WeChat the
     * system share sheet opens instead.
     */
    public void shareToWeChat(Share share, boolean moments) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, share.getTitle() + "\n" + share.getUrl());
        // moments selects the timeline activity, otherwise the chat one; the text is the title, a
        // newline, then the URL.
        intent.setComponent(new ComponentName("com.tencent.mm",
                moments ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        // A null result means no installed activity matches the component, so the component is
        // cleared and the chooser lists every plain-text receiver.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent.setComponent(null);
            intent = Intent.createChooser(intent, activity.getString(R.string.home_share));
        }
        activity.startActivity(intent);
    }
}
