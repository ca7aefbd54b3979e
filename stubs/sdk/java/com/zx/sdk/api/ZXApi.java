/*
 * Stand-in for the closed ZX device id SDK (com.zx.sdk). Own code. The ids of this install are
 * random UUIDs made on first use and kept in the SharedPreferences "zx_sdk", so they stay the same
 * across starts. Answers come on the main looper; before init both lookups fail with code -1.
 */
package com.zx.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class ZXApi {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SharedPreferences prefs;

    ZXApi() {
    }

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("zx_sdk", Context.MODE_PRIVATE);
    }

    public void getOpenID(final Callback callback, Context context) {
        handler.post(() -> {
            if (prefs == null) {
                callback.onFailed(-1, "not initialised");
            } else {
                callback.onSuccess(id("openid"));
            }
        });
    }

    public void getZXID(final ZXIDListener listener) {
        handler.post(() -> {
            if (prefs == null) {
                listener.onFailed(-1, "not initialised");
            } else {
                listener.onSuccess(new ZXID(id("zxid"), id("openid")));
            }
        });
    }

    private String id(String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
