package com.lorvevia.ergedd.event;

/**
 * Posted when the main screen moves to the Mine tab.
 */
public class SwitchToMineTabEvent {
}
