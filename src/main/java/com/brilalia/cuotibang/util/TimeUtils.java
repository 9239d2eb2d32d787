/*
 * Formats epoch milliseconds with a pattern, in the default locale and time zone; convertTime
 * applies a fixed minute-precision pattern.
 */
package com.brilalia.cuotibang.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class TimeUtils {

    /**
     * e.g. "2016-05-03 14:20".
     */
    public static String convertTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatTime(long time, String pattern) {
        // A new formatter on each call means no SimpleDateFormat instance is ever shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
