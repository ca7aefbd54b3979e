/*
 * Reports whether the device is on Wi-Fi, delegating to Utility.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;

/**
 * 是否WiFi连接
 */
public class NetworkStateUtil {

    public static boolean isWifiConnected(Context context) {
        return Utility.isWifiConnected(context);
    }
}
