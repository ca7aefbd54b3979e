/*
 * Stand-in for the closed tracking SDK com.lorvevia.track (no source or artifact of it is in the
 * project or a registry). Own code, written from the app's callers: every event call is accepted and
 * kept in memory (the last 200, oldest first, each as the list of its arguments, in order), so a test
 * can read them with getEvents(). Nothing is sent anywhere; with TrackConfig.setLogEnable(true) each
 * event is also logged.
 */
package com.lorvevia.track;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class TrackSdk {

    private static final int MAX_EVENTS = 200;
    private static final LinkedList<List<Object>> events = new LinkedList<>();

    private static String appId;
    private static String channel;
    private static String attributeChannel;
    private static TrackConfig config;

    private TrackSdk() {
    }

    public static void preInit(Context context, String appId, String channel) {
        TrackSdk.appId = appId;
        TrackSdk.channel = channel;
    }

    public static void init(Context context, TrackConfig config) {
        TrackSdk.config = config;
    }

    public static void setAttributeChannel(String channel) {
        attributeChannel = channel;
    }

    public static void onEvent(String category, String action, Object value) {
        record(category, action, value);
    }

    public static void onEvent(String category, String action, Object value, Object value2, Object value3) {
        record(category, action, value, value2, value3);
    }

    public static void onEvent(String category, String action, Object value, Object value2, Object value3,
                               Object value4, Object value5) {
        record(category, action, value, value2, value3, value4, value5);
    }

    public static void onEvent(String category, String action, String value, String value2, String value3,
                               String value4, String value5, Map<String, ?> params) {
        record(category, action, value, value2, value3, value4, value5, params);
    }

    public static void onContentEvent(String content, String pageType, String pageSource, int position,
                                      String value, Object extra) {
        record(content, pageType, pageSource, position, value, extra);
    }

    /** The events kept, oldest first; each is the list of the call's arguments. */
    public static synchronized List<List<Object>> getEvents() {
        return new ArrayList<>(events);
    }

    private static synchronized void record(Object... args) {
        events.add(Collections.unmodifiableList(Arrays.asList(args)));
        if (events.size() > MAX_EVENTS) {
            events.removeFirst();
        }
        if (config != null && config.isLogEnable()) {
            Log.d("TrackSdk", appId + "/" + (attributeChannel != null ? attributeChannel : channel) + " " + events.getLast());
        }
    }
}
