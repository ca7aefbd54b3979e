package com.lorvevia.ergedd;

import com.alibaba.android.arouter.core.ArouterTestSupport;

/**
 * The app's Application under Robolectric: before AppContext initialises ARouter, the generated
 * route tables are loaded, as the arouter-register plugin would do on a device build. Robolectric
 * keeps static fields from one test to the next, so singletons holding the previous test's
 * Application are dropped first.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        Preferences.instance = null;
        ArouterTestSupport.reset();
        ArouterTestSupport.loadGeneratedRoutes("app", "arouterapi");
        super.onCreate();
    }
}
