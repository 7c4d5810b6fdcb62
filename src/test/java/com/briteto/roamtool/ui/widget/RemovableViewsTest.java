/*
 * Tests the draggable widgets used when editing a layout, on an 800x480dp mdpi screen where one dp
 * is one pixel. The drag helper sends down, move and up events with chosen event times, then idles
 * the main looper so posted layout and dialogs run before the test reads left/top, margins and
 * viewData. Expected positions are traced from the drag distance and clamped to the screen size
 * read in setUp. The file also covers the keyboard panels, the combo-key dialog's temporary
 * dimming, and pad-button drawing through a Canvas subclass that records each draw call.
 */
package com.briteto.roamtool.ui.widget;

import static com.briteto.roamtool.AppHarness.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.roamtool.R;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.dialog.AddHandleButtonDialog;
import com.briteto.roamtool.dialog.SetViewZoomDialog;
import com.briteto.roamtool.utils.CustomLayoutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑布局时的可拖动控件：拖动不出屏幕、抬起后位置成为外边距，轻点调缩放，点删除角标移除；方向键整块拦截触摸；
 * 还有编辑用的键盘面板、组合键对话框，和手柄按键的画法
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-mdpi")
public class RemovableViewsTest {
    /**
     * Rebuilt before every test, so drags and dialogs from one test never reach the next.
     */
    private Activity activity;
    private FrameLayout root;
    /**
     * Screen size in pixels, used as the clamping limits in the expected positions.
     */
    private int screenW, screenH;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.setContext(activity.getApplication()); // 布局项按屏幕算百分比
        // A FrameLayout root, so the widgets' margins are read as FrameLayout.LayoutParams.
        root = new FrameLayout(activity);
        activity.setContentView(root);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenW = dm.widthPixels;
        screenH = dm.heightPixels;
    }

    private static void idle() {
        // Runs main-looper work posted up to 100 ms ahead, enough for layout passes and dialog
        // display.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** 按下、移动、抬起；原始坐标即给出的坐标。slow 为 true 时超过 300ms（一定算拖动） */
    private static void drag(View v, float x0, float y0, float x1, float y1, boolean slow) {
        // Down is at time 0 and move and up are at t, so slow gives a 1000 ms gesture and fast
        // gives 100 ms, on either side of the 300 ms threshold.
        long t = slow ? 1000 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // With start equal to end there is no move event, so the gesture is a plain tap.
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
        // The asserts show that the third and fourth values become left 200 and top 150, for a
        // 100x100 view.
        v.setLayoutParams(100, 100, 200, 150, 300, 250);
        idle();
        assertEquals(200, v.getLeft());
        assertEquals(150, v.getTop());

        // 向左上拖出屏幕：停在左边缘；抬起后位置写进外边距和 viewData
        drag(v, 250, 200, -750, 100, true);
        // Trace: the drag moves by -1000,-100, so left becomes 200-1000 and is clamped to 0, and
        // top becomes 150-100 = 50.
        assertEquals(0, v.getLeft());
        assertEquals(50, v.getTop());
        assertEquals(0, ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin);
        assertEquals(50, ((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin);
        assertEquals(50, v.getViewData().getTop());

        // 向右下拖出屏幕：停在右下角
        drag(v, 50, 100, 5000, 5000, true);
        // Moving by +4950,+4900 clamps the 100x100 view to screenW-100 and screenH-100.
        assertEquals(screenW - 100, v.getViewData().getLeft());
        assertEquals(screenH - 100, v.getViewData().getTop());

        // 快速拖动、在最后移动处抬起：只挪位置，不弹缩放对话框
        drag(v, 50, 50, 20, 50, false);
        // A fast move of -30 still moves the view from screenW-100 to screenW-130, and no zoom
        // dialog appears, because the finger moved.
        assertEquals(screenW - 130, v.getViewData().getLeft());
        assertNull(ShadowDialog.getLatestDialog());

        // 轻点：缩放对话框，放大一步
        drag(v, 50, 50, 50, 50, false);
        // A quick tap with no movement opens the zoom dialog.
        SetViewZoomDialog dialog = (SetViewZoomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_zoom_in).performClick();
        idle();
        // One zoom-in step sets zoomMultiple to 1 and widens the 100-pixel view to 105.
        assertEquals(1, v.getViewData().getZoomMultiple());
        assertEquals(105, v.getWidth());
        dialog.dismiss();

        // 删除角标在右上角
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() - 2, 2, 0));
        // A down event near the top-right corner hits the delete badge and removes the view at
        // once, without an up event.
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
        // The asserts show that the first value is the width as a share of the screen (0.25 gives
        // screenW/4) and the third and fourth are left and top as shares (0.5 gives the screen
        // center).
        d.setLayoutParams(0.25f, 0.25f, 0.5f, 0.5f);
        d.enableRemovable(true);
        idle();
        assertEquals(screenW / 4, d.getWidth());
        assertEquals(screenW / 2, d.getLeft());

        // 按在子控件上也拖动整块，子控件收不到点击
        drag(d, 10, 10, 40, 30, true);
        // Trace: moving by +30,+20 gives left screenW/2+30 and top screenH/2+20; the child's click
        // listener never fires, because the parent takes the touch.
        assertFalse(clicked[0]);
        assertEquals(screenW / 2 + 30, d.getViewData().getLeft());
        assertEquals(screenH / 2 + 20, d.getTop());

        // 不可编辑时触摸交给方向键
        d.enableRemovable(false);
        // With editing off, a tap reaches the child's listener and the block stays where the last
        // drag left it.
        drag(d, 10, 10, 10, 10, false);
        assertTrue(clicked[0]);
        assertEquals(screenW / 2 + 30, d.getLeft());
    }

    /** 鼠标键（布局里的左键）快速拖动、在最后移动处抬起：只是挪了位置，不弹缩放对话框 */
    @Test
    public void mouseButtonQuickDragMovesWithoutZoomDialog() {
        // From the asserts, the 200 and 150 given here become the starting left and top; the
        // subtype value is taken as given.
        CustomLayoutBean.ViewData data = entry("com.matchhub.gamestore:id/iv_mouse_left", 100, 100, 200, 150, "iv_mouse_left", -1);
        data.setSubType(30);
        // The mouse button is expected to be added as the root's only child.
        assertTrue(CustomLayoutManager.addMouseBtn(data, activity, true, root));
        idle();
        View v = root.getChildAt(0);
        // A fast move of +30,+20 from 200,150 gives 230,170 and opens no dialog.
        drag(v, 50, 50, 80, 70, false);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(230, v.getLeft());
        assertEquals(170, v.getTop());
    }

    /** 键盘、轮盘编辑面板里有没有 id 的空白键：照样装好，空白键只当点击 */
    @Test
    public void keyboardPanelsSetUpWithABlankKey() {
        // Each panel gets an extra View with no id, then is attached and idled; setup must still
        // tag btn_keyboard_a with an Integer under its own id.
        for (ViewGroup panel : new ViewGroup[]{new VirtualKeyboardView(activity), new VirtualWheelView(activity)}) {
            panel.addView(new View(activity));
            root.addView(panel);
            idle();
            assertTrue(panel.findViewById(R.id.btn_keyboard_a).getTag(R.id.btn_keyboard_a) instanceof Integer);
        }
    }

    /** 组合键对话框打开时按键变淡（0.3），关掉后回到它原来的透明度 */
    @Test
    public void addHandleDialogDimsTheViewOnlyWhileOpen() {
        View key = new View(activity);
        key.setAlpha(0.5f);
        AddHandleButtonDialog dialog = AddHandleButtonDialog.build(activity);
        // show takes the key view to dim; it must read 0.3 while the dialog is open.
        dialog.show(key);
        assertEquals(0.3f, key.getAlpha(), 0f);
        dialog.dismiss();
        idle();
        // After dismiss and idle, the alpha goes back to the 0.5 set before show, not to full
        // opacity.
        assertEquals(0.5f, key.getAlpha(), 0f);
    }

    /** 手柄按键（正、斜）先画底图再画字；键名按控件宽度取字号，不超出按键（量字宽要真的字体） */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padButtonsDrawTheirLabelsOverTheBackground() {
        // Both buttons are built with the factory methods used by the layout code; the key codes
        // and subtype are passed as given.
        CustomLayoutBean.ViewData key = entry("", 100, 100, 0, 0, "Backspace", 8);
        CustomLayoutManager.addKeyMouseTextBtn(key, activity, false, root, new ArrayList<>(), false);
        CustomLayoutBean.ViewData incline = entry("", 150, 100, 200, 0, "LB", 256);
        incline.setSubType(10);
        incline.setBtnText("跳");
        CustomLayoutManager.addHandleCustomBGBtn(incline, activity, false, root, new ArrayList<>());
        idle();
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            List<String> drawn = new ArrayList<>();
            // Draws into a Bitmap the size of the view through a Canvas that records bitmap draws
            // as "background" and records each text, checking that the text's measured width fits
            // in the view.
            v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                    drawn.add("background");
                }

                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    drawn.add(text);
                    assertTrue(text + " " + paint.measureText(text), paint.measureText(text) <= v.getWidth());
                }
            });
            // The background must be drawn first and at least one label after it; the failure
            // message names the view class and the draw list.
            assertEquals(v.getClass().getSimpleName() + " " + drawn, "background", drawn.get(0));
            assertTrue(drawn.toString(), drawn.size() > 1);
        }
    }
}
