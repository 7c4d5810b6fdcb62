/*
 * Starts ObjectAnimator property animations on a view, mapping the axis number to a view property
 * name; duration is in milliseconds.
 */
package com.miretix.util;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 属性动画。axis：1=X 轴，2=Y 轴，3=Z 轴
 */
public class AnimationUtil {

    /** 沿 axis 平移，values 为依次经过的位置（px） */
    public static void translation(View view, int axis, long duration, float[] values) {
        // Any axis other than 1 or 2 falls through to translationZ here, and to the in-plane
        // rotation property in rotation.
        String property = axis == 1 ? "translationX" : axis == 2 ? "translationY" : "translationZ";
        ObjectAnimator.ofFloat(view, property, values).setDuration(duration).start();
    }

    /** 绕 axis 从 from 度转到 to 度（3 为平面内旋转） */
    public static void rotation(View view, int axis, long duration, float from, float to) {
        String property = axis == 1 ? "rotationX" : axis == 2 ? "rotationY" : "rotation";
        ObjectAnimator.ofFloat(view, property, from, to).setDuration(duration).start();
    }
}
