/*
 * FrameLayout subclass with only the XML-inflation constructor, so it can be created from layout
 * files but not from a Context alone.
 */
package com.briteto.roamtool.rt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 云游戏画面的容器（布局 cloud_activity_game 的 video_renderer_layout），
 * 装着两种渲染视图（SurfaceView / JySurfaceView），CloudGameActivity 只用到它的布局位置。
 */
public class GameFrameLayOut extends FrameLayout {

    public GameFrameLayOut(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
