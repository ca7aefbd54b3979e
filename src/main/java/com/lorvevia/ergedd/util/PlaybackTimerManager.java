package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.lorvevia.ergedd.ui.phone.activity.RestActivity;

/**
 * The player's sleep timer: after the chosen number of minutes of watching (time in the
 * background does not count) the rest screen opens.
 */
public class PlaybackTimerManager {

    /** Minutes of each choice of the timer; the first choice turns it off. */
    public static final int[] MINUTES = {0, 15, 30, 60};

    private static final PlaybackTimerManager INSTANCE = new PlaybackTimerManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeUp = this::onTimeUp;
    private long remaining;
    private long runningSince;
    private boolean running;

    public static PlaybackTimerManager getInstance() {
        return INSTANCE;
    }

    public void setTimer(int index) {
        reset();
        if (index > 0 && index < MINUTES.length) {
            remaining = MINUTES[index] * 60_000L;
            resume();
        }
    }

    public void pause() {
        if (running) {
            handler.removeCallbacks(timeUp);
            remaining -= System.currentTimeMillis() - runningSince;
            running = false;
        }
    }

    public void resume() {
        if (!running && remaining > 0) {
            running = true;
            runningSince = System.currentTimeMillis();
            handler.postDelayed(timeUp, remaining);
        }
    }

    public void reset() {
        handler.removeCallbacks(timeUp);
        remaining = 0;
        running = false;
    }

    private void onTimeUp() {
        reset();
        Activity top = ActivityUtils.getTopActivity();
        if (top != null) {
            RestActivity.start(top, RestActivity.MODE_REST);
        }
    }
}
