/*
 * Stand-in for the closed ZX device id SDK (com.zx.sdk): the device id and the open id (OAID) of
 * this install.
 */
package com.zx.sdk.api;

public class ZXID {

    private final String value;
    private final String openid;

    ZXID(String value, String openid) {
        this.value = value;
        this.openid = openid;
    }

    public String getValue() {
        return value;
    }

    public String getOpenid() {
        return openid;
    }
}
