package com.lorvevia.ergedd.router;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's access to ARouter for screens reached through a route.
 */
public class RouteHelper {

    private static final RouteHelper INSTANCE = new RouteHelper();

    public static RouteHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Fills the target's @Autowired fields from the route's extras.
     */
    public void inject(Object target) {
        ARouter.getInstance().inject(target);
    }
}
