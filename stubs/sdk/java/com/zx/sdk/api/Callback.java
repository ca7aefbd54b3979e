/*
 * Stand-in for the closed ZX device id SDK (com.zx.sdk): the answer to ZXApi.getOpenID.
 */
package com.zx.sdk.api;

public interface Callback {
    void onFailed(int code, String msg);

    void onSuccess(String value);
}
