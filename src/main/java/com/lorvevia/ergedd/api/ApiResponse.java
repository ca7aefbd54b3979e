package com.lorvevia.ergedd.api;

/**
 * The JSON envelope of every backend answer: {"code":0,"msg":"","data":...}. A code of 0 means
 * success; any other code carries the reason in msg.
 */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
