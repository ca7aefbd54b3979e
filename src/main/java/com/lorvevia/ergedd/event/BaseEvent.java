/*
 * Declares an abstract class with no members, usable only as a supertype.
 */
package com.lorvevia.ergedd.event;

public abstract class BaseEvent {
}
