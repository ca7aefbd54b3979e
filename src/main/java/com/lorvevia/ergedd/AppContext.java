package com.lorvevia.ergedd;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.brironix.ergedd.util.AppInitializer;

/**
 * The application. It holds the one instance for the static accessors, initialises the libraries
 * the app relies on, pre-initialises the SDKs, and starts the rest of them once the user has agreed
 * to the privacy policy (on every start after that agreement).
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Application getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        initRouter();
        AppInitializer.preInitSdks(this);
        // Does nothing until the key_user_agreement flag is set.
        AppInitializer.onUserAgreed(this, false);
    }

    private void initRouter() {
        if (BuildConfig.DEBUG) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
    }
}
