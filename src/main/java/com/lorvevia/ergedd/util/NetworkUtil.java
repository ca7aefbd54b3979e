/*
 * Reports whether the network is connected, delegating to Utility.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;

/**
 * 网络是否连接
 */
public class NetworkUtil {

    public static boolean isConnected(Context context) {
        return Utility.isNetworkConnected(context);
    }
}
