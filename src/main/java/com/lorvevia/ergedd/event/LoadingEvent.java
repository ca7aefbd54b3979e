/*
 * Carries a single public loading flag, supplied through the constructor.
 */
package com.lorvevia.ergedd.event;

public class LoadingEvent {
    public boolean loading;

    public LoadingEvent(boolean loading) {
        this.loading = loading;
    }
}
