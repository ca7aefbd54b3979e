package com.lorvevia.ergedd.base;

/**
 * Told when an action handed off (for example playing a sound) has finished.
 */
public interface ActionCallback {
    void onFinish();
}
