/*
 * Stand-in for the closed Apowersoft DLNA sender SDK (com.apowersoft.dlnasender), which no registry
 * here serves. Own code: the device side that the app's casting (com.lorvevia.ergedd.letsview) talks
 * to. Every answer comes on the main looper through the one Listener.
 *
 * - The network holds the devices named in the system property "dlna.devices" (names separated by
 *   commas; none by default). startSearch() reports them after 300 ms; stopSearch() drops a report
 *   not yet made.
 * - connect(device) succeeds for a device still named there, otherwise onConnectFail.
 * - play(url, positionSeconds, title) pushes a video to the connected device: onLoading, then
 *   onPlaying and onProgress(duration, position) in seconds every second, onComplete at the end.
 *   The device plays the URL's "duration" query parameter (seconds), otherwise 60 seconds. With no
 *   device connected or no URL: onError.
 * - pause() onPaused, resume() onResumed, seek(seconds) onProgress, stop() and disconnect() onStop.
 */
package com.apowersoft.dlnasender.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apowersoft.dlnasender.api.bean.DeviceInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DlnaSender {

    public static final String DEVICES_PROPERTY = "dlna.devices";

    public interface Listener {
        void onDevicesFound(List<DeviceInfo> devices);

        void onConnectFail(DeviceInfo device);

        void onLoading();

        void onPlaying();

        void onPaused();

        void onResumed();

        void onProgress(int duration, int position);

        void onComplete();

        void onStop();

        void onError();
    }

    private static final long SEARCH_MS = 300L;
    private static final long LOAD_MS = 500L;
    private static final long TICK_MS = 1000L;
    private static final int DEFAULT_DURATION = 60;
    private static final Pattern DURATION = Pattern.compile("[?&]duration=(\\d+(?:\\.\\d+)?)");

    private static DlnaSender instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable search = this::reportDevices;
    private final Runnable load = this::onLoaded;
    private final Runnable tick = this::onTick;
    private Listener listener;
    private DeviceInfo connected;
    private boolean active;
    private boolean loaded;
    private boolean playing;
    private int duration;
    private int position;

    private DlnaSender() {
    }

    public static synchronized DlnaSender getInstance() {
        if (instance == null) {
            instance = new DlnaSender();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startSearch() {
        handler.removeCallbacks(search);
        handler.postDelayed(search, SEARCH_MS);
    }

    public void stopSearch() {
        handler.removeCallbacks(search);
    }

    public boolean connect(DeviceInfo device) {
        if (device != null && present(device.getName())) {
            connected = device;
            return true;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onConnectFail(device);
            }
        });
        return false;
    }

    public void disconnect() {
        stop();
        connected = null;
    }

    public DeviceInfo getConnectedDevice() {
        return connected;
    }

    public void play(String url, int positionSeconds, String title) {
        handler.removeCallbacks(load);
        handler.removeCallbacks(tick);
        active = false;
        loaded = false;
        playing = false;
        if (connected == null || TextUtils.isEmpty(url)) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onError();
                }
            });
            return;
        }
        active = true;
        duration = durationOf(url);
        position = Math.max(0, Math.min(positionSeconds, duration));
        handler.post(() -> {
            if (listener != null) {
                listener.onLoading();
            }
        });
        handler.postDelayed(load, LOAD_MS);
    }

    public void pause() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            handler.post(() -> {
                if (listener != null) {
                    listener.onPaused();
                }
            });
        }
    }

    public void resume() {
        if (loaded && !playing) {
            playing = true;
            handler.post(() -> {
                if (listener != null) {
                    listener.onResumed();
                }
            });
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void seek(int seconds) {
        if (loaded) {
            position = Math.max(0, Math.min(seconds, duration));
            handler.post(() -> {
                if (listener != null) {
                    listener.onProgress(duration, position);
                }
            });
        }
    }

    public void stop() {
        handler.removeCallbacks(load);
        handler.removeCallbacks(tick);
        boolean wasActive = active;
        active = false;
        loaded = false;
        playing = false;
        if (wasActive) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onStop();
                }
            });
        }
    }

    private void reportDevices() {
        List<DeviceInfo> devices = new ArrayList<>();
        for (String name : names()) {
            devices.add(new DeviceInfo(name));
        }
        if (listener != null) {
            listener.onDevicesFound(devices);
        }
    }

    private void onLoaded() {
        loaded = true;
        playing = true;
        if (listener != null) {
            listener.onPlaying();
            listener.onProgress(duration, position);
        }
        handler.postDelayed(tick, TICK_MS);
    }

    private void onTick() {
        if (!playing) {
            return;
        }
        position = Math.min(duration, position + 1);
        if (listener != null) {
            listener.onProgress(duration, position);
        }
        if (position < duration) {
            handler.postDelayed(tick, TICK_MS);
        } else {
            active = false;
            loaded = false;
            playing = false;
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    private static boolean present(String name) {
        return names().contains(name);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (String name : System.getProperty(DEVICES_PROPERTY, "").split(",")) {
            if (!name.trim().isEmpty()) {
                names.add(name.trim());
            }
        }
        return names;
    }

    private static int durationOf(String url) {
        String text = url;
        try {
            text = URLDecoder.decode(url, "UTF-8");
        } catch (Exception ignored) {
            // not encoded: read the URL as it is
        }
        Matcher m = DURATION.matcher(text);
        return m.find() ? (int) Math.ceil(Double.parseDouble(m.group(1))) : DEFAULT_DURATION;
    }
}
