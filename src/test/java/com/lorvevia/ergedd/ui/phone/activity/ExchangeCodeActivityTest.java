/*
 * Checks the exchange-code screen. Typing and clearing a code enables and disables the button, and
 * a submitted code is refused with the server's message. Submitting offline only shows a network
 * toast, and the signed-in account's past redemptions fill the record list. Each test opens a
 * fresh ExchangeCodeActivity through a controller that tearDown closes, after ProfileTestSupport's
 * backend setup.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import static com.lorvevia.ergedd.ui.phone.activity.ProfileTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeActivityTest {
    /**
     * Kept so that tearDown can close whichever activity the test opened.
     */
    private ActivityController<ExchangeCodeActivity> controller;

    @Before
    public void setUp() throws Exception {
        ProfileTestSupport.backend();
    }

    @After
    public void tearDown() {
        ProfileTestSupport.close(controller);
    }

    private ExchangeCodeActivity open() {
        controller = Robolectric.buildActivity(ExchangeCodeActivity.class).setup();
        return controller.get();
    }

    @Test
    public void everyCodeIsRefusedWithTheServersMessage() {
        // The user is signed in before the screen opens, so the exchange request is made for an
        // account.
        ProfileTestSupport.signIn();
        ExchangeCodeActivity activity = open();
        activity.etExchangeCode.setText("HULA-2025-8888");
        activity.exchangeBtn.performClick();
        // The refusal arrives asynchronously, so the test waits for the toast text. Afterwards the
        // progress bar's container is hidden and the typed code stays in the field.
        waitFor(() -> "兑换码无效或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, ((View) activity.progressBar.getParent()).getVisibility());
        assertEquals("HULA-2025-8888", activity.etExchangeCode.getText().toString());
    }

    @Test
    public void theButtonWorksOnlyWithACode() {
        ExchangeCodeActivity activity = open();
        // An empty field disables the button. One character enables it and shows the clear
        // control; clearing empties the field and disables the button again.
        assertFalse(activity.exchangeBtn.isEnabled());
        activity.etExchangeCode.setText("A");
        assertTrue(activity.exchangeBtn.isEnabled());
        assertEquals(View.VISIBLE, activity.clearLayout.getVisibility());
        activity.clearLayout.performClick();
        assertEquals("", activity.etExchangeCode.getText().toString());
        assertFalse(activity.exchangeBtn.isEnabled());
    }

    @Test
    public void offlineOnlyTellsSo() {
        ExchangeCodeActivity activity = open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the click is refused at once. The toast is therefore checked
        // without waiting, and no progress container is left showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.etExchangeCode.setText("HULA-2025-8888");
        activity.exchangeBtn.performClick();
        assertEquals("网络不给力，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, ((View) activity.progressBar.getParent()).getVisibility());
    }

    @Test
    public void listsTheAccountsRedemptions() {
        // the stand-in's seed account with two expired redemptions
        ProfileTestSupport.signIn("13800000000");
        ExchangeCodeActivity activity = open();
        // Two redemptions are expected. Measure specs of 0 are UNSPECIFIED, so the list takes its
        // content size and is then laid out at 1080 by 1920, which gives its row views.
        waitFor(() -> activity.recordAdapter.getItemCount() == 2);
        RecyclerView list = activity.findViewById(R.id.rcy_exchange_record);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("兑换码：HULA-2023-0001", ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
        assertEquals("已过期", ((TextView) row.findViewById(R.id.tv_expire_time)).getText().toString());
        assertEquals(View.VISIBLE, activity.tvExchangeRecord.getVisibility());
    }
}
