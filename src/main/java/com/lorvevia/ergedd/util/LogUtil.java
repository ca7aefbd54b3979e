/*
 * Writes debug and info lines to Logcat.
 */
package com.lorvevia.ergedd.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
