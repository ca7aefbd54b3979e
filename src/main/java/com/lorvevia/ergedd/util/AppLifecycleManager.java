package com.lorvevia.ergedd.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.common.AppGlobals;
import com.lorvevia.ergedd.router.Router;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ExitCallback;

/**
 * Looks after the main screen's life: the launch scheme and the links of new intents are opened
 * once the main screen is attached, and back must be pressed twice within EXIT_INTERVAL to leave.
 */
public class AppLifecycleManager {

    private static final long EXIT_INTERVAL = 2000;

    private static AppLifecycleManager instance;

    private Activity mainActivity;
    private ExitCallback exitCallback;
    private Intent pendingIntent;
    private long lastBackPressedAt;

    public static synchronized AppLifecycleManager getInstance() {
        if (instance == null) {
            instance = new AppLifecycleManager();
        }
        return instance;
    }

    /**
     * Keeps the main screen and opens the scheme EntryActivity recorded for this launch, if any.
     */
    public void attach(Activity activity, ExitCallback callback) {
        mainActivity = activity;
        exitCallback = callback;
        lastBackPressedAt = 0;
        String scheme = AppGlobals.schemeUrl;
        if (!TextUtils.isEmpty(scheme)) {
            AppGlobals.schemeUrl = null;
            Router.navigate(scheme);
        }
    }

    public void detach(Activity activity) {
        if (mainActivity == activity) {
            mainActivity = null;
            exitCallback = null;
        }
    }

    public void setIntent(Intent intent) {
        pendingIntent = intent;
    }

    /**
     * Opens the link a re-delivered intent carries. The intent is consumed, so it opens once.
     */
    public void handleIntent() {
        Intent intent = pendingIntent;
        pendingIntent = null;
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            Router.navigate(data.toString());
        }
    }

    /**
     * The first press only warns; a second press within EXIT_INTERVAL exits through the callback.
     */
    public void handleBackPressed(Activity activity, ExitCallback callback) {
        long now = System.currentTimeMillis();
        if (now - lastBackPressedAt < EXIT_INTERVAL) {
            lastBackPressedAt = 0;
            callback.onExit();
            return;
        }
        lastBackPressedAt = now;
        ToastUtil.show(R.string.press_again_to_exit);
    }

    /**
     * A link that arrived while the network was down is opened when it comes back.
     */
    public void handleReconnect(Activity activity) {
        handleIntent();
    }

    public void handleResume(Activity activity) {
        handleIntent();
    }
}
