package com.lorvevia.ergedd.event;

/**
 * Asks for the audio at url to be played.
 */
public class AudioPlayEvent {
    public String url;

    public AudioPlayEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
