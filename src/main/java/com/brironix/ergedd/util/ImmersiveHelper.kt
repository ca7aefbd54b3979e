/*
 * Lets an Activity's content lay out under the status bar while keeping it out of the display
 * cutout, by setting window attributes and decor view flags.
 */
package com.brironix.ergedd.util

import android.app.Activity
import android.view.View
import android.view.WindowManager

/**
 * 全屏沉浸模式配置
 */
object ImmersiveHelper {

    /**
     * 应用沉浸模式：内容布局延伸到状态栏下方
     * @param activity 目标 Activity
     */
    @JvmStatic
    fun applyImmersiveMode(activity: Activity) {
        val attributes = activity.window.attributes
        // 内容不延伸到刘海区域
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        // Assigning the attributes back is what applies the cutout change to the window.
        activity.window.attributes = attributes

        val decorView = activity.window.decorView
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                // These flags let content draw behind the status bar without hiding it.
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
