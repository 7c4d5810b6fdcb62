/*
 * Routes all app logging through one tag and one on/off switch, both static and set once at
 * startup.
 */
package com.miretix.util;

import android.util.Log;

/**
 * 统一日志输出，App 启动时用 tag(String, boolean) 设置标签和开关。
 */
public class LogUtil {
    private static String tag = "miretix";
    private static boolean isShow = true;

    /** 设置日志标签，isShow=false 时不输出 */
    public static void tag(String tag, boolean isShow) {
        LogUtil.tag = tag;
        LogUtil.isShow = isShow;
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (isShow) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isShow) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (isShow) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isShow) Log.e(tag, String.valueOf(msg));
    }
}
