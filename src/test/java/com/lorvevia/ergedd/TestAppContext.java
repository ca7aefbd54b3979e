package com.lorvevia.ergedd;

import com.alibaba.android.arouter.core.ArouterTestSupport;
import com.brironix.ergedd.api.ApiFactory;
import com.lorvevia.ergedd.helper.NotificationHelper;
import com.minyea.attribution.util.SpUtil;

import de.greenrobot.event.EventBus;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The app's Application under Robolectric: before AppContext initialises ARouter, the generated
 * route tables are loaded, as the arouter-register plugin would do on a device build. Robolectric
 * keeps static fields from one test to the next, so singletons holding the previous test's
 * Application are dropped first, the default EventBus among them: screens a test left open stay
 * subscribed to it, and a later test's events would reach them, as no new process would. After
 * each test the backend calls still running are let finish, so their answers land on this test's
 * main looper (which Robolectric then clears), not on the next test's screens.
 */
public class TestAppContext extends AppContext implements TestLifecycleApplication {

    @Override
    public void onCreate() {
        Preferences.instance = null;
        NotificationHelper.instance = null;
        dropStatic(EventBus.class, "defaultInstance");
        dropStatic(SpUtil.class, "instance");
        ArouterTestSupport.reset();
        ArouterTestSupport.loadGeneratedRoutes("app", "arouterapi");
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + 5000;
        while (callsInFlight() > 0 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The app's backend calls not yet answered (their callbacks are posted to the main looper after). */
    public static int callsInFlight() {
        try {
            Field field = ApiFactory.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Retrofit retrofit = (Retrofit) field.get(null);
            return retrofit == null ? 0 : ((OkHttpClient) retrofit.callFactory()).dispatcher().runningCallsCount();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a static field to null, as a new process would start it. */
    private static void dropStatic(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
