package com.briteto.roamtool.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.briteto.roamtool.R;
import com.briteto.roamtool.dialog.SetViewZoomDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** 编辑布局时的可拖动控件：拖动不出屏幕、抬起后位置成为外边距，轻点调缩放，点删除角标移除；方向键整块拦截触摸 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-mdpi")
public class RemovableViewsTest {
    private Activity activity;
    private FrameLayout root;
    private int screenW, screenH;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** 按下、移动、抬起；原始坐标即给出的坐标。slow 为 true 时超过 300ms（一定算拖动） */
    private static void drag(View v, float x0, float y0, float x1, float y1, boolean slow) {
        long t = slow ? 1000 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        if (x1 != x0 || y1 != y0) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    @Test
    public void imageViewDragsInsideScreenZoomsOnTapAndDeletes() {
        BaseRemovableImageView v = new BaseRemovableImageView(activity);
        root.addView(v, new FrameLayout.LayoutParams(100, 100));
        v.enableRemovable(true);
        v.setEnableDelete(true);
        v.setLayoutParams(100, 100, 200, 150, 300, 250);
        idle();
        assertEquals(200, v.getLeft());
        assertEquals(150, v.getTop());

        // 向左上拖出屏幕：停在左边缘；抬起后位置写进外边距和 viewData
        drag(v, 250, 200, -750, 100, true);
        assertEquals(0, v.getLeft());
        assertEquals(50, v.getTop());
        assertEquals(0, ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin);
        assertEquals(50, ((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin);
        assertEquals(50, v.getViewData().getTop());

        // 向右下拖出屏幕：停在右下角
        drag(v, 50, 100, 5000, 5000, true);
        assertEquals(screenW - 100, v.getViewData().getLeft());
        assertEquals(screenH - 100, v.getViewData().getTop());

        // 轻点：缩放对话框，放大一步
        drag(v, 50, 50, 50, 50, false);
        SetViewZoomDialog dialog = (SetViewZoomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_zoom_in).performClick();
        idle();
        assertEquals(1, v.getViewData().getZoomMultiple());
        assertEquals(105, v.getWidth());
        dialog.dismiss();

        // 删除角标在右上角
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 2, 2, 0));
        assertNull(v.getParent());
    }

    @Test
    public void directionViewDragsAsOneWhileEditable() {
        BaseRemovableDirectionView d = new BaseRemovableDirectionView(activity);
        ImageView child = new ImageView(activity);
        boolean[] clicked = new boolean[1];
        child.setOnClickListener(c -> clicked[0] = true);
        d.addView(child, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        root.addView(d, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        d.setLayoutParams(0.25f, 0.25f, 0.5f, 0.5f);
        d.enableRemovable(true);
        idle();
        assertEquals(screenW / 4, d.getWidth());
        assertEquals(screenW / 2, d.getLeft());

        // 按在子控件上也拖动整块，子控件收不到点击
        drag(d, 10, 10, 40, 30, true);
        assertFalse(clicked[0]);
        assertEquals(screenW / 2 + 30, d.getViewData().getLeft());
        assertEquals(screenH / 2 + 20, d.getTop());

        // 不可编辑时触摸交给方向键
        d.enableRemovable(false);
        drag(d, 10, 10, 10, 10, false);
        assertTrue(clicked[0]);
        assertEquals(screenW / 2 + 30, d.getLeft());
    }
}
