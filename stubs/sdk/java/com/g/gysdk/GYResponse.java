/*
 * Stand-in for the closed Getui one-tap login SDK: a pre-login or login answer; msg is JSON (see
 * GYManager).
 */
package com.g.gysdk;

public class GYResponse {

    private final String gyuid;
    private final String msg;

    GYResponse(String gyuid, String msg) {
        this.gyuid = gyuid;
        this.msg = msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{gyuid=" + gyuid + ", msg=" + msg + "}";
    }
}
