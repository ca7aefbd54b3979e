package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * Rereading one subtitle line: whether it may start, start at a line's time, and stop.
 */
public interface PlayStateListener {
    boolean canPlay();

    void onPlayLine(long startTime);

    void onStop();
}
