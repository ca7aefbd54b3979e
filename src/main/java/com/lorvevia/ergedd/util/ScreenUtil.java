/*
 * Gives the screen size in pixels and converts dp to pixels, each through a blankj helper.
 */
package com.lorvevia.ergedd.util;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * 屏幕尺寸 (pixels)
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * Same conversion as DimenUtils.dp.
     */
    public static int dp2px(float dpValue) {
        return SizeUtils.dp2px(dpValue);
    }
}
