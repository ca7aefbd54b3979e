/*
 * Checks and requests runtime permissions through one shared instance. The has-methods test each
 * permission with ContextCompat. startRequestPermission returns at once when all permissions are
 * held. Otherwise it walks the context down to its activity, registers a one-shot result launcher
 * under a fresh key, launches the system request and reports the outcome to an
 * IPermissionListener.
 */
package com.lorvevia.ergedd.util.permission.utils;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 权限管理: record, storage, and (Android 11+) all-files access, which Android 13 and later use
 * in place of storage.
 */
public class PermissionManager2 {
    public static final String[] record_perms = {Manifest.permission.RECORD_AUDIO};
    public static final String[] storage_perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] manage_perms = {Manifest.permission.MANAGE_EXTERNAL_STORAGE};

    private static PermissionManager2 instance;
    /**
     * Numbers each registration so every request gets its own registry key, which lets two pending
     * requests exist side by side.
     */
    private final AtomicInteger requestCount = new AtomicInteger();

    public static synchronized PermissionManager2 getInstance() {
        if (instance == null) {
            instance = new PermissionManager2();
        }
        return instance;
    }

    public boolean hasRecordPermission(Context context) {
        return hasPermissions(context, record_perms);
    }

    public boolean hasStoragePermission(Context context) {
        return hasPermissions(context, storage_perms);
    }

    // All-files access is granted in the system settings, not through a runtime request.
    public boolean hasManagePermission(Context context) {
        // Below API 30 all-files access falls back to holding both storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return hasStoragePermission(context);
    }

    /**
     * An empty array contains no denied entry, so it counts as granted and startRequestPermission
     * reports success without asking.
     */
    private boolean hasPermissions(Context context, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reports success at once when every permission is held; otherwise asks for them and reports
     * success only when all are granted. The context must be (or wrap) the requesting activity.
     */
    public void startRequestPermission(Context context, final String[] perms, final IPermissionListener listener) {
        if (hasPermissions(context, perms)) {
            listener.requestOtherPerSuccess();
            return;
        }
        // Each step removes one wrapper layer, such as a theme wrapper around the activity, until
        // the activity itself is reached.
        while (!(context instanceof ComponentActivity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A one-element array lets the callback, which is created before register returns, reach
        // the launcher it belongs to.
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // Registering on the registry directly, rather than through registerForActivityResult,
        // works after the activity has started but leaves unregistering to the caller.
        launcher[0] = ((ComponentActivity) context).getActivityResultRegistry().register(
                "permission_manager_" + requestCount.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        // Unregisters before checking the result, so the key and the callback are
                        // released whichever way the result goes.
                        launcher[0].unregister();
                        for (String perm : perms) {
                            // A missing or false entry counts as denied. With the two storage
                            // permissions, one denial reports failure once and stops the loop.
                            if (!Boolean.TRUE.equals(result.get(perm))) {
                                listener.requestOtherPerFailure();
                                return;
                            }
                        }
                        listener.requestOtherPerSuccess();
                    }
                });
        launcher[0].launch(perms);
    }
}
