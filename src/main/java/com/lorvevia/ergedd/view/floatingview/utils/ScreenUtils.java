/*
 * Both methods read the display metrics from the context's resources, so they return raw pixels
 * for that context's current configuration.
 */
package com.lorvevia.ergedd.view.floatingview.utils;

import android.content.Context;

/**
 * 屏幕尺寸 (pixels) of the given context's display
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
