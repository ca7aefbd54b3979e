package com.lorvevia.ergedd.api;

/**
 * Why a call failed: the envelope's code and msg, or the HTTP status or network error.
 */
public class ApiErrorMessage {
    private final int code;
    private final String message;

    public ApiErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
