/*
 * A class with no members; it holds no seek target, only its type.
 */
package com.lorvevia.ergedd.event;

public class SeekEvent {
}
