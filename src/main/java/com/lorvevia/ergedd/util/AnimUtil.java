package com.lorvevia.ergedd.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * 渐显/渐隐动画
 */
public class AnimUtil {

    // Makes the view visible and fades it in from transparent.
    public static void fadeIn(View view, int duration) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setListener(null).start();
    }

    // Fades the view out; the listener decides what happens at the end.
    public static void fadeOut(View view, int duration, AnimatorListenerAdapter listener) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().alpha(0f).setDuration(duration).setListener(listener).start();
    }

    // Fades the view out and hides it when the fade ends.
    public static void hide(final View view, int duration) {
        fadeOut(view, duration, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }
}
