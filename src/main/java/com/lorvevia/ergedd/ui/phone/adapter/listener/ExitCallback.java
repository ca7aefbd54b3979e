package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * Told by AppLifecycleManager when the app should quit.
 */
public interface ExitCallback {
    void onExit();
}
