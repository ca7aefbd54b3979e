package com.lorvevia.ergedd.util;

/**
 * 字符串工具
 */
public class StringUtils {

    // Keeps at most maxLength characters; null stays null.
    public static String truncate(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength);
    }
}
