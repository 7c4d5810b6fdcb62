/*
 * Converts sizes using the current display metrics and detaches views from their parents.
 */
package com.common.ad.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 广告视图用到的尺寸换算和视图操作。
 */
public class UIUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 把 view 从它的父容器中移除，没有父容器时什么也不做。
     */
    public static void removeFromParent(View view) {
        // A null view, or a parent that is not a ViewGroup, skips the removal.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
