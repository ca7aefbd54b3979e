/*
 * Stand-in for the closed Getui push SDK (com.getui:gtsdk), which no registry here serves. Own code:
 * the pre-initialisation call is accepted; there is no push service on this host, so nothing follows.
 */
package com.igexin.sdk;

import android.content.Context;

public final class PushManager {

    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void preInit(Context context) {
    }
}
