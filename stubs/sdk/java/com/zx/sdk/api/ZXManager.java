/*
 * Stand-in for the closed ZX device id SDK (com.zx.sdk), which no registry here serves: creates the
 * SDK for an app id (none without one).
 */
package com.zx.sdk.api;

import android.text.TextUtils;

public final class ZXManager {

    private ZXManager() {
    }

    public static ZXApi newSDK(String appId) {
        return TextUtils.isEmpty(appId) ? null : new ZXApi();
    }
}
