/*
 * A final class with no members; it carries no network details, only its type.
 */
package com.lorvevia.ergedd.event;

public final class NetworkEvent {
}
