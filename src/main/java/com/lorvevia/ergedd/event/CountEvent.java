/*
 * Holds one public, writable int count, set by the constructor.
 */
package com.lorvevia.ergedd.event;

public class CountEvent {

    public int count;

    public CountEvent(int count) {
        this.count = count;
    }
}
