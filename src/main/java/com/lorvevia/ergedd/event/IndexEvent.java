/*
 * A final class carrying one public int index, which can be read directly or through getIndex.
 */
package com.lorvevia.ergedd.event;

public final class IndexEvent {

    public int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
