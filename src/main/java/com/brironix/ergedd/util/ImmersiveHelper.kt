package com.brironix.ergedd.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.a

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
        // The attributes are changed and then assigned back, because the assignment makes the
        // window apply them.
        val attributes = activity.window.attributes
        // 通过 immersionbar 的辅助方法调整窗口参数
        a.a(attributes, 2)
        activity.window.attributes = attributes

        val decorView = activity.window.decorView
        // Lays content under the status bar and keeps the layout stable.
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
}
