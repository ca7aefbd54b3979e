/*
 * A single manager stands between the player screen and the DlnaSender singleton. It registers
 * itself as the sender's listener when first built and passes each sender event on to the
 * LetsViewCallback set last. Commands such as search, connect, play, resume, seek and stop go
 * straight to the sender, and their results come back only through the listener methods. It also
 * keeps its own play state. The sender's playing, paused, resumed, complete and stop events set
 * that state, and so does setPlayState; disconnect and release reset it to idle.
 */
package com.lorvevia.ergedd.letsview;

import android.content.Context;

import com.apowersoft.dlnasender.api.DlnaSender;
import com.apowersoft.dlnasender.api.bean.DeviceInfo;

import java.util.List;

/**
 * Casting to a TV or box on the same network: finds the devices, connects to one and plays, pauses,
 * resumes, seeks and stops the video there, telling the player screen through its callback.
 */
public class LetsViewManager implements DlnaSender.Listener {

    /**
     * These are the values of state; getState reports them and setPlayState lets the screen set
     * one directly.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;

    private static LetsViewManager instance;

    /**
     * Every command and every event goes through this one shared sender.
     */
    private final DlnaSender sender = DlnaSender.getInstance();
    private LetsViewCallback callback;
    private int state = STATE_IDLE;

    private LetsViewManager() {
        // The listener is registered here, so events can arrive before any callback is set; the
        // null checks below drop them.
        sender.setListener(this);
    }

    public static void init() {
        // This builds the manager without a context; getInstance never reads its context argument.
        getInstance(null);
    }

    /**
     * It is synchronized so two threads asking at once get one manager and one listener
     * registration.
     */
    public static synchronized LetsViewManager getInstance(Context context) {
        if (instance == null) {
            instance = new LetsViewManager();
        }
        return instance;
    }

    /** Stops what plays on the device and forgets the screen's callback. */
    public static synchronized void release() {
        // This does nothing if the manager was never built. The instance is kept, so a later
        // getInstance returns it idle and with no callback.
        if (instance != null) {
            instance.callback = null;
            instance.sender.stop();
            instance.sender.disconnect();
            instance.state = STATE_IDLE;
        }
    }

    public static boolean isSameDevice(DeviceInfo a, DeviceInfo b) {
        // Devices match when both are non-null and their names are equal, so two devices with the
        // same name count as one.
        return a != null && b != null && a.getName().equals(b.getName());
    }

    public void setCallback(LetsViewCallback callback) {
        this.callback = callback;
    }

    public void startSearch() {
        sender.startSearch();
    }

    public void stopSearch() {
        sender.stopSearch();
    }

    public void connect(DeviceInfo device) {
        sender.connect(device);
    }

    public void disconnect() {
        sender.disconnect();
        state = STATE_IDLE;
    }

    public DeviceInfo getConnectedDevice() {
        return sender.getConnectedDevice();
    }

    public int getState() {
        return state;
    }

    public void setPlayState(int state) {
        this.state = state;
    }

    /** Plays url on the device from positionSeconds. */
    public void play(String url, int positionSeconds, String title, boolean fromStart) {
        sender.play(url, positionSeconds, title);
    }

    public void resume() {
        sender.resume();
    }

    public void seekTo(long seconds) {
        sender.seek((int) seconds);
    }

    public void stopCast() {
        sender.stop();
    }

    @Override
    public void onDevicesFound(List<DeviceInfo> devices) {
        // The count passed on is just the list's size.
        if (callback != null) callback.onDevicesFound(devices, devices.size());
    }

    @Override
    public void onConnectFail(DeviceInfo device) {
        if (callback != null) callback.onConnectFail();
    }

    @Override
    public void onLoading() {
        if (callback != null) callback.onLoading();
    }

    @Override
    public void onPlaying() {
        // State changes before the callback runs, so a callback that reads getState sees the new
        // value.
        state = STATE_PLAYING;
        if (callback != null) callback.onPlaySuccess(true);
    }

    @Override
    public void onPaused() {
        state = STATE_PAUSED;
        if (callback != null) callback.onPause();
    }

    @Override
    public void onResumed() {
        state = STATE_PLAYING;
        if (callback != null) callback.onResume();
    }

    @Override
    public void onProgress(int duration, int position) {
        if (callback != null) callback.onProgress(duration, position);
    }

    @Override
    public void onComplete() {
        // Completion and stop both end in STATE_STOPPED, and only the callback tells them apart.
        state = STATE_STOPPED;
        if (callback != null) callback.onComplete();
    }

    @Override
    public void onStop() {
        state = STATE_STOPPED;
        if (callback != null) callback.onStop();
    }

    @Override
    public void onError() {
        // An error leaves state as it was.
        if (callback != null) callback.onError();
    }
}
