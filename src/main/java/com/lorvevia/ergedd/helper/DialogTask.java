/*
 * A Runnable that shows a confirm dialog whose confirm button sends the user to the system
 * permission settings. RecordHelper.showSettingsDialog hands it to runOnUiThread, so run executes
 * on the UI thread.
 */
package com.lorvevia.ergedd.helper;

import android.app.Activity;
import android.os.Build;

import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.dialog.ConfirmDialog;

/**
 * 对话框任务类
 */
public class DialogTask implements Runnable {

    public final Activity activity;
    public final boolean needStorage;

    public DialogTask(Activity activity, boolean needStorage) {
        this.activity = activity;
        this.needStorage = needStorage;
    }

    @Override
    public void run() {
        // The activity may start finishing between posting and running; showing a dialog then
        // would attach it to a window that is going away.
        if (activity.isFinishing()) {
            return;
        }

        ConfirmDialog settingsDialog = new ConfirmDialog(activity, false);
        settingsDialog.setListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void cancel() {
            }

            @Override
            public void onConfirm() {
                // When storage was the missing permission on Android 13 and above, the
                // manage-permission settings helper is used. Otherwise, including when only
                // recording was refused, the regular app permission settings open.
                if (needStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Utility.openManagePermissionSettings(activity);
                } else {
                    Utility.openPermissionSettings(activity);
                }
            }
        });
        settingsDialog.show();
    }
}
