package com.lorvevia.ergedd.event;

/**
 * Posted when a collection (like) changes, so the lists of collected things reload.
 */
public class CollectionChangedEvent {
}
