/*
 * Shows or hides itself as a drop-down menu and mirrors that state on a separate control view
 * through setSelected. Menu items are the children present when the click listener is set, each
 * reporting its position. The host forwards down events to isTouchOutsideHide so a tap elsewhere
 * closes the menu.
 */
package com.miretix.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 抽屉菜单：子 View 即菜单项，点击时按其序号回调。开始时收起；控制 View（如箭头按钮）点击切换展开/收起，
 * 其 tag 为 "noClick" 时不装点击。展开时按在菜单和控制 View 之外会收起。
 */
public class DrawerMenuView extends LinearLayout {

    /**
     * Null until setCtrlView; switched and the outside check skip it until then.
     */
    private View ctrlView;

    /**
     * 菜单项点击
     */
    public interface OnMenuClickListener {
        void onMenuClick(View view, int index);
    }

    public DrawerMenuView(Context context) {
        this(context, null);
    }

    public DrawerMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GONE rather than INVISIBLE, so the closed menu takes no layout space.
        setVisibility(GONE);
    }

    public void setCtrlView(View ctrlView) {
        this.ctrlView = ctrlView;
        // A view tagged "noClick" keeps its own listener; the host must call switched itself.
        if (!"noClick".equals(ctrlView.getTag())) {
            // Clicking toggles, so the control view opens a closed menu and closes an open one.
            ctrlView.setOnClickListener(v -> switched(!isOpen()));
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        // Only current children get listeners; children added later get none, and indices shift if
        // children are reordered.
        for (int i = 0; i < getChildCount(); i++) {
            // Copied into a final local so each lambda keeps its own index.
            final int index = i;
            // A null listener removes the click listeners from every child.
            getChildAt(i).setOnClickListener(listener == null ? null : v -> listener.onMenuClick(v, index));
        }
    }

    public boolean isOpen() {
        // INVISIBLE counts as closed as well, since only VISIBLE is open.
        return getVisibility() == VISIBLE;
    }

    /**
     * 展开（true）或收起（false）
     */
    public void switched(boolean open) {
        setVisibility(open ? VISIBLE : GONE);
        if (ctrlView != null) {
            // Selected state lets the control view's drawable change, e.g. an arrow pointing up
            // while open.
            ctrlView.setSelected(open);
        }
    }

    /**
     * 展开时按下点在菜单和控制 View 之外则收起，返回是否收起。event 为窗口（屏幕）坐标，如 Activity.dispatchTouchEvent 所得。
     */
    public boolean isTouchOutsideHide(MotionEvent event) {
        // Only the first down of a gesture is checked, and a closed menu is left alone.
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN || !isOpen()) {
            return false;
        }
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        // Raw coordinates are screen-based, matching getLocationOnScreen in contains.
        if (contains(this, x, y) || (ctrlView != null && contains(ctrlView, x, y))) {
            return false;
        }
        switched(false);
        // True tells the caller this touch closed the menu, e.g. so it can consume it.
        return true;
    }

    private static boolean contains(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Right and bottom are exclusive in Rect.contains, so a view at x 100 of width 50 covers
        // 100 to 149.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()).contains(x, y);
    }
}
