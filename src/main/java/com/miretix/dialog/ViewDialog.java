/*
 * The window and its LayoutParams are captured once in the constructor. The sizing methods change
 * those attributes and apply them with setAttributes, and every setter returns this so calls can
 * be chained. isInit turns true on the first show and is never reset.
 */
package com.miretix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以一个 View 为内容的对话框基类。子类可直接改 window 和 attributes；
 * 尺寸按屏幕像素计算：setFit 左右各留边距、高度随内容，setFixedBothSideSpace 左右、上下各留边距。
 */
public class ViewDialog extends Dialog {

    protected Window window;
    protected WindowManager.LayoutParams attributes;
    private boolean isInit;

    public ViewDialog(Context context, View view) {
        super(context);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        window = getWindow();
        // The same LayoutParams object is kept; changes to it take effect only through
        // window.setAttributes.
        attributes = window.getAttributes();
    }

    /**
     * 是否已显示过（第一次 show 之后为 true）
     */
    public boolean isInit() {
        return isInit;
    }

    @Override
    public void show() {
        super.show();
        // isInit stays true after dismiss.
        isInit = true;
    }

    public ViewDialog setBgTransparent() {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    public ViewDialog setGravity(int gravity) {
        window.setGravity(gravity);
        return this;
    }

    /**
     * 宽为屏幕宽减去左右各 horizontalSpace 像素，高随内容
     */
    public ViewDialog setFit(int horizontalSpace) {
        // On a 1080-pixel-wide screen with a margin of 40, the width is 1080 - 80 = 1000. The
        // margin has to stay below half the screen width; 540 gives 0.
        attributes.width = screen().widthPixels - 2 * horizontalSpace;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        return this;
    }

    /**
     * 四周各留 space 像素，0 为全屏
     */
    public ViewDialog setFixed(int space) {
        return setFixedBothSideSpace(space, space);
    }

    /**
     * 左右各留 horizontalSpace 像素，上下各留 verticalSpace 像素
     */
    public ViewDialog setFixedBothSideSpace(int horizontalSpace, int verticalSpace) {
        DisplayMetrics dm = screen();
        attributes.width = dm.widthPixels - 2 * horizontalSpace;
        // The height is computed in the same way: 2340 pixels with a margin of 100 gives 2140.
        attributes.height = dm.heightPixels - 2 * verticalSpace;
        window.setAttributes(attributes);
        return this;
    }

    private DisplayMetrics screen() {
        return getContext().getResources().getDisplayMetrics();
    }

    public static int dip2px(Context context, float dpValue) {
        // This is the same half-up rounding as UIUtils.dp2px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
