/*
 * A non-final class with no members; its instances hold no fields.
 */
package com.lorvevia.ergedd.event;

public class PlayEvent {
}
