package com.lorvevia.ergedd.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.Utils;

/**
 * 吐司提示。Every form below shows one short toast with the application context; a resource id is
 * read as a string first. Empty messages show nothing.
 */
public class ToastUtil {

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
            return;
        }
        Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        show(Utils.getApp().getString(resId));
    }

    public static void showText(String msg) {
        show(msg);
    }

    public static void showText(int resId) {
        show(resId);
    }

    public static void showTip(String msg) {
        show(msg);
    }

    public static void showTip(int resId) {
        show(resId);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showToastRes(int resId) {
        show(resId);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showMessageRes(int resId) {
        show(resId);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showErrorToast(String msg) {
        show(msg);
    }
}
