package com.lorvevia.ergedd.event;

/**
 * Posted when the session is ended from outside (forced logout).
 */
public class LogoutEvent2 {
}
