package com.lorvevia.ergedd.util;

import com.blankj.utilcode.util.Utils;

/**
 * 缓存开关: caching is off when the app has no external cache directory to write to.
 */
public class CacheUtil {

    public static boolean isCacheDisabled() {
        return Utils.getApp().getExternalCacheDir() == null;
    }
}
