/*
 * Stand-in for the closed Minyea attribution SDK (com.minyea.attribution), which no registry here
 * serves. Own code, written from the app's callers. Nothing is reported until AttributionSdk.init ran
 * and the config's PrivacyPolicyListener says the user agreed; answers come on the main looper.
 * - At init: no ad network is reachable from this host, so the install is not attributed:
 *   onAttrFail. getAttributeType(): 0 ("new") on the day of the first init of this install, 1
 *   ("active") on later days.
 * - trackOnce(eventType): reports onEventSuccess(eventType) the first time each event type is
 *   tracked on this install, nothing later.
 */
package com.minyea.attribution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.minyea.attribution.util.SpUtil;

import java.util.concurrent.TimeUnit;

public final class AttributionManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private AttributionConfig config;

    AttributionManager() {
    }

    void start(Context context, AttributionConfig config) {
        this.context = context.getApplicationContext();
        this.config = config;
        if (agreed()) {
            SpUtil.getInstance(this.context).getFirstDay(today());
            handler.post(() -> {
                if (config.attributionListener != null) {
                    config.attributionListener.onAttrFail("no attribution");
                }
            });
        }
    }

    public int getAttributeType() {
        if (context == null) {
            return -1;
        }
        return SpUtil.getInstance(context).getFirstDay(today()) == today() ? 0 : 1;
    }

    public void trackOnce(final String eventType) {
        if (agreed() && SpUtil.getInstance(context).markTracked(eventType)) {
            handler.post(() -> {
                if (config.attributionListener != null) {
                    config.attributionListener.onEventSuccess(eventType);
                }
            });
        }
    }

    private boolean agreed() {
        return config != null && (config.privacyPolicyListener == null || config.privacyPolicyListener.isAgreed());
    }

    private static long today() {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }
}
