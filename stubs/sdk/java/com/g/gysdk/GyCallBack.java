/*
 * Stand-in for the closed Getui one-tap login SDK (com.getui:gysdk): the answer to a pre-login or a
 * login (see GYManager).
 */
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
