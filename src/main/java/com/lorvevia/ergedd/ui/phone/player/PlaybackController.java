package com.lorvevia.ergedd.ui.phone.player;

import android.os.SystemClock;

/**
 * Counts how long a video has really been playing: from its start (or from the first frame on a
 * cast device) until it pauses, without the time spent loading.
 */
public class PlaybackController {

    private long playedTime;
    private long runningSince;
    private boolean running;
    private boolean loading;

    public void start() {
        if (!running) {
            running = true;
            runningSince = SystemClock.elapsedRealtime();
        }
    }

    public void pause() {
        if (running) {
            playedTime += SystemClock.elapsedRealtime() - runningSince;
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /** Milliseconds played so far. */
    public long getPlayedTime() {
        return running ? playedTime + SystemClock.elapsedRealtime() - runningSince : playedTime;
    }

    public void reset() {
        playedTime = 0;
        running = false;
        loading = false;
    }

    /** Loading stops the count until hideLoading. */
    public void showLoading() {
        if (running) {
            pause();
            loading = true;
        }
    }

    public void hideLoading() {
        if (loading) {
            loading = false;
            start();
        }
    }

    public void onCastPlaying() {
        start();
    }
}
