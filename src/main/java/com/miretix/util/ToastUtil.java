/*
 * Shows a Toast from any thread, mapping millisecond durations onto the two lengths Toast
 * supports.
 */
package com.miretix.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示，任意线程可调用（切到主线程显示）
 */
public class ToastUtil {

    /**
     * Same as passing Toast.LENGTH_SHORT.
     */
    public static void Toast(Context context, String msg) {
        Toast(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * @param duration 毫秒数（超过 2000 用长提示）或 Toast.LENGTH_SHORT / LENGTH_LONG
     */
    public static void Toast(Context context, String msg, int duration) {
        // The application context avoids holding the caller's activity until the toast is shown.
        Context app = context.getApplicationContext();
        // LENGTH_LONG is 1 and LENGTH_SHORT 0, so 1 and 3000 give long while 0 and 1500 give
        // short.
        int length = duration == Toast.LENGTH_LONG || duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Runnable show = () -> Toast.makeText(app, msg, length).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            // MainHandler posts to the main thread; the toast then shows later, not before this
            // method returns.
            MainHandler.getInstance().post(show);
        }
    }
}
