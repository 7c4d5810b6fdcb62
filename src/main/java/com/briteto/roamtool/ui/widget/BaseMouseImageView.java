/*
 * Draws a resizable on-screen button in layers: a background bitmap scaled to the view's width, a
 * centred icon, an optional caption under the icon, an optional joystick badge and, when deletion
 * is enabled, a red minus badge in the top-right corner. Touches go first through
 * dispatchTouchEvent, which handles the delete badge. They then reach RemovableTouchListener once
 * enableRemovable(true) is called; it drags the view inside the screen bounds and opens a zoom
 * dialog on a quick tap. Size and position are mirrored into a shared ViewData by onSizeChanged,
 * onLayout and the three layout-param setters, and each setter reports the result through
 * OnDispatchTouchListener.changeFinish.
 */
package com.briteto.roamtool.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.ui.widget.interfaces.OnDispatchTouchListener;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

/**
 * The Context must be an Activity, because onLayout casts getContext() to Activity to find the
 * content view.
 */
public class BaseMouseImageView extends AppCompatImageView {

    /**
     * Holds this button's size, edges, text, zoom multiple, alpha and sub type. The layout setters
     * and the zoom dialog callbacks write it, and changeFinish hands it to the listener.
     */
    private ViewData viewData;

    /**
     * Drag bounds in pixels: the display's width and height, set by setSmoothRect. Both stay 0
     * until the first onLayout.
     */
    private int smoothRectWidth;
    private int smoothRectHeight;

    /**
     * Chooses between the selected and default background and joystick bitmaps in onDraw. It is
     * written only through setSelected.
     */
    private boolean isSelected;

    /**
     * Decoded once in the constructor and reused by every onDraw. bmpImage is the caller's icon
     * resource.
     */
    private Bitmap bmpBgImage_Select, bmpBgImage_Default, bmpImage, bmpJoyImage_Select, bmpJoyImage_Default;

    private Paint paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * True when the button has caption text. onDraw recomputes it from ViewData on each draw, so a
     * name set later through the dialog appears on the next draw.
     */
    private boolean isDescribe = false;


    /**
     * Receives delete(this) before the view leaves its parent, and changeFinish(viewData) after
     * each layout change. It may be null, and every call site checks for that.
     */
    private OnDispatchTouchListener onDispatchTouchListener;

    /**
     * Square minus-in-a-circle badge built by drawDel. Its size also defines the delete hit area
     * in dispatchTouchEvent.
     */
    private Bitmap bmpDel;
    /**
     * When true, onDraw adds the half-scale joystick badge at the top right.
     */
    private boolean mIsShowJoy = false;


    /**
     * Caption paint. Text size 23 is in raw pixels and is not scaled by density.
     */
    private Paint paintText;

    /**
     * Passing null stops the delete and layout-change reports.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        this.onDispatchTouchListener = onDispatchTouchListener;
    }

    // 是否能删除
    private boolean isEnableDel;

    /**
     * Redraws at once so the badge appears or disappears. While this is true, dispatchTouchEvent
     * intercepts downs on the badge.
     */
    public void setEnableDelete(boolean enableDel) {
        this.isEnableDel = enableDel;
        invalidate();
    }


    /**
     * onDraw reads the widths of all five decoded bitmaps, so resId must decode to a bitmap.
     * Dragging starts off because enableRemovable(false) clears the touch listener.
     */
    public BaseMouseImageView(Context context, AttributeSet attrs, int resId, String mBtnText, boolean mIsShowJoy) {
        super(context, attrs);
        this.mIsShowJoy = mIsShowJoy;
        viewData = new ViewData();
        viewData.setBtnText(mBtnText);
        enableRemovable(false);
        bmpImage = BitmapFactory.decodeResource(getResources(), resId);
        bmpBgImage_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_11);
        bmpBgImage_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_10);
        bmpJoyImage_Default = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_7);
        bmpJoyImage_Select = BitmapFactory.decodeResource(getResources(), R.mipmap.mj_btn_8);
        // With density 2.0, dip2px(8) is 16, which gives a 32×32 badge with a 5 px stroke.
        bmpDel = drawDel(dip2px(8), 5, Color.RED);
        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.WHITE);
        paintText.setTextSize(23);
        // This sets only the initial value; onDraw recomputes it the same way.
        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }
    }

    /**
     * Form with no attributes. It delegates, then sets the same text and joystick flag again.
     */
    public BaseMouseImageView(Context context, int resId, String mBtnText, boolean mIsShowJoy) {
        this(context, null, resId, mBtnText, mIsShowJoy);
        this.getViewData().setBtnText(mBtnText);
        this.mIsShowJoy = mIsShowJoy;
    }

    public ViewData getViewData() {
        return viewData;
    }

    /**
     * Copies saved settings into ViewData. Zoom multiple and sub type are copied as given.
     * Keyboard name and caption are copied only when CMd.isNull is false for them; otherwise the
     * current value is kept.
     */
    public void setCustomViewData(CustomLayoutBean.ViewData dataBean) {
        viewData.setZoomMultiple(dataBean.getZoomMultiple());
        if (!CMd.isNull(dataBean.getKeyboardName())) {
            viewData.setKeyboardName(dataBean.getKeyboardName());
        }
        if (!CMd.isNull(dataBean.getBtnText())) {
            viewData.setBtnText(dataBean.getBtnText());
        }
        viewData.setSubType(dataBean.getSubType());
    }


    /**
     * Each call with true installs a fresh RemovableTouchListener, so its drag state starts over.
     * false removes both drag and tap handling.
     */
    public void enableRemovable(boolean enable) {
        setOnTouchListener(enable ? new RemovableTouchListener() : null);
    }

    /**
     * Keeps ViewData's width and height equal to the laid-out size.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewData.setWidth(w);
        viewData.setHeight(h);
    }

    /**
     * Runs after every layout, including the v.layout calls made while dragging. This keeps
     * ViewData's edges following the finger, so ACTION_UP can save them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The drag bounds are refreshed before the edges are stored.
        setSmoothRect();
        viewData.setViewData(left, top, right, bottom);
    }


    /**
     * Runs before any OnTouchListener, so a down on the delete badge is handled here and never
     * reaches the drag listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnableDel) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    // The hit area is the badge's square in the top-right corner. Example: with a
                    // 32 px badge and a view 200 px wide, a down counts when x > 168 and y < 32.
                    int deleteLeft = getWidth() - bmpDel.getWidth();
                    int deleteBottom = bmpDel.getHeight();
                    if (x > deleteLeft && y < deleteBottom) {
                        // The listener hears about the deletion before removal, while getParent()
                        // is still set.
                        if (onDispatchTouchListener != null && getParent() != null) {
                            onDispatchTouchListener.delete(this);
                        }
                        if (getParent() != null && getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(this);

                        }

                        return true;
                    }
                    break;

            }
        }
        // Any other event, or any event while deletion is off, takes the normal path, which feeds
        // the OnTouchListener set by enableRemovable.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawn in the top-right corner, on the same square that dispatchTouchEvent tests.
        if (isEnableDel) {
            canvas.drawBitmap(bmpDel, getWidth() - bmpDel.getWidth(), 0, paintDel);
        }

        if (!CMd.isNull(getViewData().getBtnText())) {
            isDescribe = true;
        } else {
            isDescribe = false;
        }
        // Only the width ratio is used below, and it is applied to both axes, so the background
        // keeps its aspect ratio. Example: a view 200 px wide and a 100×80 background give scale
        // 2, so the background draws at 200×160.
        float screenBgScaleWidth = (float) getWidth() / bmpBgImage_Default.getWidth();
        float screenBgScaleHeight = (float) getHeight() / bmpBgImage_Default.getHeight();
        //这几行代码是做缩放图片的，按控件宽度等比例缩放背景图
        Matrix bgMatrix = new Matrix();
        bgMatrix.setScale(screenBgScaleWidth, screenBgScaleWidth, 0, 0);

        if (isSelected) {//判断自己仅仅是不是选择中
            canvas.drawBitmap(bmpBgImage_Select, bgMatrix, null);
        } else {
            canvas.drawBitmap(bmpBgImage_Default, bgMatrix, null);
        }


//这几行代码是做缩放图片的，按控件宽度等比例缩放图
        float scaleImageWidth = (float) getWidth() / bmpImage.getWidth() / 4;
        // Both factors come from the width, so the icon keeps its aspect ratio and spans a quarter
        // of the view's width. Example: a view 200 px wide and a 50×40 icon give scale 200/50/4 =
        // 1, so the icon draws at 50×40.
        float scaleImageHeight = (float) getWidth() / bmpImage.getWidth() / 4;
        CMd.Syo("这个绘画数据===3===" + getWidth() + "   " + getHeight() + "   " + bmpImage.getWidth() + "   " + bmpImage.getHeight());
        CMd.Syo("这个绘画数据===缩放比例===" + scaleImageWidth + "   " + scaleImageHeight);
        // Both centre coordinates are taken from the width. getWidth()/2 is integer division done
        // before the float conversion, so a width of 201 gives 100.
        float centerX = getWidth() / 2;
        float centerY = getWidth() / 2;
        float halfImageWidth = (float) bmpImage.getWidth() * scaleImageWidth / 2;
        float halfImageHeight = (float) bmpImage.getHeight() * scaleImageHeight / 2;
        CMd.Syo("这个绘画数据===最后参数===" + getWidth() / 2 + "   " + getWidth() / 2 + "   " + halfImageWidth + "   " + halfImageHeight);


        // The matrix scales first and then translates, so the offsets below are in view pixels.
        // Continuing the example: centre 100, half width 25 and half height 20 place the icon's
        // top-left corner at 75, 80.
        Matrix matrixImageBg = new Matrix();
        matrixImageBg.setScale(scaleImageWidth, scaleImageHeight);

        if (!isDescribe) {//如果不显示名字文字的话居中显示
            matrixImageBg.postTranslate(centerX - halfImageWidth, centerY - halfImageHeight);
        } else {//如果显示按钮名字文字加调整显示
            // With a caption, the icon's vertical offset is multiplied by
            // CMd.scaleImageHeight_Top, and the caption is centred horizontally.
            matrixImageBg.postTranslate(centerX - halfImageWidth, (centerY - halfImageHeight) * CMd.scaleImageHeight_Top);
            float centerTextWidth = paintText.measureText(getViewData().getBtnText());
            // Example: a caption measured at 60 px in a view 200 px wide starts at x 70.
            float centerTextx = (getWidth() - centerTextWidth) / 2;
            float textSize = paintText.getTextSize();
            // The baseline is half the canvas width, plus half the text size, plus 30. With text
            // size 23 and a canvas 200 px wide, that is 100 + 11.5 + 30 = 141.5.
            float centerTexty = (canvas.getWidth() / 2) + textSize / 2 + 30;
            canvas.drawText(getViewData().getBtnText(), centerTextx, centerTexty, paintText);
        }

        // Drawn after the background, so the icon lies over it.
        canvas.drawBitmap(bmpImage, matrixImageBg, null);

        if (mIsShowJoy) {//判断如果可以玩家显示就显示摇杆按钮
            Matrix joyMatrix = new Matrix();
            joyMatrix.setScale(0.5f, 0.5f);
            // The joystick is drawn at half size at the top, with its right edge 40 px in from the
            // view's right. Example: a bitmap 60 px wide in a view 200 px wide gives x = 200 - 30
            // - 40 = 130.
            joyMatrix.postTranslate(getWidth() - bmpJoyImage_Select.getWidth() * 0.5f - 40, 0);
            if (isSelected) {
                canvas.drawBitmap(bmpJoyImage_Select, joyMatrix, null);
            } else {
                canvas.drawBitmap(bmpJoyImage_Default, joyMatrix, null);
            }
        }

    }


    /**
     * 改变布局方式
     *
     * @param width
     * @param height
     * @param marginLeft
     * @param marginTop
     * @param marginEnd
     * @param marginBottom
     */

    public void setLayoutParams(final int width, final int height, final int marginLeft, final int marginTop, final int marginEnd, final int marginBottom) {
        // The work is posted to the view's message queue, so it runs after the current call
        // returns, and the parent type is read at that later time.
        post(() -> {
            viewData.setWidth(width);
            viewData.setHeight(height);
            // marginEnd and marginBottom are stored only as ViewData's right and bottom edges. The
            // params built below use the left and top margins alone.
            viewData.setViewData(marginLeft, marginTop, marginEnd, marginBottom);
            ViewGroup.LayoutParams params;
            // The first matching parent type wins. Each branch builds new params of that type, so
            // any earlier params and rules on this view are replaced.
            if (getParent() instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout.LayoutParams) params).width = viewData.getWidth();
                ((LinearLayout.LayoutParams) params).height = viewData.getHeight();
                ((LinearLayout.LayoutParams) params).leftMargin = viewData.getLeft();
                ((LinearLayout.LayoutParams) params).topMargin = viewData.getTop();
                setLayoutParams(params);
            } else if (getParent() instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((FrameLayout.LayoutParams) params).width = viewData.getWidth();
                ((FrameLayout.LayoutParams) params).height = viewData.getHeight();
                ((FrameLayout.LayoutParams) params).leftMargin = viewData.getLeft();
                ((FrameLayout.LayoutParams) params).topMargin = viewData.getTop();
                setLayoutParams(params);
            } else if (getParent() instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) params).width = viewData.getWidth();
                ((RelativeLayout.LayoutParams) params).height = viewData.getHeight();
                ((RelativeLayout.LayoutParams) params).leftMargin = viewData.getLeft();
                ((RelativeLayout.LayoutParams) params).topMargin = viewData.getTop();
                setLayoutParams(params);
            } else if (getParent() instanceof ConstraintLayout) {
                // Pinning start and top to the parent makes leftMargin and topMargin act as
                // offsets from the parent's top-left corner.
                params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((ConstraintLayout.LayoutParams) params).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) params).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) params).width = viewData.getWidth();
                ((ConstraintLayout.LayoutParams) params).height = viewData.getHeight();
                ((ConstraintLayout.LayoutParams) params).leftMargin = viewData.getLeft();
                ((ConstraintLayout.LayoutParams) params).topMargin = viewData.getTop();
                setLayoutParams(params);
            } else {
                // Plain ViewGroup params carry no margins, so under any other parent only the size
                // is applied.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = viewData.getWidth();
                params.height = viewData.getHeight();
                setLayoutParams(params);
            }
            // changeFinish runs inside the same posted task, after the params are set.
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }

        });
    }


    /**
     * 改变布局方式，加载自定义配置的方式
     *
     * @param width
     * @param height
     * @param marginLeft
     * @param marginTop
     */

    public void setLayoutParams(float width, float height, float marginLeft, float marginTop) {
        // Every input goes through ScreenUtil's horizontal or vertical conversion first. Unlike
        // the int overload, this one edits the view's existing params in place. Those params must
        // already be of the parent's params class, or the cast throws ClassCastException.
        post(() -> {
            viewData.setWidth((int) ScreenUtil.getHorizontalSizeByPercent(getContext(), width));
            viewData.setHeight((int) ScreenUtil.getVerticalSizeByPercent(getContext(), height));
            // Right and bottom are built from the new width and height set just above.
            viewData.setViewData((int) ScreenUtil.getHorizontalSizeByPercent(getContext(), marginLeft), (int) ScreenUtil.getVerticalSizeByPercent(getContext(), marginTop), (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), marginLeft) + viewData.getWidth(), (int) ScreenUtil.getVerticalSizeByPercent(getContext(), marginTop) + viewData.getHeight());
            if (getParent() instanceof LinearLayout) {
                ((LinearLayout.LayoutParams) getLayoutParams()).width = viewData.getWidth();
                ((LinearLayout.LayoutParams) getLayoutParams()).height = viewData.getHeight();
                ((LinearLayout.LayoutParams) getLayoutParams()).leftMargin = viewData.getLeft();
                ((LinearLayout.LayoutParams) getLayoutParams()).topMargin = viewData.getTop();
                setLayoutParams(getLayoutParams());
            } else if (getParent() instanceof FrameLayout) {
                ((FrameLayout.LayoutParams) getLayoutParams()).width = viewData.getWidth();
                ((FrameLayout.LayoutParams) getLayoutParams()).height = viewData.getHeight();
                ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = viewData.getLeft();
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = viewData.getTop();
                setLayoutParams(getLayoutParams());
            } else if (getParent() instanceof RelativeLayout) {
                ((RelativeLayout.LayoutParams) getLayoutParams()).width = viewData.getWidth();
                ((RelativeLayout.LayoutParams) getLayoutParams()).height = viewData.getHeight();
                ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin = viewData.getLeft();
                ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = viewData.getTop();
                setLayoutParams(getLayoutParams());
            } else if (getParent() instanceof ConstraintLayout) {
                ((ConstraintLayout.LayoutParams) getLayoutParams()).startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) getLayoutParams()).topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ((ConstraintLayout.LayoutParams) getLayoutParams()).width = viewData.getWidth();
                ((ConstraintLayout.LayoutParams) getLayoutParams()).height = viewData.getHeight();
                ((ConstraintLayout.LayoutParams) getLayoutParams()).leftMargin = viewData.getLeft();
                ((ConstraintLayout.LayoutParams) getLayoutParams()).topMargin = viewData.getTop();
                setLayoutParams(getLayoutParams());
            } else {
                // Under any other parent, only width and height are changed.
                getLayoutParams().width = viewData.getWidth();
                getLayoutParams().height = viewData.getHeight();
                setLayoutParams(getLayoutParams());
            }
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }
        });
    }

    /**
     * Drag-and-tap handler installed by enableRemovable(true). It works in raw screen coordinates,
     * so moving the view does not shift its reference point.
     */
    @SuppressLint("ClickableViewAccessibility")
    class RemovableTouchListener implements OnTouchListener {

        /**
         * Raw coordinates of the last applied move, or of the down point until a move is applied.
         */
        int lastX, lastY;
        /**
         * Time of the down, used by the 300 ms checks on move and on up.
         */
        private long downTime;
        /**
         * Set once any move has been applied in this gesture, and reset on each down.
         */
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    moved = false;
                    CMd.Syo("这个绘画数据===onTouch===ACTION_DOWN=" + isSelected);
                    // Selection flips on down and flips back on up or cancel, so the selected
                    // bitmaps show only while the finger is down. Example: false becomes true on
                    // down and false again on up.
                    setSelected(!isSelected);
                    break;
                case MotionEvent.ACTION_MOVE:
                    long currentTimeD = System.currentTimeMillis();

                    // Deltas are measured from the last applied position, so small ignored moves
                    // add up. Example: a down at raw x 100, then moves to 103 and 106 within 300
                    // ms, ignores the first move and shifts the view 6 px on the second.
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;

                    // 短时间内的小幅移动不算拖动
                    if (currentTimeD - downTime < 300 && (Math.abs(dx) < 5 && Math.abs(dy) < 5)) {
                        break;
                    }

                    // The candidate frame is the current frame shifted by the delta. The checks
                    // below clamp it into 0..smoothRectWidth and 0..smoothRectHeight while keeping
                    // its size.
                    int left = v.getLeft() + dx;
                    int bottom = v.getBottom() + dy;
                    int right = v.getRight() + dx;
                    int top = v.getTop() + dy;

                    if (left < 0) {
                        left = 0;
                        right = left + v.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + v.getHeight();
                    }
                    // Example: with a width bound of 1080 and a view 200 px wide, a shifted right
                    // edge of 1150 becomes 1080, and left becomes 880.
                    if (right > smoothRectWidth) {
                        right = smoothRectWidth;
                        left = right - v.getWidth();
                    }
                    if (bottom > smoothRectHeight) {
                        bottom = smoothRectHeight;
                        top = bottom - v.getHeight();
                    }

                    // Laying out directly moves the view at once and triggers onLayout, which
                    // stores the new edges in ViewData.
                    v.layout(left, top, right, bottom);
                    moved = true;
                    // The reference point advances only after a move has been applied.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    v.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    long currentTimeU = System.currentTimeMillis();

                    CMd.Syo("这个绘画数据===onTouch===ACTION_UP=" + isSelected);
                    // Undoes the flip made on down.
                    setSelected(!isSelected);
                    // A touch that moved the view, or that ends 5 px or more from the down point
                    // on either axis (lastX and lastY stay there until a move is applied), is a
                    // drag and only saves the layout. Otherwise the event is treated as a tap and
                    // opens the zoom dialog.
                    if (currentTimeU - downTime < 300) {
                        if (moved || !(Math.abs(event.getRawX() - lastX) < 5 && Math.abs(event.getRawY() - lastY) < 5)) {
                            setLayoutParams2(v.getWidth(), v.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                            break;
                        }
                        // On a quick tap, the dialog is shown for this view. Its callbacks write
                        // zoom multiple, alpha and name straight into ViewData.
                        SetViewZoomDialog setViewZoomDialog = SetViewZoomDialog.build(getContext());
                        setViewZoomDialog.show(v, new SetViewZoomDialog.OnZoomCallback() {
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
                        // The dialog's fields are filled from the current ViewData after show is
                        // called.
                        setViewZoomDialog.setStepNum(viewData.getZoomMultiple());
                        setViewZoomDialog.setAlpha(viewData.getAlpha());
                        setViewZoomDialog.setName(viewData.getBtnText());


                        // The layout is also saved on a tap, so changeFinish fires whether or not
                        // the dialog opened.
                        setLayoutParams2(v.getWidth(), v.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());

                        break;
                    }
                    // Reached when the up comes 300 ms or more after the down. The touch counts as
                    // a press or drag, and only the layout is saved; no dialog opens.
                    setLayoutParams2(v.getWidth(), v.getHeight(), viewData.getLeft(), viewData.getTop(), viewData.getRight(), viewData.getBottom());
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture gets no up, so the selection flipped on down flips
                    // back here.
                    setSelected(!isSelected);
                    break;
                default:
                    break;
            }

            return true;
        }
    }


    /**
     * Unlike the public int overload, the last four values are raw edges. Right and bottom are
     * turned into margins from the screen edges, and the new params are sized exactly width by
     * height.
     */
    private void setLayoutParams2(final int width, final int height, final int marginLeft, final int marginTop, final int marginEnd, final int marginBottom) {
        post(() -> {
            viewData.setWidth(width);
            viewData.setHeight(height);
            viewData.setViewData(marginLeft, marginTop, marginEnd, marginBottom);

            if (getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.width = width;
                layoutParams.height = height;
                layoutParams.leftMargin = marginLeft;
                layoutParams.topMargin = marginTop;
                // Example: a screen width of 1080 and a right edge of 880 give a right margin of
                // 200.
                layoutParams.rightMargin = smoothRectWidth - marginEnd;
                layoutParams.bottomMargin = smoothRectHeight - marginBottom;
                setLayoutParams(layoutParams);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.leftMargin = marginLeft;
                layoutParams.topMargin = marginTop;
                layoutParams.rightMargin = smoothRectWidth - marginEnd;
                layoutParams.bottomMargin = smoothRectHeight - marginBottom;
                setLayoutParams(layoutParams);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.leftMargin = marginLeft;
                layoutParams.topMargin = marginTop;
                layoutParams.rightMargin = smoothRectWidth - marginEnd;
                layoutParams.bottomMargin = smoothRectHeight - marginBottom;
                setLayoutParams(layoutParams);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, height);
                layoutParams.width = width;
                layoutParams.height = height;
                // 添加约束 通过设置相对位置的方式约束控件（这里是相对于父控件）
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;

                layoutParams.leftMargin = marginLeft;
                layoutParams.topMargin = marginTop;
                layoutParams.rightMargin = smoothRectWidth - marginEnd;
                layoutParams.bottomMargin = smoothRectHeight - marginBottom;
                setLayoutParams(layoutParams);
            } else {
                // Under any other parent, only the size is applied, with no margins.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                setLayoutParams(layoutParams);
            }
            // Reports the saved edges, which ACTION_UP took from ViewData after the drag.
            if (onDispatchTouchListener != null) {
                onDispatchTouchListener.changeFinish(viewData);
            }
        });
    }

    /**
     * getContext() must be an Activity and its content view must exist, or the cast or getTop()
     * throws. The bounds it stores are the full display width and height.
     */
    private void setSmoothRect() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        View contentView = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        int contentViewTop = contentView.getTop();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both values are in pixels. The drag listener compares them with view edges in the
        // parent's coordinates.
        smoothRectWidth = dm.widthPixels;
        smoothRectHeight = dm.heightPixels;
    }


    /**
     * Draws onto a new ARGB_8888 bitmap of 2·radius by 2·radius, which starts fully transparent.
     */
    private Bitmap drawDel(int radius, float strokeWidth, int color) {
        Bitmap bitmap;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        bitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The circle's radius is inset by the stroke width. Example: radius 16 and stroke 5 give a
        // circle of radius 11 centred at 16, 16.
        canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
        // Horizontal bar through the centre, from 2×stroke to 2×radius − 2×stroke. With radius 16
        // and stroke 5, it runs from x 10 to x 22 at y 16.
        canvas.drawLine(strokeWidth * 2, radius, radius * 2 - strokeWidth * 2, radius, paint);
        return bitmap;
    }

    private int dip2px(float dpValue) {
        DisplayMetrics mDisplayMetrics = getContext().getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel. Example: 8 dp at density 1.5
        // gives 12.5, which is cast to 12.
        return (int) (dpValue * mDisplayMetrics.density + 0.5f);
    }

    /**
     * Stores the selection in this class's own field, which onDraw reads, and redraws. The touch
     * listener toggles it on down, up and cancel.
     */
    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
        invalidate();
    }


}
