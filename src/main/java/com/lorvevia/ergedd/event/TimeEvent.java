/*
 * Carries one public long time value, given to the constructor.
 */
package com.lorvevia.ergedd.event;

public class TimeEvent {
    public long time;

    public TimeEvent(long time) {
        this.time = time;
    }
}
