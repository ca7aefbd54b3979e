package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import com.brironix.ergedd.api.ApiFactory;
import com.google.gson.Gson;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.data.UserResp;
import com.lorvevia.ergedd.event.LoginEvent;

import de.greenrobot.event.EventBus;

/**
 * 登录会话: the signed-in user and the token of later calls, kept in Preferences so they outlive a
 * restart. The stored session is read back on first use.
 */
public class UserSessionUtil {
    private static boolean restored;

    private static Preferences preferences() {
        return Preferences.getInstance(AppContext.getContext());
    }

    // Puts the stored token and user back into ApiFactory and User.current, once.
    private static synchronized void restore() {
        if (restored) {
            return;
        }
        restored = true;
        String token = preferences().getUserToken();
        if (!TextUtils.isEmpty(token)) {
            ApiFactory.setToken(token);
            String userJson = preferences().getUserInfo();
            if (!TextUtils.isEmpty(userJson)) {
                User.current = new Gson().fromJson(userJson, User.class);
            }
        }
    }

    public static boolean isLogin() {
        restore();
        return !TextUtils.isEmpty(ApiFactory.getToken());
    }

    // 保存登录结果
    public static void saveSession(UserResp resp) {
        restore();
        preferences().setUserToken(resp.getToken());
        ApiFactory.setToken(resp.getToken());
        saveUser(resp.getUser());
    }

    // 保存用户信息
    public static void saveUser(User user) {
        restore();
        if (user == null) {
            return;
        }
        User.current = user;
        preferences().setUserInfo(JsonUtils.toJson(user));
    }

    /**
     * 退出登录: forgets the token and the user, then tells the screens to reset.
     */
    public static void clearUser() {
        restore();
        preferences().setUserToken("");
        preferences().setUserInfo("");
        ApiFactory.setToken(null);
        User.current = new User();
        EventBus.getDefault().post(new LoginEvent());
    }
}
