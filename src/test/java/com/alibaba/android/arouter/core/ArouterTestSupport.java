package com.alibaba.android.arouter.core;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IProviderGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;

/**
 * ARouter.init() finds its generated classes by scanning the APK's dex files; Robolectric has none
 * (DexFile enumerates nothing), so no route - not even ARouter's own interceptor service - is known.
 * This does at run time what the arouter-register Gradle plugin injects into LogisticsCenter.loadRouterMap().
 * It sits in ARouter's package because Warehouse is package-private.
 */
public final class ArouterTestSupport {
    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";

    private ArouterTestSupport() {}

    /** Call before ARouter.init(); module names are the AROUTER_MODULE_NAME of each compiled module. */
    public static void loadGeneratedRoutes(String... modules) {
        for (String module : modules) {
            IRouteRoot root = create(ROUTES + "Root$$" + module);
            if (root != null) root.loadInto(Warehouse.groupsIndex);
            IProviderGroup providers = create(ROUTES + "Providers$$" + module);
            if (providers != null) providers.loadInto(Warehouse.providersIndex);
            IInterceptorGroup interceptors = create(ROUTES + "Interceptors$$" + module);
            if (interceptors != null) interceptors.loadInto(Warehouse.interceptorsIndex);
        }
    }

    /** ARouter's state is static and Robolectric keeps statics across tests in one sandbox: start each test clean. */
    public static void reset() {
        try {
            ARouter.getInstance().destroy();     // debug mode only; makes the next ARouter.init() run again
        } catch (InitException notInitialisedYet) {
            // first test in this JVM
        }
        Warehouse.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
