package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The subtitle sentence found at a playback position, with its start and length in milliseconds.
 */
public interface SubtitleCallback {
    void onSentence(String sentence, long startAt, long duration);
}
