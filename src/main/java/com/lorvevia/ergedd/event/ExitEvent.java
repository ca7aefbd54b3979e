/*
 * A final class with no members; an instance carries nothing beyond its type.
 */
package com.lorvevia.ergedd.event;

public final class ExitEvent {
}
