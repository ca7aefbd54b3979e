package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * Asks the host to play a pronunciation URL.
 */
public interface OnPlayAudioListener {
    void onPlayAudio(String url);
}
