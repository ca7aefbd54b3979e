package com.lorvevia.ergedd.event;

/**
 * Carries the request code a finished screen (login) was started with.
 */
public class ResultCodeEvent {
    public int code;

    public ResultCodeEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
