/*
 * Vibrates for key feedback through a static Vibrator that init supplies and an enable flag that
 * setIsEnable toggles; vibrate does nothing until both are in place.
 */
package com.miretix.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 按键震动（App 启动时 init，按设置 setIsEnable）
 */
public class VibratorUtil {
    private static Vibrator vibrator;
    /**
     * Defaults to false, so nothing vibrates until setIsEnable(true).
     */
    private static boolean isEnable;

    public static void init(Context context) {
        // Using the application context keeps no activity referenced by the static field.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static void setIsEnable(boolean enable) {
        isEnable = enable;
    }

    /** 开启且已 init 时震动 milliseconds 毫秒 */
    public static void vibrate(long milliseconds) {
        // Returns silently when disabled, uninitialised, or the device has no vibrator.
        if (!isEnable || vibrator == null || !vibrator.hasVibrator()) return;
        // VibrationEffect exists from API 26; older devices use the deprecated millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
