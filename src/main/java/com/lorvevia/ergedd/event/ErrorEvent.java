/*
 * A class with no members; an ErrorEvent carries no error details, only its type.
 */
package com.lorvevia.ergedd.event;

public class ErrorEvent {
}
