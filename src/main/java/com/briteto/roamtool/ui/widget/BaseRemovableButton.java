/*
 * A draggable button for an editable on-screen layout that can also show a delete icon. With
 * removable mode on, RemovableTouchListener moves the view with the finger and keeps it inside the
 * display size. A quick tap without movement opens a SetViewZoomDialog filled from viewData, and
 * on release the view's current bounds are written back as layout params for its parent type. With
 * delete on, onDraw paints an icon in the top-right corner, and a down touch on that square tells
 * the listener and removes the view from its parent. onSizeChanged and onLayout keep viewData's
 * size and bounds in step with the real view, and every setLayoutParams variant posts its work and
 * ends with changeFinish.
 */
package com.briteto.roamtool.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.miretix.util.CMd;
import com.miretix.util.ScreenUtil;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.ui.widget.interfaces.OnDispatchTouchListener;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;

import java.util.ArrayList;
import java.util.List;

public class BaseRemovableButton extends AppCompatButton {

    /**
     * The same object is returned by getViewData, so callers see every later change made here, by
     * the dialog callbacks or by layout passes.
     */
    private ViewData viewData;   //控件参数


    //onDraw画笔（画删除图标）
    private Paint paintDel = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A square of side 2r built once per constructor; its width and height also set the delete hit
     * area in dispatchTouchEvent. With r = dip2px(8) at density 2.0, r is 16, so the bitmap is
     * 32x32 px.
     */
    private Bitmap bmpDel;


    /**
     * Display width and height in pixels, refreshed by setSmoothRect on every layout pass; they
     * stay 0 until the first layout. They bound the drag and give the right and bottom margins in
     * setLayoutParams2.
     */
    private int smoothRectHeight, smoothRectWidth;  //屏幕尺寸

    /**
     * May be null; each use checks for that. It gets delete before the view is removed and
     * changeFinish(viewData) after each posted layout update.
     */
    private OnDispatchTouchListener onDispatchTouchListener;

    /**
     * Controls both drawing the icon and the delete hit test, so the two always switch together.
     */
    private boolean isEnableDel;    //是否可以点击删除按钮
    private View.OnClickListener onClickListener;

    public BaseRemovableButton(Context context) {
        // Delegates to the two-argument constructor so that setup is shared.
        this(context, null);
    }

    public BaseRemovableButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setAllCaps(false);
        viewData = new ViewData();
        // Dragging starts off; enableRemovable(true) must be called to install the touch listener.
        enableRemovable(false);


        // Radius of 8 dp converted to pixels, stroke 5 px, red.
        bmpDel = drawDel(dip2px(8), 5, Color.RED);

    }

    public BaseRemovableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // This constructor repeats the setup instead of delegating, so any change to the setup
        // must be made in both places.
        super(context, attrs, defStyleAttr);
        setAllCaps(false);
        viewData = new ViewData();

        enableRemovable(false);


        bmpDel = drawDel(dip2px(8), 5, Color.RED);

    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
        this.onDispatchTouchListener = onDispatchTouchListener;
    }


    /**
     * 设置能否点击删除按钮
     */
    public void setEnableDelete(boolean isEnableDel) {
        this.isEnableDel = isEnableDel;
        // invalidate makes onDraw run again so the icon appears or disappears at once.
        invalidate();
    }


    /**
     * 设置控件参数
     */
    public void setCustomViewData(CustomLayoutBean.ViewData dataBean) {
        // Zoom, alpha, key code and sub type are always copied. The text fields are copied only when
        // CMd.isNull is false, so otherwise the earlier values stay.
        viewData.setZoomMultiple(dataBean.getZoomMultiple());
        viewData.setAlpha(dataBean.getAlpha());
        // Alpha is the only field also applied to the view itself right away; the others are only
        // stored.
        setAlpha(dataBean.getAlpha());
        if (!CMd.isNull(dataBean.getKeyboardName())) viewData.setKeyboardName(dataBean.getKeyboardName());
        if (!CMd.isNull(dataBean.getBtnText())) viewData.setBtnText(dataBean.getBtnText());
        if (!CMd.isNull(dataBean.getCombineKeys())) viewData.setCombineKeys(dataBean.getCombineKeys());

        // The list is rebuilt as new ViewData items, copying five fields from each entry; a null
        // or empty list leaves any earlier list in place.
        if (dataBean.getCircleWheelList() != null && dataBean.getCircleWheelList().size() > 0) {
            List<ViewData.CircleWheelListItem> cwList = new ArrayList<>();
            for (int i = 0; i < dataBean.getCircleWheelList().size(); i++) {
                CustomLayoutBean.ViewData.CircleWheelListItem beanItem = dataBean.getCircleWheelList().get(i);
                ViewData.CircleWheelListItem vdItem = new ViewData.CircleWheelListItem();
                vdItem.setType(beanItem.getType());
                vdItem.setBtnAction(beanItem.getBtnAction());
                vdItem.setKeyboardCode(beanItem.getKeyboardCode());
                vdItem.setKeyboardName(beanItem.getKeyboardName());
                vdItem.setSubType(beanItem.getSubType());
                cwList.add(vdItem);
            }
            viewData.setCircleWheelList(cwList);
        }

        if (!CMd.isNull(dataBean.getBtnName())) viewData.setBtnName(dataBean.getBtnName());
        viewData.setKeyboardCode(dataBean.getKeyboardCode());
        viewData.setSubType(dataBean.getSubType());


    }

    /**
     * 获取组件参数
     */
    public ViewData getViewData() {
        // Returns the live object, not a copy.
        return viewData;
    }


    /**
     * 设置能够自由移动
     */
    @SuppressLint("ClickableViewAccessibility")
    public void enableRemovable(boolean enable) {
        if (enable) {
            // Each call installs a new listener, so gesture state starts fresh; passing false
            // removes whatever touch listener was set.
            setOnTouchListener(new RemovableTouchListener());
        } else {
            setOnTouchListener(null);
        }
    }


    /**
     * Tells a drag from a tap within one gesture; the fields below are reset on each ACTION_DOWN.
     */
    class RemovableTouchListener implements OnTouchListener {
        private long downTime;
        /**
         * Raw screen coordinates, moved forward only after a move is applied, so each distance is
         * measured from the last applied position.
         */
        int lastX;
        int lastY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    long curTime = System.currentTimeMillis();
                    int distanceX = (int) event.getRawX() - lastX;
                    int distanceY = (int) event.getRawY() - lastY;
                    // Small motion in the first 300 ms is treated as jitter: at 200 ms a 3 px
                    // slide does nothing, and since lastX and lastY do not advance, the jitter
                    // adds up until it passes 5 px or the time runs out.
                    if (curTime - downTime < 300 && Math.abs(distanceX) < 5 && Math.abs(distanceY) < 5) {
                        // 触摸控件未进行移动
                    } else {
                        // New bounds are the current layout bounds shifted by the step since the
                        // last applied move.
                        int l = v.getLeft() + distanceX;
                        int b = v.getBottom() + distanceY;
                        int r = v.getRight() + distanceX;
                        int t = v.getTop() + distanceY;
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        if (t < 0) {
                            t = 0;
                            b = t + v.getHeight();
                        }
                        if (r > smoothRectWidth) {
                            r = smoothRectWidth;
                            l = r - v.getWidth();
                        }
                        if (b > smoothRectHeight) {
                            b = smoothRectHeight;
                            t = b - v.getHeight();
                        }
                        // layout() runs this view's onLayout, which stores the new bounds into
                        // viewData; ACTION_UP then reads them back to build matching layout
                        // params, so the position survives the parent's next layout pass.
                        v.layout(l, t, r, b);
                        // Once set, the release is never treated as a tap, even if the finger
                        // returns close to where it started.
                        moved = true;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is quick and never moved the view, so lastX and lastY are still the
                    // down point.
                    if (System.currentTimeMillis() - downTime < 300 && !moved
                            && Math.abs(event.getRawX() - lastX) < 5
                            && Math.abs(event.getRawY() - lastY) < 5) {


                        // The dialog is anchored to this view, and its callbacks only write into
                        // viewData.
                        SetViewZoomDialog dialog = SetViewZoomDialog.build(getContext());
                        dialog.show(v, new SetViewZoomDialog.OnZoomCallback() {
                            @Override
                            public void onZoomMultiple(int factor) {
                                //设置放大倍数
                                viewData.setZoomMultiple(factor);
                            }

                            @Override
                            public void onAlpha(float alpha) {
                                //设置透明度

                                viewData.setAlpha(alpha);
                            }



                            @Override
                            public void onName(String name) {
                                viewData.setBtnText(name);
                            }



                        });




                        // The current zoom, alpha and text are passed to the dialog after show is
                        // called.
                        dialog.setStepNum(viewData.getZoomMultiple());
                        dialog.setAlpha(viewData.getAlpha());
                        dialog.setName(viewData.getBtnText());

                        CMd.Syo("自定义按键===编辑===键值组合===" + viewData.getBtnName());

                        // A wheel list with more than one item puts the dialog in wheel mode with
                        // an empty setZuhe value; otherwise the wheel is cleared and btnName is
                        // passed when CMd.isNull is false for it.
                        if (viewData.getCircleWheelList() != null && viewData.getCircleWheelList().size() > 1) {
                            dialog.setWheel(viewData);
                            dialog.setZuhe("");
                        } else {
                            dialog.setWheel(null);
                            if (!CMd.isNull(viewData.getBtnName())) {
                                dialog.setZuhe(viewData.getBtnName() );
                            } else {
                                dialog.setZuhe("");
                            }

                        }


                        // The tap branch also re-applies the stored bounds, so the params are
                        // rewritten on every release.
                        setLayoutParams2(v.getWidth(), v.getHeight(), viewData.left, viewData.top, viewData.right, viewData.bottom);

                    } else {
                        // After a drag this turns the position set by layout() into layout params,
                        // using the size at release time.
                        setLayoutParams2(v.getWidth(), v.getHeight(), viewData.left, viewData.top, viewData.right, viewData.bottom);

                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the button's own touch handling,
            // such as pressed state and clicks, still runs.
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also runs after the setLayoutParams variants resize the view, keeping viewData's size
        // equal to the real size.
        viewData.setWidth(w);
        viewData.setHeight(h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // setSmoothRect casts the context to Activity, so this button must be created with an
        // Activity context.
        setSmoothRect();

        // These bounds are relative to the parent and are what RemovableTouchListener reads on
        // ACTION_UP.
        viewData.setViewData(l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                float x = ev.getX();
                float y = ev.getY();
                // The hit area is the same square onDraw paints: for a width of 200 and a 32 px
                // icon, a touch counts when x is above 168 and y is below 32.
                if (x > getWidth() - bmpDel.getWidth() && y < bmpDel.getHeight() && isEnableDel) {
                    // The listener is told only while the view is attached, and before removal, so
                    // it still sees the view in its parent.
                    if (onDispatchTouchListener != null && getParent() != null)
                        onDispatchTouchListener.delete(this);

                    if (getParent() != null && getParent() instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) getParent();
                        vg.removeView(this);
                    }


                    // Consuming the down event means this gesture reaches neither the drag
                    // listener nor the click handling.
                    return true;
                }
                break;
            default:
                break;
        }
        // All other events go through normal dispatch, which reaches the OnTouchListener when
        // removable mode is on.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isEnableDel)
            canvas.drawBitmap(bmpDel, getWidth() - bmpDel.getWidth(), 0, paintDel);
    }

    public void setOnBtnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * 主动调用设置宽高, 及左右位置
     *
     * @param l 左
     * @param t 上
     * @param r 右
     */
    public void setLayoutParams(int w, int h, int l, int t, int r, int b) {
        // The work runs later on the view's message queue, so values are applied after any pending
        // work. The existing params are changed in place and cast to the parent's type, so they
        // must already be of that type. Only left and top become margins; r and b are stored in
        // viewData.
        post(() -> {

            CMd.Syo("触发控件重新绘画大小==="+w+"  "+h+"  "+l+"   "+t+"  "+r+"   "+b);
            //初始化本组建的大小
            viewData.setWidth(w);
            viewData.setHeight(h);
            viewData.setViewData(l, t, r, b);
            if (getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
                lp.width = viewData.getWidth();
                lp.height = viewData.getHeight();
                lp.leftMargin = viewData.getLeft();
                lp.topMargin = viewData.getTop();
                setLayoutParams(lp);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
                lp.width = viewData.getWidth();
                lp.height = viewData.getHeight();
                lp.leftMargin = viewData.getLeft();
                lp.topMargin = viewData.getTop();
                setLayoutParams(lp);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                lp.width = viewData.getWidth();
                lp.height = viewData.getHeight();
                lp.leftMargin = viewData.getLeft();
                lp.topMargin = viewData.getTop();
                setLayoutParams(lp);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) getLayoutParams();
                // Pinned to the parent's start and top, so the margins measure from there.
                lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.width = viewData.getWidth();
                lp.height = viewData.getHeight();

                lp.leftMargin = viewData.getLeft();
                lp.topMargin = viewData.getTop();
                setLayoutParams(lp);
            } else {
                // For any other parent only width and height are set, and position is left to that
                // parent.
                ViewGroup.LayoutParams vp = getLayoutParams();
                vp.width = viewData.getWidth();
                vp.height = viewData.getHeight();
                setLayoutParams(vp);
            }

            // Callers are told after the params are set, inside the posted task, so the notice
            // always comes after this method has returned.
            if (onDispatchTouchListener != null) onDispatchTouchListener.changeFinish(viewData);
        });
    }


    /**
     * 提供另一种根据百分比设置宽高, 及左右位置
     *
     * @param wp 宽百分比
     * @param hp 高百分比
     * @param lp 左百分比
     * @param tp 上百分比
     */
    public void setLayoutParams(List<String> squareKeyNames, float fontSizeRate, float wp, float hp, float lp, float tp) {
        // Percentages are turned into pixels by ScreenUtil before anything is stored, so viewData
        // always holds pixel values.
        post(() -> {
            // 根据百分比计算控件宽高
            int w = (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), wp);
            int h = (int) ScreenUtil.getVerticalSizeByPercent(getContext(), hp);

            // 短文字或名单内的按键取正方形
            if (getText().length() <= 2 || squareKeyNames != null && squareKeyNames.contains(getText().toString())) {
                if (w > h) w = h;
                else h = w;
            }

            viewData.setWidth(w);
            viewData.setHeight(h);
            // Right and bottom are left and top plus the final size, after any squaring.
            viewData.setViewData((int) ScreenUtil.getHorizontalSizeByPercent(getContext(), lp),
                    (int) ScreenUtil.getVerticalSizeByPercent(getContext(), tp),
                    (int) ScreenUtil.getHorizontalSizeByPercent(getContext(), lp) + w,
                    (int) ScreenUtil.getVerticalSizeByPercent(getContext(), tp) + h);
            // The text size follows the height: a rate of 0.4 and a height of 90 give 36 px; a
            // rate of 0 keeps the current text size.
            if (fontSizeRate != 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeRate * viewData.getHeight());
            if (getParent() instanceof LinearLayout) {
                // The new params are named lp2 because lp is the left-percent parameter. Unlike
                // the int version, fresh params are built, so fields the old params held, such as
                // gravity, rules or other constraints, are not carried over.
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(w, h);
                lp2.width = viewData.getWidth();
                lp2.height = viewData.getHeight();
                lp2.leftMargin = viewData.getLeft();
                lp2.topMargin = viewData.getTop();
                setLayoutParams(lp2);
            } else if (getParent() instanceof FrameLayout) {

                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.width = viewData.getWidth();
                lp2.height = viewData.getHeight();
                lp2.leftMargin = viewData.getLeft();
                lp2.topMargin = viewData.getTop();
                setLayoutParams(lp2);

            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp2.width = viewData.getWidth();
                lp2.height = viewData.getHeight();
                lp2.leftMargin = viewData.getLeft();
                lp2.topMargin = viewData.getTop();
                setLayoutParams(lp2);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams lp2 = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp2.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                lp2.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lp2.width = viewData.getWidth();
                lp2.height = viewData.getHeight();

                lp2.leftMargin = viewData.getLeft();
                lp2.topMargin = viewData.getTop();
                setLayoutParams(lp2);
            } else {
                ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                lp2.width = viewData.getWidth();
                lp2.height = viewData.getHeight();
                setLayoutParams(lp2);
            }

            if (onDispatchTouchListener != null) onDispatchTouchListener.changeFinish(viewData);
        });
    }


    /**
     * Used on ACTION_UP; like the percent version it builds fresh params of exact size, but it
     * also sets right and bottom margins.
     */
    private void setLayoutParams2(int w, int h, int l, int t, int r, int b) {
        post(() -> {


            //初始化本组建的大小
            viewData.setWidth(w);
            viewData.setHeight(h);
            viewData.setViewData(l, t, r, b);
            if (getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
                lp.width = w;
                lp.height = h;
                lp.leftMargin = l;
                lp.topMargin = t;
                // Right and bottom margins are measured from the display edge: a display width of
                // 1080 and r of 880 give a right margin of 200.
                lp.rightMargin = smoothRectWidth - r;
                lp.bottomMargin = smoothRectHeight - b;
                setLayoutParams(lp);
            } else if (getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);

                lp.leftMargin = l;
                lp.topMargin = t;
                lp.rightMargin = smoothRectWidth - r;
                lp.bottomMargin = smoothRectHeight - b;
                setLayoutParams(lp);
            } else if (getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);

                lp.leftMargin = l;
                lp.topMargin = t;
                lp.rightMargin = smoothRectWidth - r;
                lp.bottomMargin = smoothRectHeight - b;
                setLayoutParams(lp);
            } else if (getParent() instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(w, h);
                lp.width = w;
                lp.height = h;
                lp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.leftMargin = l;
                lp.topMargin = t;
                lp.rightMargin = smoothRectWidth - r;
                lp.bottomMargin = smoothRectHeight - b;
                setLayoutParams(lp);
            } else {
                // For any other parent only the size is set.
                ViewGroup.LayoutParams vp = new ViewGroup.LayoutParams(w, h);
                setLayoutParams(vp);
            }
            // As in the public versions, the listener hears of the change only after the new
            // params are set.
            if (onDispatchTouchListener != null) onDispatchTouchListener.changeFinish(viewData);
        });
    }


    /**
     * 设置屏幕宽高
     */
    private void setSmoothRect() {
        //status bar height
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        int contentTop = ((Activity) getContext()).findViewById(Window.ID_ANDROID_CONTENT).getTop();
        //statusBarHeight是上面所求的状态栏的高度
        int titleBarHeight = contentTop - statusBarHeight;

        DisplayMetrics metric = getResources().getDisplayMetrics();
        // Only the display metrics set the drag bounds, in pixels.
        smoothRectWidth = metric.widthPixels;
        smoothRectHeight = metric.heightPixels;
    }

    /**
     * 画删除图标
     */
    private Bitmap drawDel(int r, float pStroke, int pColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(pStroke);
        // The bitmap is 2r on each side, so a radius of 16 gives 32x32 px.
        Bitmap bmp = Bitmap.createBitmap(2 * r, 2 * r, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // A stroke extends half its width on each side of the path, so a radius of r minus the
        // stroke keeps it inside the bitmap: with r 16 and stroke 5 the radius is 11 and the outer
        // edge is at 13.5.
        canvas.drawCircle(r, r, r - pStroke, paint);
        // A horizontal bar through the center, inset by twice the stroke: with r 16 and stroke 5
        // it runs from x 10 to x 22 at y 16.
        canvas.drawLine(2 * pStroke, r, 2 * r - 2 * pStroke, r, paint);
        return bmp;
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 8 dp at density 1.33 gives
        // 10.64, plus 0.5 is 11.14, so 11 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
