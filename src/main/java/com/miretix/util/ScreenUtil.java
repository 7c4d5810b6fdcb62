/*
 * Converts dp to pixels and reports the full physical screen size, plus sizes as fractions of it
 * and the refresh rate. The size methods all go through getScreenMetrics, which queries the
 * display again on every call.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 is 27.5, plus 0.5
        // is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕真实宽高（含状态栏、导航栏），x=宽，y=高 */
    public static Point getScreenMetrics(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics counts status and navigation bar areas, unlike getMetrics, and follows
        // the current rotation.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getWidthPixel(Context context) {
        return getScreenMetrics(context).x;
    }

    public static int getHeightPixel(Context context) {
        return getScreenMetrics(context).y;
    }

    /** 屏幕宽度的 percent 倍（percent 为 0~1 的比例） */
    public static float getHorizontalSizeByPercent(Context context, float percent) {
        // For a 1080-pixel-wide screen, percent 0.5 gives 540.0.
        return getWidthPixel(context) * percent;
    }

    /** 屏幕高度的 percent 倍（percent 为 0~1 的比例） */
    public static float getVerticalSizeByPercent(Context context, float percent) {
        return getHeightPixel(context) * percent;
    }

    /** 屏幕刷新率（Hz） */
    public static float getDisplayRefreshRate(Activity activity) {
        // The rate is that of the activity's default display at the time of the call.
        return activity.getWindowManager().getDefaultDisplay().getRefreshRate();
    }
}
