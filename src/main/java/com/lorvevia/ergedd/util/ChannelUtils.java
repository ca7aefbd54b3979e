/*
 * Reads the distribution channel name from the manifest meta-data, for a given context or for the
 * app's own context.
 */
package com.lorvevia.ergedd.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;

/**
 * 渠道: the UMENG_CHANNEL meta-data of the manifest, "default" when there is none.
 */
public class ChannelUtils {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle or a missing key gives null here, and an empty value is
            // treated the same way; both fall through to the default.
            String channel = metaData != null ? metaData.getString("UMENG_CHANNEL") : null;
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, only the stack trace is printed and the default is
            // returned.
            e.printStackTrace();
        }
        return "default";
    }

    public static String getChannel() {
        return getChannel(Utils.getApp());
    }
}
