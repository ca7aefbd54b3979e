package com.lorvevia.ergedd.event;

/**
 * Asks the study page to reload the watch history.
 */
public class HistoryRefreshEvent {
}
