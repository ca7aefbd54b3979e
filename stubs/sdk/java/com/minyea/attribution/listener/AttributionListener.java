/*
 * Stand-in for the closed Minyea attribution SDK: what it tells the app (see AttributionManager).
 */
package com.minyea.attribution.listener;

public interface AttributionListener {
    void onAttrSuccess(String channel);

    void onEventSuccess(String eventType);

    void onEventFail(String error);

    void onAttrFail(String error);
}
