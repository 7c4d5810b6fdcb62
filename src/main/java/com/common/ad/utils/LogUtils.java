/*
 * Sends every ad-module message to android.util.Log under the fixed tag "AdLog", so these logs can
 * be filtered together.
 */
package com.common.ad.utils;

import android.util.Log;

/**
 * 广告模块的日志，统一用一个 tag 输出。
 */
public class LogUtils {

    private static final String TAG = "AdLog";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
