package com.lorvevia.ergedd.event;

/**
 * Posted when the user's state (login, VIP) changes.
 */
public class UserStateEvent {
}
