/*
 * Stand-in for the closed Minyea attribution SDK (com.minyea.attribution): its entry point (see
 * AttributionManager for what it does).
 */
package com.minyea.attribution;

import android.app.Application;

public final class AttributionSdk {

    private static final AttributionManager manager = new AttributionManager();

    private AttributionSdk() {
    }

    public static void init(Application application, AttributionConfig config) {
        manager.start(application, config);
    }

    public static AttributionManager getAttributionManger() {
        return manager;
    }
}
