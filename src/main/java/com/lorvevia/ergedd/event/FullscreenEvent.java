/*
 * Wraps one public boolean, fullscreen, set by the constructor and still writable afterwards.
 */
package com.lorvevia.ergedd.event;

public class FullscreenEvent {
    public boolean fullscreen;

    public FullscreenEvent(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }
}
