package com.lorvevia.ergedd.event;

/**
 * Asks the collection page to show its edit bar.
 */
public class ShowEditViewEvent {
}
