/*
 * Button with a fixed background built in code: a state list of two radial gradient shapes that
 * differ only in stroke color, the first shown while pressed. Both constructors pass attrs only to
 * the superclass and run the same init, so no custom attributes are read.
 */
package com.briteto.roamtool.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.DrawableRes;

import com.miretix.util.ShapeUtil;

public class TBBtnView2 extends BaseRemovableButton {

    private @DrawableRes
    int selectedResourceId;

    private @DrawableRes
    int unselectedResourceId;

    public TBBtnView2(Context context) {
        super(context);
        init();
    }

    public TBBtnView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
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


    private StateListDrawable getBackgroundPressed() {

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setGradientCenter(0.5f, 0.5f);

        int[] colors = {Color.parseColor("#66000000"), Color.parseColor("#55000000"), Color.parseColor("#44000000")};
        gradientDrawable.setColors(colors);

        gradientDrawable.setGradientRadius(1f);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // GradientDrawable caps this radius at half the shorter side, which gives fully round
        // ends.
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


        // The pressed entry goes first because the empty set added after it matches any state, and
        // the first match wins.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawable);
        // 设置默认状态下的背景
        stateDrawable.addState(new int[]{}, gradientDrawable2);
        return stateDrawable;
    }


    /**
     * Rounds dp times density to whole pixels: at density 1.5, 1 dp gives 1.5 + 0.5 = 2 px.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
