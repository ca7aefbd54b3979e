package com.lorvevia.ergedd.event;

/**
 * Asks the player to refresh what it shows.
 */
public class PlayerRefreshEvent {
}
