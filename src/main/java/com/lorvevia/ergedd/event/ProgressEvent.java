/*
 * A final class carrying one public int progress; the constructor accepts any int value.
 */
package com.lorvevia.ergedd.event;

public final class ProgressEvent {

    public int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }
}
