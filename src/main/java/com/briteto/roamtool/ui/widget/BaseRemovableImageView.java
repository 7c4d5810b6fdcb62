/*
 * Image-view counterpart that wraps the same RemovableEditor. Having no children, it needs no
 * intercept and paints the delete badge in onDraw after the image. Besides the percentage
 * placement it offers a pixel overload; size and layout callbacks copy into viewData, and
 * dispatchTouchEvent lets the badge claim a touch before the drag listener does.
 */
package com.briteto.roamtool.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

/**
 * 可拖动的图片按键（键鼠布局里的鼠标按键）。编辑状态下：拖动换位置（不出屏幕），轻点打开缩放/透明度对话框，
 * 点右上角红色减号删除。位置、大小、缩放、透明度记在 viewData，保存布局时读出。
 */
public class BaseRemovableImageView extends AppCompatImageView {

    private final RemovableEditor editor;

    public BaseRemovableImageView(Context context) {
        super(context);
        // Only the single-argument constructor exists, so the view is created in code rather than
        // inflated from XML attributes.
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
     * 设置能否拖动编辑（false 时去掉拖动监听）
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableRemovable(boolean enable) {
        // Passing false removes the drag listener, so the image returns to ordinary touch
        // handling.
        setOnTouchListener(enable ? editor.touchListener() : null);
    }

    /**
     * 加载保存的布局：缩放次数与透明度
     */
    public void setCustomViewData(CustomLayoutBean.ViewData data) {
        editor.setCustomViewData(data);
    }

    /**
     * 按屏幕百分比设置宽高及左上位置
     */
    public void setLayoutParams(float width, float height, float left, float top) {
        editor.placeByPercent(width, height, left, top);
    }

    /**
     * 按像素设置宽高及位置（左、上作外边距；在布局之后执行）
     */
    public void setLayoutParams(int width, int height, int left, int top, int right, int bottom) {
        // left and top become margins, while right and bottom are only stored in viewData.
        editor.place(width, height, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps width and height current after any resize, including one caused by place.
        editor.viewData.setWidth(w);
        editor.viewData.setHeight(h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 拖动时 layout() 也走这里，viewData 始终是当前位置
        editor.viewData.setViewData(left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The delete check runs first; a removed view consumes the down so the drag listener never
        // sees it.
        return editor.deleteTouched(event) || super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Painted after the image so the badge stays on top of it.
        editor.drawDel(canvas);
    }
}
