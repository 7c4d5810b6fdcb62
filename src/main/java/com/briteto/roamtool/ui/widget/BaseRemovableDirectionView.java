/*
 * ConstraintLayout that delegates all editing to a RemovableEditor and copies its own size and
 * layout into the editor's viewData, so the stored rectangle tracks what is on screen. While
 * removable is set, onInterceptTouchEvent takes every touch from the children so the editor's
 * touch listener receives it. dispatchTouchEvent first offers each touch to the delete check, and
 * dispatchDraw paints the delete badge after the children so it sits on top.
 */
package com.briteto.roamtool.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

/**
 * 可拖动的方向键容器（VirtualDirectionView 的父类）。编辑状态下整块拦截触摸：拖动换位置（不出屏幕），
 * 轻点打开缩放/透明度对话框，点右上角红色减号删除。位置、大小、缩放记在 viewData，保存布局时读出。
 */
public class BaseRemovableDirectionView extends ConstraintLayout {

    private final RemovableEditor editor;
    /**
     * Mirrors whether the editor's touch listener is installed; onInterceptTouchEvent reads it.
     */
    private boolean removable;

    public BaseRemovableDirectionView(Context context) {
        this(context, null);
    }

    public BaseRemovableDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editor = new RemovableEditor(this);
    }

    public ViewData getViewData() {
        return editor.viewData;
    }

    /**
     * 设置能否点击删除角标
     */
    public void setEnableDelete(boolean enableDel) {
        editor.isEnableDel = enableDel;
        invalidate();
    }

    /**
     * 设置能否拖动编辑。可编辑时方向键子控件收不到触摸
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableRemovable(boolean enable) {
        removable = enable;
        // Passing false removes the listener and clears removable, so children get their touches
        // back.
        setOnTouchListener(enable ? editor.touchListener() : null);
    }

    /**
     * 加载保存的布局：缩放次数与透明度
     */
    public void setCustomViewData(CustomLayoutBean.ViewData data) {
        editor.setCustomViewData(data);
    }

    /**
     * 按屏幕百分比设置宽高及左上位置（在布局之后执行）
     */
    public void setLayoutParams(float width, float height, float left, float top) {
        // An overload with four floats, not View.setLayoutParams; placement goes through the
        // editor, which posts the change.
        editor.placeByPercent(width, height, left, top);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps width and height current after any resize, including one caused by the editor's
        // place.
        editor.viewData.setWidth(w);
        editor.viewData.setHeight(h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, including the layout() calls made while dragging, so the
        // editor reads current edges when the finger lifts.
        editor.viewData.setViewData(left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes the whole gesture to this view's onTouch, so children see none of
        // it while editing.
        return removable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delete check runs before normal dispatch; when it removes the view it returns true
        // and the event reaches neither children nor the drag listener.
        return editor.deleteTouched(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so they cannot cover the badge.
        editor.drawDel(canvas);
    }
}
