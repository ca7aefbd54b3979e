package com.lorvevia.ergedd.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Holds the audio focus for a screen that plays sound and tells its listener when another app
 * takes the focus for good, takes it for a moment, or gives it back.
 */
public class PlaybackEventDispatcher implements AudioManager.OnAudioFocusChangeListener {

    public interface PlaybackFocusListener {
        void onFocusGain();

        void onFocusLoss();

        void onFocusLossTransient();
    }

    private final AudioManager audioManager;
    private PlaybackFocusListener focusListener;

    public PlaybackEventDispatcher(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** Asks for the audio focus; the listener (which may be null) hears what becomes of it. */
    public void setFocusListener(PlaybackFocusListener listener) {
        focusListener = listener;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void release() {
        audioManager.abandonAudioFocus(this);
        focusListener = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        PlaybackFocusListener listener = focusListener;
        if (listener == null) {
            return;
        }
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            listener.onFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            listener.onFocusLoss();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            listener.onFocusLossTransient();
        }
    }
}
