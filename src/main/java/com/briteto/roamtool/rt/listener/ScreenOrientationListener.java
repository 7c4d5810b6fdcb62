/*
 * Turns raw orientation-sensor angles into quarter-turn values and forwards only changes,
 * remembering the last value in lastOrientation. The listener may be set or replaced at any time;
 * while it is null, changes are still tracked but not delivered.
 */
package com.briteto.roamtool.rt.listener;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * 手机方向监听：把传感器角度归到 0、90、180、270 之一（各取 ±45° 范围）再回调，
 * 平放或角度不明时回调 -1。只在归整后的方向变化时回调。enable/disable 开关传感器。
 */
public class ScreenOrientationListener extends OrientationEventListener {

    private OnOrientationChangedListener onOrientationChangedListener;
    /**
     * -2 is never produced by the mapping, so the very first reading, even -1, always reaches the
     * listener.
     */
    private int lastOrientation = -2;

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    public void setOnOrientationChangedListener(OnOrientationChangedListener listener) {
        onOrientationChangedListener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // 例：44 -> 0，46 -> 90，316 -> 0
        int degrees = orientation == ORIENTATION_UNKNOWN ? -1 : (orientation + 45) / 90 % 4 * 90;
        if (degrees == lastOrientation) {
            return;
        }
        lastOrientation = degrees;
        if (onOrientationChangedListener != null) {
            onOrientationChangedListener.onOrientationChanged(degrees);
        }
    }

    public interface OnOrientationChangedListener {
        void onOrientationChanged(int degrees);
    }
}
