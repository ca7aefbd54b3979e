/*
 * Carries one public boolean, muted, taken from the constructor argument.
 */
package com.lorvevia.ergedd.event;

public class MuteEvent {
    public boolean muted;

    public MuteEvent(boolean muted) {
        this.muted = muted;
    }
}
