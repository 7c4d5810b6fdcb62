/*
 * Returns the current time as epoch milliseconds or as formatted text in the default locale and
 * time zone.
 */
package com.miretix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 当前时间
 */
public class TimeUtil {

    /** 毫秒时间戳 */
    public static long getNowTimeStamp() {
        return System.currentTimeMillis();
    }

    /** 如 2024-01-02 03:04:05 */
    public static String getNowDateTime() {
        // A new SimpleDateFormat per call means no formatter is shared between threads;
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** 如 2024-01-02 03:04:05.678 */
    public static String getNowDateTimeSSS() {
        // SSS is milliseconds, zero-padded to three digits.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }
}
