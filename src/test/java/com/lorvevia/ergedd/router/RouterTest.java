/*
 * Checks with Robolectric that Router.navigate turns a scheme link into a started activity: the
 * link's path picks ExchangeCodeActivity, its query parameters become string extras, and the
 * second argument becomes the title extra.
 */
package com.lorvevia.ergedd.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lorvevia.ergedd.ui.phone.activity.ExchangeCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /** A scheme link reaches the screen its path names, with its query parameters as extras. */
    @Test
    public void schemeLinkOpensItsRouteWithItsParameters() {
        Application app = RuntimeEnvironment.getApplication();
        Router.navigate("hlerge://router.example/home/exchangeCode?source=banner", "兑换");
        // The main looper is run so that anything navigate posted to it is done before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExchangeCodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("banner", started.getStringExtra("source"));
        assertEquals("兑换", started.getStringExtra("title"));
    }
}
