package com.lorvevia.ergedd.event;

/**
 * Posted when the player has stored or reported an album's play, so album lists reload.
 */
public class AlbumUpdatedEvent {
}
