package com.lorvevia.ergedd.util;

import com.blankj.utilcode.util.EncryptUtils;
import com.brironix.ergedd.api.ApiFactory;
import com.brironix.ergedd.api.service.AccountApiService;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.event.LogoutEvent2;
import com.lorvevia.ergedd.event.MuteEvent;

import de.greenrobot.event.EventBus;

/**
 * 登录: one-tap pre-login and login/bind through the GY SDK token, SMS-code login/bind, and the
 * user info. A sign-in stores the session and posts MuteEvent(true), which the screens take as
 * "signed in".
 */
public class LoginHelper {
    // 预登录超时
    private static final int PRE_LOGIN_TIMEOUT = 5000;

    public interface LoginResultCallback {
        void onSuccess();

        void onFailed(String msg);
    }

    /**
     * Only onSuccess must be written. A failure is handed to onError, which passes it on to
     * onFailure and then onApiFailure, so overriding any one of them receives it.
     */
    public abstract static class UserInfoCallback<T> {
        public abstract void onSuccess(T data);

        public void onError(ApiErrorMessage error) {
            onFailure(error);
        }

        public void onFailure(ApiErrorMessage error) {
            onApiFailure(error);
        }

        public void onApiFailure(ApiErrorMessage error) {
        }
    }

    private static AccountApiService account() {
        return ApiFactory.create(AccountApiService.class);
    }

    // 签名: md5 of the signed fields and the time
    private static String sign(String first, String second, long ts) {
        return EncryptUtils.encryptMD5ToString(first + second + ts).toLowerCase();
    }

    /**
     * 一键登录预取号: success means the one-tap page can be shown, failure means the SMS page.
     */
    public static void preLogin(final LoginResultCallback callback) {
        GYManager.getInstance().ePreLogin(PRE_LOGIN_TIMEOUT, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(GYResponse response) {
                callback.onFailed(response != null ? response.getMsg() : "");
            }
        });
    }

    // 一键登录
    public static void login(String gyuid, String token, long ts, UserInfoCallback<User> callback) {
        account().createGetuiToken(gyuid, token, ts, sign(gyuid, token, ts)).enqueue(signIn(callback));
    }

    // 一键绑定手机号
    public static void bind(String gyuid, String token, long ts, UserInfoCallback<User> callback) {
        account().bindGetuiSign(gyuid, token, ts, sign(gyuid, token, ts)).enqueue(bound(callback));
    }

    /**
     * 发送短信验证码; type tells the server whether it is for a login or a bind.
     */
    public static void sendSmsCode(String type, String mobile, final LoginResultCallback callback) {
        long ts = System.currentTimeMillis() / 1000;
        account().sendSmsCode(type, mobile, ts, sign(type, mobile, ts)).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void data) {
                callback.onSuccess();
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                callback.onFailed(error.getMessage());
            }
        });
    }

    // 短信验证码登录
    public static void loginBySms(String mobile, String code, UserInfoCallback<User> callback) {
        long ts = System.currentTimeMillis() / 1000;
        account().createSmsToken(mobile, code, ts, sign(mobile, code, ts)).enqueue(signIn(callback));
    }

    // 短信验证码绑定手机号
    public static void bindBySms(String mobile, String code, UserInfoCallback<User> callback) {
        long ts = System.currentTimeMillis() / 1000;
        account().bindMobile(mobile, code, ts, sign(mobile, code, ts)).enqueue(bound(callback));
    }

    private static BaseApiListener<UserResp> signIn(final UserInfoCallback<User> callback) {
        return new BaseApiListener<UserResp>() {
            @Override
            public void onApiSuccess(UserResp data) {
                UserSessionUtil.saveSession(data);
                callback.onSuccess(data.getUser());
                EventBus.getDefault().post(new MuteEvent(true));
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                callback.onError(error);
            }
        };
    }

    private static BaseApiListener<User> bound(final UserInfoCallback<User> callback) {
        return new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User data) {
                UserSessionUtil.saveUser(data);
                callback.onSuccess(data);
                EventBus.getDefault().post(new MuteEvent(true));
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                callback.onError(error);
            }
        };
    }

    /**
     * 获取用户信息 (v1/me), stored as the current user.
     */
    public static void requestUserInfo(final UserInfoCallback<User> callback) {
        account().getMe().enqueue(new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User data) {
                UserSessionUtil.saveUser(data);
                callback.onSuccess(data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                // 401: the server no longer knows the session (forced logout)
                if (error.getCode() == 401 && UserSessionUtil.isLogin()) {
                    EventBus.getDefault().post(new LogoutEvent2());
                }
                callback.onError(error);
            }
        });
    }

    /**
     * Reloads the signed-in user at start-up; the callback may be null. The user was signed in
     * already, so no MuteEvent: the screens are built signed in and load their own data.
     */
    public static void refresh(final UserInfoCallback<User> callback) {
        requestUserInfo(new UserInfoCallback<User>() {
            @Override
            public void onSuccess(User data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(ApiErrorMessage error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }
}
