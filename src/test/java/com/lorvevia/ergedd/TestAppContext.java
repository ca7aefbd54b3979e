package com.lorvevia.ergedd;

import com.alibaba.android.arouter.core.ArouterTestSupport;

/**
 * The app's Application under Robolectric: before AppContext initialises ARouter, the generated
 * route tables are loaded, as the arouter-register plugin would do on a device build.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        ArouterTestSupport.reset();
        ArouterTestSupport.loadGeneratedRoutes("app", "arouterapi");
        super.onCreate();
    }
}
