/*
 * A Runnable that checks the storage-type permission, then either runs onGranted at once or
 * requests the permission. On Android 13 and above the manage permission set is checked and
 * requested; on older versions the storage set is used. After a successful request it runs
 * grantedAction rather than onGranted, which lets RecordHelper check every permission again before
 * going on. A failed request calls onPermissionDenied with needStorage true.
 */
package com.lorvevia.ergedd.helper;

import android.app.Activity;
import android.os.Build;

import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;

/**
 * 权限检查任务类
 */
public class PermissionCheckTask implements Runnable {

    public final Activity activity;
    /**
     * Runs only after a request succeeds and is called without a null check, so it must be
     * non-null whenever storage may be missing.
     */
    public final Runnable grantedAction;
    public final Runnable onGranted;
    public final RecordHelper.PermissionCallback callback;

    public PermissionCheckTask(Activity activity, Runnable onGranted, Runnable grantedAction,
                               RecordHelper.PermissionCallback callback) {
        this.activity = activity;
        this.onGranted = onGranted;
        this.grantedAction = grantedAction;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean hasStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? PermissionManager2.getInstance().hasManagePermission(activity)
                : PermissionManager2.getInstance().hasStoragePermission(activity);

        if (hasStorage) {
            if (onGranted != null) {
                onGranted.run();
            }
        } else {
            // 请求存储权限
            String[] storagePerms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? PermissionManager2.manage_perms
                    : PermissionManager2.storage_perms;

            PermissionManager2.getInstance().startRequestPermission(activity, storagePerms,
                    new IPermissionListener() {

                        @Override
                        public void requestOtherPerSuccess() {
                            grantedAction.run();
                        }

                        @Override
                        public void requestOtherPerFailure() {
                            if (callback != null) {
                                // needStorage true makes the settings dialog choose the
                                // manage-permission screen on Android 13 and above.
                                callback.onPermissionDenied(activity, true);
                            }
                        }
                    });
        }
    }
}
