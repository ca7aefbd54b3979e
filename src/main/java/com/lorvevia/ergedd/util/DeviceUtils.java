package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;

import java.util.UUID;

/**
 * 设备信息: screen kind and orientation, dp conversion, device ids.
 */
public class DeviceUtils {
    private static String oaid;

    // 是否平板 (a large or bigger screen)
    public static boolean isPad(Context context) {
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    // 是否横屏, which picks the *_horizontal layouts
    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // 应用名称, the title used when nothing else is given
    public static CharSequence getDefaultTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    /**
     * 设备唯一ID: made once as a random UUID and kept in Preferences.
     */
    public static synchronized String getDeviceId() {
        Preferences preferences = Preferences.getInstance(AppContext.getContext());
        String deviceId = preferences.getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            preferences.setDeviceId(deviceId);
        }
        return deviceId;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String value) {
        oaid = value;
    }
}
