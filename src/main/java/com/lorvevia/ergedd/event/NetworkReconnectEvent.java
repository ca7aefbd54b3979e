package com.lorvevia.ergedd.event;

/**
 * Posted when the network comes back.
 */
public class NetworkReconnectEvent {
}
