/*
 * Shows a joystick built on RockerView that, in edit mode, can be dragged, tapped for settings,
 * and deleted. The drag listener moves the view with the finger and clamps it to the display size,
 * which onLayout reads. On release the new bounds are written to layout params, and the listener
 * is told through changeFinish. A short tap opens a dialog that writes zoom, alpha and name into
 * the same ViewData object. When delete mode is on, a red icon is drawn at the top right, and a
 * down touch in that area removes the view. ViewData holds size and bounds; onSizeChanged,
 * onLayout and the setLayoutParams methods keep it up to date.
 */
package com.briteto.roamtool.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;
import com.miretix.widget.RockerView;
import com.briteto.roamtool.R;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.ui.widget.interfaces.OnDispatchTouchListener;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

public class BaseRemovableRockerView extends RockerView {

    /**
     * Told through delete() before the view is removed, and through changeFinish() after each
     * posted layout update.
     */
    private OnDispatchTouchListener onDispatchTouchListener;
    private Paint paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Raw pixel offsets, not dp. onDraw uses them to place the delete icon and dispatchTouchEvent
     * uses them for its hit area, so change both uses together.
     */
    private final int deleteValue_W = 40;//删除图标距右边的距离
    private final int deleteValue_H = 40;//删除图标距上边的距离
    private boolean isEnableDel; //是否是可以删除状态
    /**
     * Display width and height in pixels from DisplayMetrics, set in setSmoothRect on every
     * layout; they stay 0 until the first layout pass.
     */
    private int smoothRectWidth;//屏幕的宽度
    private int smoothRectHeight; //屏幕的高度
    /**
     * Size, bounds, zoom, alpha and text for this view, written by the layout callbacks, the drag
     * listener and the settings dialog.
     */
    private ViewData viewData = new ViewData();
    private Bitmap bgBitmap;
    private Bitmap staticBallBitmap;
    private Bitmap movingBallBitmap;
    private Bitmap bmpDel;

    public BaseRemovableRockerView(Context context) {
        this(context, null);
    }

    public BaseRemovableRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.game_rocker_bg);
        staticBallBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.game_rocker_static_ball);
        movingBallBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.game_rocker_moving_ball);
        // Starts outside edit mode: no touch listener, so the view cannot be dragged or tapped for
        // settings.
        enableRemovable(false); //true则默认是可点击修改的状态
        // The icon is a square of side 2 * dip2px(12); at density 2.0 dip2px(12) is 24, so the
        // bitmap is 48 x 48 px with a 5 px stroke.
        bmpDel = drawDel(dip2px(12), 5, Color.RED);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        this.onDispatchTouchListener = onDispatchTouchListener;
    }

    /* 对外的一此方法*/

    /**
     * 设置是否允许删除
     *
     * @param enableDel
     */
    public void setEnableDelete(boolean enableDel) {
        this.isEnableDel = enableDel;
        // Redraw so onDraw adds or drops the delete icon.
        invalidate();
    }

    /**
     * 获取View的数据
     *
     * @return ViewData
     */
    public ViewData getViewData() {
        return viewData;
    }

    public void setCustomViewData(CustomLayoutBean.ViewData viewData) {
        // Only the zoom multiple is copied from the bean; its other fields are not read here.
        this.viewData.setZoomMultiple(viewData.getZoomMultiple());
    }

    /**
     * 设置是否允许拖动编辑
     */
    public void enableRemovable(boolean editMode) {
        // Each call with true attaches a new listener, so earlier drag state is dropped; false
        // detaches it, which stops both dragging and the tap dialog.
        this.setOnTouchListener(editMode ? new RemovableTouchListener() : null);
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
        // Screen bounds are refreshed on every layout, so the drag clamp always has values by the
        // time a touch can arrive.
        setSmoothRect();
        viewData.setViewData(left, top, right, bottom);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        CMd.Syo("虚拟手柄===摇杆==dispatchTouchEvent");
        // Only the down event is checked, so a gesture that starts outside the icon is never
        // treated as a delete.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 第一次点击屏幕的位置
            float x = ev.getX();
            float y = ev.getY();
            // 删除图标的区域
            int xDel = getWidth() - bmpDel.getWidth() - deleteValue_W,
                    yDel = 0 + bmpDel.getHeight() + deleteValue_H;
            if (x > xDel && y < yDel && isEnableDel) {
                // 如果点击了删除区域
                if (onDispatchTouchListener != null && this.getParent() != null) {
                    // The listener is told while the view is still attached; the parent check
                    // means a detached view is neither reported nor removed.
                    onDispatchTouchListener.delete(this);
                }
                // 移除View
                if (this.getParent() != null && this.getParent() instanceof ViewGroup)
                    ((ViewGroup) this.getParent()).removeView(BaseRemovableRockerView.this);
                // Consuming the down means neither the drag listener nor RockerView sees this
                // gesture.
                return true;
            }

        }

        // Everything else follows the normal dispatch: the attached OnTouchListener first, then
        // onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //背景图片
        int startX = (getWidth() - bgBitmap.getWidth()) / 2;
        int startY = (getHeight() - bgBitmap.getHeight()) / 2;
        canvas.drawBitmap(bgBitmap, startX, startY, null);
        CMd.Syo("绘画删除状态===" + isEnableDel);
        if (isEnableDel) {
            // The icon is drawn from y = deleteValue_H, so with a 48 px icon it spans y 40 to 88,
            // inside the 0 to 88 hit band.
            canvas.drawBitmap(bmpDel, getWidth() - bmpDel.getWidth() - deleteValue_W, deleteValue_H, paintDel);
        }
    }

    /**
     * 重新设置布局，用于数据初始化
     */
    public void setLayoutParams(int width, int height, int left, int top, int right, int bottom) {
        // Posted so the block runs after pending layout work, when getParent() and
        // getLayoutParams() are set. The current params are cast to the parent's type and changed
        // in place. Left and top become margins; right and bottom are only stored in viewData.
        post(() -> {

            viewData.setWidth(width);
            viewData.setHeight(height);
            viewData.setViewData(left, top, right, bottom);
            if (getParent() instanceof LinearLayout) {
                // The cast assumes the existing params match the parent's class, which holds when
                // the parent created them on addView.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) getLayoutParams();
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) getLayoutParams();
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) getLayoutParams();
                // Both constraints anchor to the parent's start and top, so the margins act as
                // offsets from the parent's top-left corner.
                param.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else {
                // For any other parent only the size is applied; the stored left and top have no
                // effect on position.
                ViewGroup.LayoutParams param = getLayoutParams();
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                setLayoutParams(param);
            }
            // Runs after the params are set but before the resulting layout pass, so the listener
            // gets viewData, not measured bounds.
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }
        });

    }

    /**
     * 重新设置布局，用于数据初始化
     */
    public void setLayoutParams(float width, float height, float left, float top) {
        // Sizes are given as screen percentages: width and left use the horizontal conversion,
        // height and top the vertical. New params replace the current ones instead of being
        // changed in place.
        post(() -> {
            viewData.setWidth((int) ScreenUtil.getHorizontalSizeByPercent(getContext(), width));
            viewData.setHeight((int) ScreenUtil.getVerticalSizeByPercent(getContext(), height));
            // Right and bottom are left and top plus getWidth() and getHeight() as they are when
            // the posted block runs.
            viewData.setViewData((int) ScreenUtil.getHorizontalSizeByPercent(getContext(), left),
                    (int) ScreenUtil.getVerticalSizeByPercent(getContext(), top),
                    (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), left) + getWidth(),
                    (int) ScreenUtil.getVerticalSizeByPercent(getContext(), top) + getHeight()
            );
            if (getParent() instanceof LinearLayout) {
                // The WRAP_CONTENT values in the constructor are overwritten straight away by the
                // explicit size.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else if (getParent() instanceof ConstraintLayout) {
                // The RelativeLayout WRAP_CONTENT constants are the shared ViewGroup values, so
                // they are valid for ConstraintLayout params.
                ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                param.leftMargin = viewData.getLeft();
                param.topMargin = viewData.getTop();
                setLayoutParams(param);
            } else {
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                param.width = viewData.getWidth();
                param.height = viewData.getHeight();
                setLayoutParams(param);
            }
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }
        });
    }


    /**
     * Rounds dp to px by adding 0.5 before truncating: 12 dp at density 2.75 is 33.0 + 0.5, which
     * becomes 33.
     */
    private int dip2px(float dpValue) {
        final float scale = this.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    private void setSmoothRect() {
        // Looks up the platform status bar height dimen; a zero id leaves statusBarHeight at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // The context must be an Activity; any other context throws ClassCastException here,
        // during onLayout.
        Activity act = (Activity) getContext();
        int statusBarHeight1 = act.findViewById(android.R.id.content).getTop();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The drag bounds are the full display in pixels, not the parent's size, so on a smaller
        // parent the view can be dragged past its edges.
        smoothRectWidth = dm.widthPixels;
        smoothRectHeight = dm.heightPixels;
    }


    /**
     * 画删除时的图形
     *
     * @param r           底圆的半径
     * @param broderwidth 线宽
     * @param color       颜色
     */
    private Bitmap drawDel(int r, float broderwidth, int color) {

        Paint localPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        localPaint.setColor(color);
        localPaint.setStyle(Paint.Style.STROKE);

        localPaint.setStrokeWidth(broderwidth);

        // A square bitmap of side 2r holds the whole circle.
        int pix = r * 2;
        Bitmap iconBitmap = Bitmap.createBitmap(pix, pix, Bitmap.Config.ARGB_8888);

        Canvas localCanvas = new Canvas(iconBitmap);

        // The radius is inset by the stroke width so the stroke, which straddles the path, stays
        // inside the bitmap. For r = 24 and width 5 the outer edge is at 21.5.
        localCanvas.drawCircle(r, r, r - broderwidth, localPaint);
        // A horizontal line through the centre, inset by twice the stroke (10 to 38 for r = 24),
        // forms a minus sign inside the circle.
        localCanvas.drawLine(broderwidth * 2, r, (r * 2) - broderwidth * 2, r, localPaint);

        return iconBitmap;
    }

    /**
     * Drag state belongs to this listener instance; a new instance from enableRemovable starts
     * with fresh state.
     */
    class RemovableTouchListener implements View.OnTouchListener {

        /**
         * Raw screen coordinates of the last point a move was applied at; they are the origin for
         * the next delta.
         */
        int lastX;
        int lastY;
        private long downTime;
        /**
         * Set once any move is applied, so a release after a drag never opens the settings dialog.
         */
        private boolean moved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            CMd.Syo("虚拟手柄===摇杆==RemovableTouchListener=onTouch");
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // 第一次点击屏幕的位置
                    downTime = System.currentTimeMillis();
                    // Raw screen coordinates are used so the delta does not change as the view
                    // moves under the finger.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    moved = false;
                }
                break;
                case MotionEvent.ACTION_MOVE: {

                    long upTime = System.currentTimeMillis();
                    // 触屏时需要移动的距离
                    int disX = (int) event.getRawX() - lastX;
                    int disY = (int) event.getRawY() - lastY;
                    // 如果触屏时间不小于300ms或者移动的距离达到5个像素点，View跟随手指移动
                    if ((upTime - downTime < 300) && Math.abs(disX) < 5 && Math.abs(disY) < 5) {
                        break;
                    }
                    // 获得View左、上、右、下四个点的像素点位置
                    int left = view.getLeft() + disX;
                    int bottom = view.getBottom() + disY;
                    int right = view.getRight() + disX;
                    int top = view.getTop() + disY;
                    // 如果移动后的位置左、上、右、下位置超过屏幕边界，则将其设置为边界值
                    if (left < 0) {
                        left = 0;
                        right = left + view.getWidth();
                    }

                    if (top < 0) {
                        top = 0;
                        bottom = top + view.getHeight();
                    }

                    if (right > smoothRectWidth) {
                        right = smoothRectWidth;
                        left = right - view.getWidth();
                    }

                    if (bottom > smoothRectHeight) {
                        bottom = smoothRectHeight;
                        top = bottom - view.getHeight();
                    }
                    // 布局位置
                    view.layout(left, top, right, bottom);
                    moved = true;

                    // lastX and lastY only advance when a move is applied, so ignored jitter
                    // counts toward the next delta.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    // 重绘
                    view.postInvalidate();

                }
                break;
                case MotionEvent.ACTION_UP:

                    // A tap needs under 300 ms, no applied move, and a release within 5 px of the
                    // down point.
                    long upTime = System.currentTimeMillis();
                    // A tap means under 300 ms, no applied move, and within 5 px of the down point.
                    if (((upTime - downTime) < 300) && !moved && (Math.abs(event.getRawX() - lastX) < 5) && (Math.abs(event.getRawY() - lastY) < 5)) {
                        SetViewZoomDialog setViewZoomDialog = SetViewZoomDialog.build(getContext());
                        // The callbacks write straight into viewData; nothing here triggers a
                        // redraw when they fire.
                        setViewZoomDialog.show(view, new SetViewZoomDialog.OnZoomCallback() {
                            @Override
                            public void onZoomMultiple(int multiple) {
                                viewData.setZoomMultiple(multiple);
                            }

                            @Override
                            public void onAlpha(float alpha) {
                                viewData.setAlpha(alpha);
                            }

                            @Override
                            public void onName(String name) {
                                viewData.setBtnText(name);
                            }
                        });
                        // The dialog is filled with the current values after show() has been
                        // called.
                        setViewZoomDialog.setStepNum(viewData.getZoomMultiple());
                        setViewZoomDialog.setAlpha(viewData.getAlpha());
                        setViewZoomDialog.setName(viewData.getBtnText());
                        setViewZoomDialog.setWheel(null);
                        setViewZoomDialog.setEditState();
                    }
                    // Runs on every release, taps included, and commits the bounds that onLayout
                    // stored in viewData during the drag.
                    setLayoutParams2(view.getWidth(), view.getHeight(), viewData.left, viewData.top, viewData.right, viewData.bottom);

                    break;
            }
            // Returning false lets every event go on to the view's own onTouchEvent as well.
            return false;
        }
    }

    /**
     * Like setLayoutParams, but it also sets right and bottom margins as the display size minus
     * the edge. Example: display 1080, right 900 gives rightMargin 180.
     */
    private void setLayoutParams2(int width, int height, int left, int top, int right, int bottom) {
        post(() -> {

            viewData.setWidth(width);
            viewData.setHeight(height);
            viewData.setViewData(left, top, right, bottom);
            if (getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
                param.width = width;
                param.height = height;
                param.leftMargin = left;
                param.topMargin = top;
                param.rightMargin = smoothRectWidth - right;
                param.bottomMargin = smoothRectHeight - bottom;
                setLayoutParams(param);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, height);
                param.leftMargin = left;
                param.topMargin = top;
                param.rightMargin = smoothRectWidth - right;
                param.bottomMargin = smoothRectHeight - bottom;
                setLayoutParams(param);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, height);
                param.leftMargin = left;
                param.topMargin = top;
                param.rightMargin = smoothRectWidth - right;
                param.bottomMargin = smoothRectHeight - bottom;
                setLayoutParams(param);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams param = new ConstraintLayout.LayoutParams(width, height);
                param.width = width;
                param.height = height;
                param.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                param.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                param.leftMargin = left;
                param.topMargin = top;
                param.rightMargin = smoothRectWidth - right;
                param.bottomMargin = smoothRectHeight - bottom;
                setLayoutParams(param);
            } else {
                // For any other parent only the size is applied.
                ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(width, height);
                setLayoutParams(param);
            }
            // Reports the committed bounds after every drag or tap release.
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }
        });
    }
}
