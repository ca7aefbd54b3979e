package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;

/**
 * 屏幕常亮: keeps the screen of the top activity on while audio or video plays.
 */
public class DisplayHelper {

    public static void keepScreenOn() {
        Activity activity = ActivityUtils.getTopActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
