/*
 * Keeps the content root's first child sized to the visible area above the navigation bar by
 * resizing it on every global layout pass.
 */
package com.miretix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 虚拟导航键适配
 */
public class VirtualBtnUtil {

    /**
     * 虚拟导航键显示/隐藏后内容高度不跟着变、底部留白或被遮挡的问题：
     * 每次布局变化把内容根布局的高度设为导航键以上的可见高度（软键盘弹出时不处理）
     */
    public static void layoutBottomBlankBug(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        // Without a child there is nothing to resize, so no listener is added.
        if (child == null) return;
        // The listener stays registered for the view tree's life; each call adds another one.
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            content.getWindowVisibleDisplayFrame(visible);
            int rootHeight = content.getRootView().getHeight();
            // A gap over a quarter of the root is taken as the soft keyboard: root 2400 with
            // visible bottom 1500 leaves 900, over 600, so nothing changes.
            if (rootHeight - visible.bottom > rootHeight / 4) return;
            int[] location = new int[2];
            content.getLocationInWindow(location);
            // Example: visible bottom 2280, content top 0, no padding gives 2280.
            int height = visible.bottom - location[1] - content.getPaddingTop() - content.getPaddingBottom();
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Writing only when the height differs stops setLayoutParams from triggering an
            // endless chain of layout passes.
            if (height > 0 && lp != null && lp.height != height) {
                lp.height = height;
                child.setLayoutParams(lp);
            }
        });
    }
}
