/*
 * Shared editing state and behaviour for one owner view. While dragging, the touch listener moves
 * the view with layout(), the owner's onLayout copies the new edges into viewData, and on release
 * place() turns viewData's left and top into margins so the next layout pass keeps the position.
 * place posts its work, so it runs later on the view's thread and relies on the view already
 * having LayoutParams. deleteTouched and drawDel use the same bitmap size, so the tap area matches
 * the drawn badge.
 */
package com.briteto.roamtool.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * BaseRemovableImageView 与 BaseRemovableDirectionView 共用的编辑逻辑：viewData（位置、大小、缩放、透明度），
 * 拖动换位置（不出屏幕）、轻点打开缩放/透明度对话框，右上角红色减号删除，按像素摆放。
 */
final class RemovableEditor {
    /**
     * Written by the owner's onSizeChanged and onLayout and by place; read here when the finger
     * lifts.
     */
    final ViewData viewData = new ViewData();
    /**
     * Set by the owner view; controls both drawing and hit testing of the badge.
     */
    boolean isEnableDel;
    private final View view;
    private final Paint paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bmpDel;

    RemovableEditor(View view) {
        this.view = view;
        // Radius 8dp gives a 16dp-square bitmap with a 5px stroke, built once per editor.
        bmpDel = drawDel(ScreenUtil.dip2px(view.getContext(), 8), 5);
    }

    /**
     * 加载保存的布局：缩放次数与透明度
     */
    void setCustomViewData(CustomLayoutBean.ViewData data) {
        viewData.setZoomMultiple(data.getZoomMultiple());
        viewData.setAlpha(data.getAlpha());
        // Alpha goes to both viewData and the view, while zoomMultiple is only stored; nothing
        // here resizes the view from it.
        view.setAlpha(data.getAlpha());
    }

    /**
     * 按屏幕百分比设置宽高及左上位置
     */
    void placeByPercent(float width, float height, float left, float top) {
        // Percentages become pixels via ScreenUtil, truncated to int; right and bottom are derived
        // as left + width and top + height.
        int w = (int) ScreenUtil.getHorizontalSizeByPercent(view.getContext(), width);
        int h = (int) ScreenUtil.getVerticalSizeByPercent(view.getContext(), height);
        int l = (int) ScreenUtil.getHorizontalSizeByPercent(view.getContext(), left);
        int t = (int) ScreenUtil.getVerticalSizeByPercent(view.getContext(), top);
        place(w, h, l, t, l + w, t + h);
    }

    /**
     * 按像素设置宽高及位置（左、上作外边距；在布局之后执行）
     */
    void place(int width, int height, int left, int top, int right, int bottom) {
        // Posting defers the change to a later message on the view's thread, after any layout in
        // progress; viewData is written inside the same message, just before the params.
        view.post(() -> {
            viewData.setWidth(width);
            viewData.setHeight(height);
            viewData.setViewData(left, top, right, bottom);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            // Anchoring to the parent's top-left, with gravity for FrameLayout and start/top
            // constraints for ConstraintLayout, is what makes the margins below act as absolute x
            // and y.
            if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP | Gravity.START;
            } else if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) lp).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            // Only left and top become margins: a 100x80 view placed at 200, 50 gets leftMargin
            // 200, topMargin 50 and size 100x80.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).leftMargin = left;
                ((ViewGroup.MarginLayoutParams) lp).topMargin = top;
            }
            view.setLayoutParams(lp);
        });
    }

    /**
     * 按下右上角删除角标：移出父布局，返回 true（吃掉这次触摸）
     */
    boolean deleteTouched(MotionEvent event) {
        // The hit box is the bitmap-sized square in the top-right corner, in the view's own
        // coordinates, checked only on ACTION_DOWN while deletion is enabled; e.g. width 200 and
        // badge 48 need x > 152 and y < 48.
        if (isEnableDel && event.getAction() == MotionEvent.ACTION_DOWN
                && event.getX() > view.getWidth() - bmpDel.getWidth() && event.getY() < bmpDel.getHeight()
                && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
            // Consuming the down keeps the rest of the gesture from reaching the removed view.
            return true;
        }
        return false;
    }

    void drawDel(Canvas canvas) {
        if (isEnableDel) {
            // Drawn at the same top-right square that deleteTouched tests.
            canvas.drawBitmap(bmpDel, view.getWidth() - bmpDel.getWidth(), 0, paintDel);
        }
    }

    /**
     * 跟手移动，限制在屏幕内；300ms 内没挪动、移动不到 5px 算轻点，打开缩放对话框。抬起时把位置写成外边距。
     */
    View.OnTouchListener touchListener() {
        return new View.OnTouchListener() {
            // Raw screen coordinates of the last applied position, kept per listener, so each call
            // to touchListener starts fresh.
            private int lastX, lastY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Measured from the gesture's down time, so quick turns false 300ms after the
                // finger went down whether or not it moved.
                boolean quick = event.getEventTime() - event.getDownTime() < 300;
                // Computed before the switch; on ACTION_DOWN the values compare against the
                // previous gesture and are not used.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Early small moves are skipped without updating lastX and lastY, so
                        // jitter adds up in dx and dy until it reaches 5px or 300ms pass.
                        if (quick && Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                            break;
                        }
                        DisplayMetrics dm = v.getResources().getDisplayMetrics();
                        // Bounds come from the display size, not the parent: with a screen 1080
                        // wide and a view 200 wide, left 950 plus dx 20 is min(970, 880) = 880.
                        int l = Math.max(0, Math.min(v.getLeft() + dx, dm.widthPixels - v.getWidth()));
                        int t = Math.max(0, Math.min(v.getTop() + dy, dm.heightPixels - v.getHeight()));
                        // layout() moves the view at once without touching its LayoutParams; the
                        // owner's onLayout then copies the new edges into viewData.
                        v.layout(l, t, l + v.getWidth(), t + v.getHeight());
                        moved = true;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is under 300ms, with no applied move and under 5px from the last
                        // recorded position.
                        if (quick && !moved && Math.abs(dx) < 5 && Math.abs(dy) < 5) {
                            showZoomDialog(v);
                        }
                        // Every release, tap or drag, turns viewData's edges into margins so a
                        // later layout pass does not snap the view back to its old params.
                        place(v.getWidth(), v.getHeight(), viewData.left, viewData.top, viewData.right, viewData.bottom);
                        break;
                    default:
                        break;
                }
                // Always true, so the listener consumes the whole gesture and the view's own click
                // handling never runs while editing.
                return true;
            }
        };
    }

    /**
     * Callbacks write zoom and alpha only into viewData and do not change the view itself; the
     * dialog's step, alpha, null wheel and edit state are applied after show, from viewData's
     * current values.
     */
    private void showZoomDialog(View v) {
        SetViewZoomDialog dialog = SetViewZoomDialog.build(v.getContext());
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
        // A ring radius of r - stroke keeps the stroke inside the 2r bitmap, and the line across
        // the centre from 2·stroke to 2r − 2·stroke forms the minus sign; e.g. r 24 gives a ring
        // of radius 19 and a line from 10 to 38 at y 24.
        canvas.drawCircle(r, r, r - stroke, paint);
        canvas.drawLine(2 * stroke, r, 2 * r - 2 * stroke, r, paint);
        return bmp;
    }
}
