package com.lorvevia.ergedd.letsview;

import java.util.List;

/**
 * What the casting reports to the player screen.
 */
public interface LetsViewCallback {

    void onDevicesFound(List list, int count);

    void onConnectFail();

    void onLoading();

    void onPlaySuccess(boolean success);

    void onPause();

    void onResume();

    /** Length and position of the video on the device, in seconds. */
    void onProgress(int duration, int position);

    void onComplete();

    void onStop();

    void onError();
}
