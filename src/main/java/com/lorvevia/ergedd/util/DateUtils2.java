/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default locale, building a new
 * formatter on each call.
 */
package com.lorvevia.ergedd.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils2 {

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
