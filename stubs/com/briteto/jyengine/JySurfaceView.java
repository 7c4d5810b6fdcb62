// Stand-in for the streaming engine's render view (com.briteto.jyengine.JySurfaceView, part of the
// cloud-game engine that is not in the tree). It draws nothing; its calls are logged.
package com.briteto.jyengine;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

/** 视频渲染视图（布局 cloud_activity_game 中的 video_render）。 */
public class JySurfaceView extends SurfaceView {

    /** How the video fills the view. */
    public enum ScaleType {
        ASPECT_FULL_SCREEN
    }

    public JySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void jySetScaleType(ScaleType scaleType) {
        Log.i(WhaleCloud.TAG, "jySetScaleType " + scaleType);
    }

    public void release() {
        Log.i(WhaleCloud.TAG, "release JySurfaceView");
    }
}
