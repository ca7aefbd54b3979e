package com.lorvevia.ergedd.event;

/**
 * Carries the play index within the current album.
 */
public class AlbumEvent {
    public int index;

    public AlbumEvent(int index) {
        this.index = index;
    }
}
