/*
 * Stand-in for the closed Getui one-tap login SDK (com.getui:gysdk), a sign-in service that no
 * registry here serves. Own code, written from the app's callers. Answers come on the main looper.
 *
 * - ePreLogin(timeout, callback): always succeeds (this host's "SIM" is MOBILE below, shown masked);
 *   msg {"errorCode":0,"data":{"number":...}}; getPreLoginResult() then holds the masked number and
 *   the carrier's terms, null before.
 * - eAccountLogin(param, timeout, callback): shows the masked number and the slogan in the given
 *   views and waits for a tap on the login button. A tap first runs the app's login click listener;
 *   if the privacy box is then unchecked the answer is onFailed with msg
 *   {"errorCode":-20301,"msg":...} (the code the app's login page ignores), else onSuccess with msg
 *   {"data":{"token":...,"expiredTime":...}}.
 * - Token rule, shared with the backend stand-in (stubs/backend), which accepts any one-tap token
 *   starting with "gy-": token = "gy-" + a random UUID + "-" + MOBILE (where a real server asks the
 *   carrier for the number a token stands for, the stand-in reads it off the end);
 *   expiredTime = now + 30 minutes, in ms.
 * - gyuid: a UUID derived from the number, so the same "phone" always has the same gyuid.
 */
package com.g.gysdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GYManager {

    private static final String MOBILE = "13800138000";
    private static final String NUMBER = MOBILE.substring(0, 3) + "****" + MOBILE.substring(7);
    private static final String SLOGAN = "中国移动提供认证服务";
    private static final String PRIVACY_NAME = "中国移动认证服务条款";
    private static final String PRIVACY_URL = "https://wap.cmpassport.com/resources/html/contract.html";
    private static final int ERROR_PRIVACY_UNCHECKED = -20301;
    private static final long TOKEN_LIFETIME_MS = 30 * 60 * 1000L;

    private static GYManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String gyuid = UUID.nameUUIDFromBytes(NUMBER.getBytes(StandardCharsets.UTF_8)).toString();
    private GyPreloginResult preLoginResult;

    private GYManager() {
    }

    public static synchronized GYManager getInstance() {
        if (instance == null) {
            instance = new GYManager();
        }
        return instance;
    }

    public void ePreLogin(int timeoutMs, final GyCallBack callback) {
        handler.post(() -> {
            preLoginResult = new GyPreloginResult(NUMBER, PRIVACY_NAME, PRIVACY_URL);
            callback.onSuccess(new GYResponse(gyuid, "{\"errorCode\":0,\"data\":{\"number\":\"" + NUMBER + "\"}}"));
        });
    }

    public GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    public void eAccountLogin(final EloginActivityParam param, int timeoutMs, final GyCallBack callback) {
        if (param.numberTextview != null) {
            param.numberTextview.setText(preLoginResult != null ? preLoginResult.number : NUMBER);
        }
        if (param.sloganTextview != null) {
            param.sloganTextview.setText(SLOGAN);
        }
        if (param.loginButton == null) {
            if (param.uiErrorListener != null) {
                param.uiErrorListener.onError("no login button");
            }
            return;
        }
        param.loginButton.setOnClickListener(v -> {
            if (param.loginOnClickListener != null) {
                param.loginOnClickListener.onClick(v);
            }
            if (param.privacyCheckbox != null && !param.privacyCheckbox.isChecked()) {
                String msg = "{\"errorCode\":" + ERROR_PRIVACY_UNCHECKED + ",\"msg\":\"privacy not agreed\"}";
                handler.post(() -> callback.onFailed(new GYResponse(gyuid, msg)));
                return;
            }
            String token = "gy-" + UUID.randomUUID() + "-" + MOBILE;
            long expiredTime = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
            String msg = "{\"data\":{\"token\":\"" + token + "\",\"expiredTime\":" + expiredTime + "}}";
            handler.post(() -> callback.onSuccess(new GYResponse(gyuid, msg)));
        });
    }
}
