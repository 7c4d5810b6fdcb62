/*
 * Builds a two-state ColorStateList from colour strings for use as pressed or other state tints.
 */
package com.miretix.util;

import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * 状态颜色
 */
public class ShapeUtil {
    public static final int STATE_PRESSED = android.R.attr.state_pressed;

    /** state 状态下为 stateColor，其余为 normalColor（颜色如 "#db5335"） */
    public static ColorStateList createColorPress(int state, String stateColor, String normalColor) {
        // ColorStateList takes the first state set that matches, and the empty set matches
        // everything, so it must come last; Color.parseColor throws IllegalArgumentException on an
        // unparsable string.
        return new ColorStateList(new int[][]{{state}, {}},
                new int[]{Color.parseColor(stateColor), Color.parseColor(normalColor)});
    }
}
