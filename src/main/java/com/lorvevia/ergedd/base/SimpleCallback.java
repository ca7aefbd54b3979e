package com.lorvevia.ergedd.base;

/**
 * An ActionCallback for callers that only want to be told that the action finished.
 */
public interface SimpleCallback extends ActionCallback {
}
