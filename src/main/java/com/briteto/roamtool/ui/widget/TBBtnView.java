/*
 * Button whose background is a two-state drawable that shows the first drawable while pressed and
 * the second otherwise. When XML attributes are given, the two drawables come from the TBBtnView
 * styleable; otherwise the background is built in code from two radial gradient shapes. Both init
 * paths clear minimum sizes, center the text and set 15 sp text, but only the no-attribute path
 * sets the pressed text color.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.miretix.util.ShapeUtil;
import com.briteto.roamtool.R;

/**
 * 自定义Button
 */
public class TBBtnView extends BaseRemovableButton {

    /**
     * Filled only from attributes in init(attrs); createBackground places them in the pressed and
     * default states.
     */
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public TBBtnView(Context context) {
        super(context);
        init();
    }

    public TBBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TBBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    /**
     * The drawables must be read before createBackground runs, because it uses these fields; an
     * absent attribute (id -1) leaves its field null.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TBBtnView);
        int selectedResourceId = typedArray.getResourceId(0, -1);
        if (selectedResourceId != -1) {
            selectedDrawable = ContextCompat.getDrawable(getContext(), selectedResourceId);
        }

        int unselectedResourceId = typedArray.getResourceId(1, -1);
        if (unselectedResourceId != -1) {
            unselectedDrawable = ContextCompat.getDrawable(getContext(), unselectedResourceId);
        }

        typedArray.recycle();
        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setBackground(createBackground());

    }

    private void init() {

        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(ShapeUtil.createColorPress(ShapeUtil.STATE_PRESSED, "#db5335", "#ffffff"));

        setBackground(getBackgroundPressed());
    }

    /**
     * 用属性中的图片创建按下/默认两种状态的背景
     */
    private StateListDrawable createBackground() {

        // addState order matters. The first matching entry wins and the empty set matches every
        // state, so the pressed entry has to be added first or it would never show.
        StateListDrawable stateDrawable = new StateListDrawable();

        // 设置按下状态下的背景
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);

        // 设置默认状态下的背景
        stateDrawable.addState(new int[]{}, unselectedDrawable);


        return stateDrawable;
    }


    private StateListDrawable getBackgroundPressed() {

        // The two shapes differ only in stroke color; this one, stroked with #ffffff, is the one
        // shown while pressed.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientCenter(0.5f, 0.5f);

        int[] colors = {Color.parseColor("#66000000"), Color.parseColor("#55000000"), Color.parseColor("#44000000")};
        gradientDrawable.setColors(colors);

        gradientDrawable.setGradientRadius(1f);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // GradientDrawable caps the corner radius at half the shorter side, so 360 dp gives round
        // ends on any button whose shorter side is under 720 dp.
        gradientDrawable.setCornerRadius(dip2px(360f));
        gradientDrawable.setStroke(dip2px(1f), Color.parseColor("#ffffff"));

        //没选中的
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setGradientCenter(0.5f, 0.5f);

        int[] colors2 = {Color.parseColor("#66000000"), Color.parseColor("#55000000"), Color.parseColor("#44000000")};
        gradientDrawable2.setColors(colors2);

        gradientDrawable2.setGradientRadius(1f);
        gradientDrawable2.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable2.setCornerRadius(dip2px(360f));
        gradientDrawable2.setStroke(dip2px(1f), Color.parseColor("#66ffffff"));


        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        // 设置默认状态下的背景
        stateDrawable.addState(new int[]{}, gradientDrawable2);
        return stateDrawable;
    }


    /**
     * Rounds dp times density to whole pixels: at density 2, the 1 dp stroke becomes 2 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
