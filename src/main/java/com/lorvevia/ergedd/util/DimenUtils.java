/*
 * Converts dp to whole pixels through the blankj SizeUtils helper.
 */
package com.lorvevia.ergedd.util;

import com.blankj.utilcode.util.SizeUtils;

/**
 * 尺寸换算
 */
public class DimenUtils {

    public static int dp(float dpValue) {
        return SizeUtils.dp2px(dpValue);
    }
}
