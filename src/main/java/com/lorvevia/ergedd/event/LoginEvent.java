/*
 * An empty class declared on one line; its instances hold no state at all.
 */
package com.lorvevia.ergedd.event;

public class LoginEvent {}
