/*
 * Thin wrapper over android.util.Log with one fixed tag; String.valueOf turns a null message into
 * the text "null".
 */
package com.briteto.common.util;

import android.util.Log;

/**
 * common 库的日志输出（标签 BritetoCommon）
 */
public class LogUtil {
    private static final String TAG = "BritetoCommon";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
