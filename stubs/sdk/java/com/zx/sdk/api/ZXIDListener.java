/*
 * Stand-in for the closed ZX device id SDK (com.zx.sdk): the answer to ZXApi.getZXID.
 */
package com.zx.sdk.api;

public interface ZXIDListener {
    void onSuccess(ZXID zxid);

    void onFailed(int code, String msg);
}
