package com.lorvevia.ergedd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorvevia.ergedd.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /**
     * The SDKs that need the privacy agreement (here: the ZX device id lookup that fills the OAID)
     * start on an app start only once the agreement flag is stored.
     */
    @Test
    public void startRunsTheAgreedInitOnlyOnceTheUserHasAgreed() {
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        DeviceUtils.setOaid(null);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DeviceUtils.getOaid());

        Preferences.getInstance(app).setBooleanValue("key_user_agreement", true);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(DeviceUtils.getOaid());
        // the attribution SDK is handed the OAID just fetched
        assertEquals(DeviceUtils.getOaid(), app.getSharedPreferences("minyea_attribution", Context.MODE_PRIVATE).getString("oaid_msa", null));
    }
}
