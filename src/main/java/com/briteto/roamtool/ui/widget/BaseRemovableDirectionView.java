package com.briteto.roamtool.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

/**
 * 可拖动的方向键容器（VirtualDirectionView 的父类）。编辑状态下整块拦截触摸：拖动换位置（不出屏幕），
 * 轻点打开缩放/透明度对话框，点右上角红色减号删除。位置、大小、缩放记在 viewData，保存布局时读出。
 */
public class BaseRemovableDirectionView extends ConstraintLayout {

    private final ViewData viewData = new ViewData();
    private final Paint paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bmpDel;
    private boolean isEnableDel;
    private boolean removable;

    public BaseRemovableDirectionView(Context context) {
        this(context, null);
    }

    public BaseRemovableDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bmpDel = drawDel(ScreenUtil.dip2px(context, 8), 5);
    }

    public ViewData getViewData() {
        return viewData;
    }

    /**
     * 设置能否点击删除角标
     */
    public void setEnableDelete(boolean enableDel) {
        isEnableDel = enableDel;
        invalidate();
    }

    /**
     * 设置能否拖动编辑。可编辑时方向键子控件收不到触摸
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableRemovable(boolean enable) {
        removable = enable;
        setOnTouchListener(enable ? new RemovableTouchListener() : null);
    }

    /**
     * 加载保存的布局：缩放次数与透明度
     */
    public void setCustomViewData(CustomLayoutBean.ViewData data) {
        viewData.setZoomMultiple(data.getZoomMultiple());
        viewData.setAlpha(data.getAlpha());
        setAlpha(data.getAlpha());
    }

    /**
     * 按屏幕百分比设置宽高及左上位置（在布局之后执行）
     */
    public void setLayoutParams(float width, float height, float left, float top) {
        int w = (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), width);
        int h = (int) ScreenUtil.getVerticalSizeByPercent(getContext(), height);
        int l = (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), left);
        int t = (int) ScreenUtil.getVerticalSizeByPercent(getContext(), top);
        place(w, h, l, t);
    }

    private void place(int width, int height, int left, int top) {
        post(() -> {
            viewData.setWidth(width);
            viewData.setHeight(height);
            viewData.setViewData(left, top, left + width, top + height);
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = width;
            lp.height = height;
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.START;
            } else if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) lp).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = left;
                ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            }
            setLayoutParams(lp);
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewData.setWidth(w);
        viewData.setHeight(h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewData.setViewData(left, top, right, bottom);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return removable || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 按下右上角删除角标：移出父布局，并吃掉这次触摸
        if (isEnableDel && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > getWidth() - bmpDel.getWidth() && event.getY() < bmpDel.getHeight()
                && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isEnableDel) {
            canvas.drawBitmap(bmpDel, getWidth() - bmpDel.getWidth(), 0, paintDel);
        }
    }

    /**
     * 跟手移动，限制在屏幕内；300ms 内移动不到 5px 算轻点，打开缩放对话框。抬起时把位置写成外边距。
     */
    class RemovableTouchListener implements OnTouchListener {
        private int lastX, lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean quick = event.getEventTime() - event.getDownTime() < 300;
            int dx = (int) event.getRawX() - lastX;
            int dy = (int) event.getRawY() - lastY;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (quick && Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                        break;
                    }
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int l = Math.max(0, Math.min(v.getLeft() + dx, dm.widthPixels - v.getWidth()));
                    int t = Math.max(0, Math.min(v.getTop() + dy, dm.heightPixels - v.getHeight()));
                    v.layout(l, t, l + v.getWidth(), t + v.getHeight());
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (quick && Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                        showZoomDialog(v);
                    }
                    place(v.getWidth(), v.getHeight(), viewData.left, viewData.top);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    private void showZoomDialog(View v) {
        SetViewZoomDialog dialog = SetViewZoomDialog.build(getContext());
        dialog.show(v, new SetViewZoomDialog.OnZoomCallback() {
            @Override
            public void onZoomMultiple(int num) {
                viewData.setZoomMultiple(num);
            }

            @Override
            public void onAlpha(float alpha) {
                viewData.setAlpha(alpha);
            }

            @Override
            public void onName(String name) {
            }
        });
        dialog.setStepNum(viewData.getZoomMultiple());
        dialog.setAlpha(viewData.getAlpha());
        dialog.setWheel(null);
        dialog.setEditState();
    }

    /**
     * 红色圆圈加减号
     */
    private static Bitmap drawDel(int r, float stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        Bitmap bmp = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawCircle(r, r, r - stroke, paint);
        canvas.drawLine(2 * stroke, r, 2 * r - 2 * stroke, r, paint);
        return bmp;
    }
}
