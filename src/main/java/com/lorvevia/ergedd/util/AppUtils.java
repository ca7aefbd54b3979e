/*
 * Checks whether one Android permission is currently granted to the app.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 应用工具
 */
public class AppUtils {

    public static boolean checkPermissions(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED, such as denied, gives false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
