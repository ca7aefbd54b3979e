package com.lorvevia.ergedd;

import com.alibaba.android.arouter.core.ArouterTestSupport;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The app's Application under Robolectric: before AppContext initialises ARouter, the generated
 * route tables are loaded, as the arouter-register plugin would do on a device build. Robolectric
 * keeps static fields from one test to the next, so singletons holding the previous test's
 * Application are dropped first, the default EventBus among them: screens a test left open stay
 * subscribed to it, and a later test's events would reach them, as no new process would.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        Preferences.instance = null;
        dropDefaultEventBus();
        ArouterTestSupport.reset();
        ArouterTestSupport.loadGeneratedRoutes("app", "arouterapi");
        super.onCreate();
    }

    private static void dropDefaultEventBus() {
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
