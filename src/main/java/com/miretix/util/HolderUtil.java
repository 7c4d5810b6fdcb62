/*
 * Helpers over the Android view tree: recursive collection of child views, layout parameter
 * changes, keyboard hiding and keyboard height detection. The collectors walk depth-first, append
 * into the caller's list and return that same list. getKeyBoardHeight compares the window's
 * visible frame with the root view height on every global layout.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面控件工具：遍历子控件、改尺寸和边距、软键盘
 */
public class HolderUtil {

    /** 界面内容根布局（android.R.id.content） */
    public static ViewGroup getRootLayout(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** root 下所有层级的控件（含 ViewGroup 自身），依次加入 list 并返回 */
    public static ArrayList<View> getRootLayoutView(ViewGroup root, ArrayList<View> list) {
        return getRootLayoutView(root, list, null);
    }

    /**
     * 同上，tag 不为 null 时只收集 tag 与之相等的控件
     */
    public static ArrayList<View> getRootLayoutView(ViewGroup root, ArrayList<View> list, Object tag) {
        // Pre-order: a child is added before its descendants, and a non-matching group is still
        // searched, so matching views inside it are found.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // equals is called on the filter value, so a child with a null tag never matches a
            // non-null filter.
            if (tag == null || tag.equals(child.getTag())) {
                list.add(child);
            }
            if (child instanceof ViewGroup) {
                getRootLayoutView((ViewGroup) child, list, tag);
            }
        }
        return list;
    }

    /** view 下所有层级的末端控件（非 ViewGroup），依次加入 list 并返回 */
    public static <L extends List<View>> L getSubView(View view, L list) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // An empty ViewGroup adds nothing; a non-group view passed in directly is added
                // itself.
                getSubView(group.getChildAt(i), list);
            }
        } else {
            list.add(view);
        }
        return list;
    }

    /** 名称等显示数据改变后重绘控件 */
    public static void setHolderName(View view) {
        view.requestLayout();
        view.invalidate();
    }

    /** 设置控件宽高（px） */
    public static void setHolderSize(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view not yet in a parent may have no params, so a plain LayoutParams is created;
        // otherwise the existing subclass and its margins are kept.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /** 设置控件外边距（px），父布局的 LayoutParams 需支持边距 */
    public static void setMargin(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Leaves the view unchanged when its params carry no margins.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
            view.setLayoutParams(lp);
        }
    }

    public static void hideKeyBoard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 监听软键盘高度：布局变化时，可见区域底部以下超过屏幕高度 1/4 的部分视为软键盘，
     * 否则为 0；高度变化时回调
     */
    public static void getKeyBoardHeight(Activity activity, OnKeyBoardHeightListener listener) {
        View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which no real height takes, so the first layout always reports.
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decor.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decor.getRootView().getHeight();
                int hidden = screenHeight - rect.bottom;
                // Example: root height 2400 and visible bottom 1500 leave 900, above 600, so 900
                // is reported; a 130 px navigation bar stays under the threshold and gives 0.
                int height = hidden > screenHeight / 4 ? hidden : 0;
                if (height != lastHeight) {
                    lastHeight = height;
                    listener.onKeyBoardHeight(height);
                }
            }
        });
    }

    public interface OnKeyBoardHeightListener {
        void onKeyBoardHeight(int height);
    }
}
