/*
 * Drives the cloud game screen's on-screen controls and physical input under Robolectric, and
 * checks what reaches the engine by reading the engine's log lines. Every test starts from
 * startGame, which logs in, launches CloudGameActivity and waits for loading to finish. Layouts
 * and options are then changed through setting, which opens the settings dialog once and calls its
 * JavaScript interface. Touches come from tap, pull and swipe, and the log is cleared before each
 * action, so padButtons, sticks, keys and engine see only that action's messages. Rumble on a
 * physical controller is recorded by the PadVibrator shadow.
 */
package com.briteto.roamtool.rt;

import static com.briteto.roamtool.AppHarness.entry;
import static com.briteto.roamtool.AppHarness.wheelItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briteto.jyengine.JyFeedBackEvent;
import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.SettingPageJavaScriptMethod;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.widget.BaseRemovableButton;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.ui.widget.BaseRemovableRockerView;
import com.briteto.roamtool.ui.widget.TBWheelView;
import com.briteto.roamtool.ui.widget.VirtualDirectionView;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;
import com.miretix.chrome.ChromeWebView;
import com.miretix.util.HolderUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** 任务 6：云游戏里的虚拟手柄、键鼠按键、摇杆、轮盘、虚拟键盘，实体按键、手柄、鼠标与震动，经引擎替身的日志核对 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = ControlsTest.PadVibrator.class)
public class ControlsTest {
    @Rule
    public final AppHarness app = new AppHarness();
    /**
     * Set once per test by startGame; tests also call its gameListener directly to inject feedback
     * events.
     */
    private CloudGameActivity game;
    /**
     * Root that every finder walks with HolderUtil.getRootLayoutView, so controls added by a new
     * layout are found there.
     */
    private ViewGroup buttons;
    /**
     * The settings WebView, null until the first setting call opens the dialog; later calls reuse
     * it.
     */
    private ChromeWebView page;

    @Before
    public void startGame() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 3600);
        app.afterLogin();
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        game = app.followWhenStarted(main, CloudGameActivity.class);
        // Controls are read or touched only after the loading view is GONE, so every test starts
        // from a loaded game screen.
        AppHarness.waitFor("loading done", () -> game.findViewById(R.id.loading).getVisibility() == View.GONE);
        buttons = game.findViewById(R.id.fly_layout_container);
    }

    /** 默认手柄布局（opmode 为 gamepad）：按下、松开每个键各发一次整个手柄状态，键位用该键的掩码，扳机用 lt/rt */
    @Test
    public void defaultPadButtonsSendTheirMasks() {
        // Gamepad opmode makes the default pad layout the one shown, so each button below must be
        // VISIBLE.
        setting("opmode", "{\"opmode\":\"gamepad\"}");
        String[][] expected = {
                {"A", "0x1000 lt=0 rt=0"}, {"B", "0x2000 lt=0 rt=0"}, {"X", "0x4000 lt=0 rt=0"}, {"Y", "0x8000 lt=0 rt=0"},
                {"LB", "0x0100 lt=0 rt=0"}, {"RB", "0x0200 lt=0 rt=0"}, {"LT", "0x0000 lt=255 rt=0"}, {"RT", "0x0000 lt=0 rt=255"},
                {"START", "0x0010 lt=0 rt=0"}, {"BACK", "0x0020 lt=0 rt=0"}, {"LS", "0x0040 lt=0 rt=0"}, {"RS", "0x0080 lt=0 rt=0"}};
        for (String[] button : expected) {
            View v = padButton(button[0]);
            assertEquals(button[0], View.VISIBLE, v.getVisibility());
            // Clearing per button makes padButtons return exactly the two states of this one tap.
            ShadowLog.clear();
            tap(v);
            // Every tap sends the pressed state, then the all-zero state; for LT the pressed state
            // is "0x0000 lt=255 rt=0", with the trigger in lt and not in the mask.
            assertEquals(button[0], Arrays.asList(button[1], "0x0000 lt=0 rt=0"), padButtons());
        }
    }

    /** 页面选用的手柄布局里有一项没有键名（null，如方向键）：照样载入这套布局，不换成默认布局 */
    @Test
    public void padLayoutWithAnEntryWithoutKeyNameLoads() throws Exception {
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.getViewDataList().add(entry("", 80, 80, 600, 200, "A", 0x1000));
        CustomLayoutBean.ViewData dpad = entry("com.matchhub.gamestore:id/vdv_dpad", 200, 200, 60, 240, "", 0);
        dpad.setWidthPercent(0.25f);
        dpad.setHeightPercent(0.4f);
        dpad.setLeftPercent(0.08f);
        dpad.setTopPercent(0.5f);
        program.getViewDataList().add(dpad);
        JSONObject content = new JSONObject(program.toJson());
        // The bean writes the dpad's name as ""; the name is replaced with JSON null after
        // serialising, because null is the case under test.
        content.getJSONArray("viewDataList").getJSONObject(1).put("keyboardName", JSONObject.NULL);
        // The layout config carries the id, the opmode flag (true for a pad layout) and the
        // program JSON under the key coutent, as in every layout call here.
        setting("layout", new JSONObject().put("layoutId", 9).put("opmode", true).put("coutent", content.toString()).toString());
        List<String> names = new ArrayList<>();
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            if (v instanceof BaseRemovableButton) {
                names.add(((BaseRemovableButton) v).getViewData().getKeyboardName());
            }
        }
        // Only BaseRemovableButtons are collected, and the dpad is not one, so a list holding just
        // "A" shows the custom layout was loaded rather than the default pad.
        assertEquals(Arrays.asList("A"), names);
        ShadowLog.clear();
        tap(find(VirtualDirectionView.class).findViewById(VirtualDirectionView.ID_IV_DPAD_UP));
        // The dpad from the null-named entry still works: up sends 0x0001, then release.
        assertEquals(Arrays.asList("0x0001 lt=0 rt=0", "0x0000 lt=0 rt=0"), padButtons());
    }

    /** 方向键：四个方向各一位，斜向为两位之和；同时按住的键一起发 */
    @Test
    public void dpadSendsDirectionsAndDiagonals() {
        VirtualDirectionView dpad = find(VirtualDirectionView.class);
        int[] ids = {VirtualDirectionView.ID_IV_DPAD_UP, VirtualDirectionView.ID_IV_DPAD_DOWN, VirtualDirectionView.ID_IV_DPAD_LEFT,
                VirtualDirectionView.ID_IV_DPAD_RIGHT, VirtualDirectionView.ID_IV_DPAD_UP_LEFT, VirtualDirectionView.ID_IV_DPAD_UP_RIGHT,
                VirtualDirectionView.ID_IV_DPAD_DOWN_LEFT, VirtualDirectionView.ID_IV_DPAD_DOWN_RIGHT};
        List<String> pressed = new ArrayList<>();
        for (int id : ids) {
            ShadowLog.clear();
            tap(dpad.findViewById(id));
            // substring(0, 6) keeps only the "0x...." mask of the pressed state; the lt/rt part is
            // dropped.
            pressed.add(padButtons().get(0).substring(0, 6));
            assertEquals("0x0000 lt=0 rt=0", padButtons().get(1));
        }
        // Diagonals are the OR of their two directions, e.g. up-left 0x0001|0x0004 = 0x0005 and
        // down-right 0x0002|0x0008 = 0x000a.
        assertEquals(Arrays.asList("0x0001", "0x0002", "0x0004", "0x0008", "0x0005", "0x0009", "0x0006", "0x000a"), pressed);

        // 按住 A 再按右上：A 的位仍在
        View a = padButton("A");
        ShadowLog.clear();
        // A is held across the dpad tap, so the sequence is 0x1000, then 0x1000|0x0009 = 0x1009,
        // then 0x1000 when the dpad lifts, then 0x0000 when A lifts.
        a.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, 10, 10));
        tap(dpad.findViewById(VirtualDirectionView.ID_IV_DPAD_UP_RIGHT));
        a.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(Arrays.asList("0x1000 lt=0 rt=0", "0x1009 lt=0 rt=0", "0x1000 lt=0 rt=0", "0x0000 lt=0 rt=0"), padButtons());
    }

    /** 左摇杆发出它的位置；右摇杆按灵敏度放大（超过一半时）；关掉右摇杆后滑屏当右摇杆，开着时滑屏不发 */
    @Test
    public void sticksSendPositionsAndSwipeMovesTheRightStick() {
        setting("right_joystick_delicacy", "{\"right_joystick_delicacy\":50}");
        View left = game.findViewById(R.id.rrv_left);
        View right = game.findViewById(R.id.rrv_right);
        ShadowLog.clear();
        // Each pull yields three states, zero at the centre press, the moved position and zero on
        // release, so four pulls give the twelve lines below.
        pull(left, 1, 0);
        pull(left, 0, 0.25f);
        pull(right, 1, 0);
        pull(right, -0.25f, 0);
        // At delicacy 50 a full right pull goes out as 0.75 while -0.25 goes out unchanged; the
        // left stick sends its position as pulled.
        assertEquals(Arrays.asList(
                "left=(0.0,0.0) right=(0.0,0.0)", "left=(1.0,0.0) right=(0.0,0.0)", "left=(0.0,0.0) right=(0.0,0.0)",
                "left=(0.0,0.0) right=(0.0,0.0)", "left=(0.0,0.25) right=(0.0,0.0)", "left=(0.0,0.0) right=(0.0,0.0)",
                "left=(0.0,0.0) right=(0.0,0.0)", "left=(0.0,0.0) right=(0.75,0.0)", "left=(0.0,0.0) right=(0.0,0.0)",
                "left=(0.0,0.0) right=(0.0,0.0)", "left=(0.0,0.0) right=(-0.25,0.0)", "left=(0.0,0.0) right=(0.0,0.0)"), sticks());

        setting("right_joystick_delicacy", "{\"right_joystick_delicacy\":100}");
        ShadowLog.clear();
        pull(right, 1, 0);
        // Index 1 is the moved state; indexes 0 and 2 are the zero states around it. At delicacy
        // 100 a full pull stays 1.0.
        assertEquals("left=(0.0,0.0) right=(1.0,0.0)", sticks().get(1));

        // 开着右摇杆：滑屏不发
        View panel = game.findViewById(R.id.fly_touch_panel);
        ShadowLog.clear();
        swipe(panel, 100, 0);
        // While the right stick is shown, a panel swipe sends no gamepad state at all.
        assertEquals(new ArrayList<>(), sticks());

        setting("right_joystick", "{\"right_joystick\":\"none\"}");
        // Delicacy is put back to 50 so the swipe values below are scaled as in the first block.
        setting("right_joystick_delicacy", "{\"right_joystick_delicacy\":50}");
        assertEquals(View.INVISIBLE, right.getVisibility());
        ShadowLog.clear();
        // A swipe sends two states, moved and zero on release, with none at the press. A tenth of
        // the panel width gives right x 0.75, and the second swipe gives (-0.75, 0.7).
        swipe(panel, panel.getWidth() / 10f, 0);
        swipe(panel, -panel.getWidth() / 10f, panel.getHeight() / 10f);
        assertEquals(Arrays.asList("left=(0.0,0.0) right=(0.75,0.0)", "left=(0.0,0.0) right=(0.0,0.0)",
                "left=(0.0,0.0) right=(-0.75,0.7)", "left=(0.0,0.0) right=(0.0,0.0)"), sticks());
    }

    /**
     * 键鼠布局（设置页选用）：文字键、组合键（按序展开）发按住的键表；字母、方向摇杆发它的键；轮盘发所在扇区的键；
     * 鼠标键、触摸面板在相对、绝对模式下发鼠标状态，模式按钮切换；虚拟键盘发所按的键
     */
    @Test
    public void keyMouseLayoutSendsKeysAndMouse() throws Exception {
        setting("layout", new JSONObject().put("layoutId", 7).put("opmode", false).put("coutent", keyMouseProgram().toJson()).toString());
        // Loading a layout whose opmode is false switches the stored opmode to "mouse" and shows
        // the mouse-mode button.
        assertEquals("mouse", CacheManager.getConfig("opmode"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.fb_mouse_mode).getVisibility());

        ShadowLog.clear();
        tap(keyButton("W"));
        // W's entry carries code 87, so the tap sends one list with 87 down and one with 87 up.
        assertEquals(Arrays.asList("[87 down]", "[87 up]"), keys(2));

        ShadowLog.clear();
        tap(keyButton("复制")); // ctrl,c
        // A combo expands in order, and each list puts the key that just changed first, followed
        // by keys still held: ctrl down, c added, ctrl released while c is held, then c up.
        assertEquals(Arrays.asList("[17 down]", "[67 down, 17 down]", "[17 up, 67 down]", "[67 up]"), keys(4));
        ShadowLog.clear();
        tap(keyButton("资源管理器")); // Win+E
        // The resource-manager button follows the same four-step pattern with 91 and 69, releasing
        // its first key first.
        assertEquals(Arrays.asList("[91 down]", "[69 down, 91 down]", "[91 up, 69 down]", "[69 up]"), keys(4));

        ShadowLog.clear();
        // rocker(-2) is the letter stick and rocker(-3) the direction stick, found by the code tag
        // their entries set. With y negative meaning up, (√0.5, -√0.5) is 45° up-right and sends d
        // then w.
        pull(rocker(-2), 1, 0);
        pull(rocker(-2), (float) Math.sqrt(0.5), (float) -Math.sqrt(0.5));
        pull(rocker(-3), (float) -Math.sqrt(0.5), (float) -Math.sqrt(0.5));
        assertEquals(Arrays.asList("[68 down]", "[68 up]", // d
                "[68 down]", "[87 down, 68 down]", "[68 up, 87 down]", "[87 up]", // d,w
                "[37 down]", "[38 down, 37 down]", "[37 up, 38 down]", "[38 up]"), keys(10)); // left,up

        // 轮盘：按住中心（按下它的键），拉到左上即第二扇区（S）；松开后的画面帧发该扇区的键，再一帧松开
        TBWheelView wheel = find(TBWheelView.class);
        // c is the wheel's centre and r a third of its width, so the moved point stays inside the
        // wheel.
        float c = wheel.getWidth() / 2f, r = wheel.getWidth() / 3f;
        ShadowLog.clear();
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, c, c));
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, c - r, c - r / 2));
        frame(wheel);
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, c - r, c - r / 2));
        // These four lists come from the centre's combine keys 65,83, pressed and released as a
        // combo when the finger goes down and up at the centre.
        assertEquals(Arrays.asList("[65 down]", "[83 down, 65 down]", "[65 up, 83 down]", "[83 up]"), keys(4));
        ShadowLog.clear();
        frame(wheel);
        frame(wheel);
        // The sector key 83 goes out only in the frames drawn after release: the first frame
        // presses it and the next releases it, each preceded by an empty list.
        assertEquals(Arrays.asList("[]", "[83 down]", "[]", "[83 up]"), keys(4));

        // 鼠标：相对模式下按键发按下、松开，面板滑动发位移；模式按钮切到绝对模式后，点面板即在该处按下左键
        ShadowLog.clear();
        tap(mouseButton("iv_mouse_left"));
        tap(mouseButton("iv_mouse_right"));
        View panel = game.findViewById(R.id.fly_touch_panel);
        swipe(panel, 30, -20);
        // Two taps give four mouse states and the swipe adds one move, hence five; buttonsOf
        // compares only the button fields.
        List<String> mouse = engine("sendMouse ");
        assertEquals(5, mouse.size());
        assertEquals(Arrays.asList("left=true right=false", "left=false right=false", "left=false right=true", "left=false right=false"),
                Arrays.asList(buttonsOf(mouse.get(0)), buttonsOf(mouse.get(1)), buttonsOf(mouse.get(2)), buttonsOf(mouse.get(3))));
        // Relative mode sends the swipe as a raw delta of 30, -20 with no button held.
        assertTrue(mouse.get(4), mouse.get(4).contains(" dx=30 dy=-20 left=false right=false"));
        game.findViewById(R.id.fb_mouse_mode).performClick();
        ShadowLog.clear();
        // In absolute mode a tap at a quarter of the panel's width and height is sent as
        // normalised x=0.25 y=0.25, with the left button pressed and then released.
        AppHarness.tap(panel, panel.getWidth() / 4f, panel.getHeight() / 4f);
        mouse = engine("sendMouse ");
        assertEquals(2, mouse.size());
        assertTrue(mouse.get(0), mouse.get(0).startsWith("sendMouse x=0.25 y=0.25 ") && mouse.get(0).contains("left=true"));
        assertTrue(mouse.get(1), mouse.get(1).startsWith("sendMouse x=0.25 y=0.25 ") && mouse.get(1).contains("left=false"));

        // 虚拟键盘（设置页打开）：字母键、组合键 Win+E（松开时倒序）
        setting("OpenKeyboard", "{}");
        ShadowLog.clear();
        tap(game.findViewById(R.id.btn_keyboard_a));
        tap(game.findViewById(R.id.btn_combine_resource_manager));
        // The virtual keyboard's Win+E releases in reverse order, 69 before 91, unlike the
        // layout's combo button above, which releases 91 first.
        assertEquals(Arrays.asList("[65 down]", "[65 up]", "[91 down]", "[69 down, 91 down]", "[69 up, 91 down]", "[91 up]"), keys(6));
    }

    /** 设置页的鼠标灵敏度（百分比）缩放触摸面板滑动的相对位移，100 时照原样 */
    @Test
    public void mouseSensitivityScalesTheTouchPanelMove() throws Exception {
        setting("layout", new JSONObject().put("layoutId", 7).put("opmode", false).put("coutent", keyMouseProgram().toJson()).toString());
        View panel = game.findViewById(R.id.fly_touch_panel);
        setting("mouse_delicacy", "{\"mouse_delicacy\":50}");
        // The log is cleared once, so index 0 is the swipe at 50 and index 1 the swipe at 100.
        ShadowLog.clear();
        swipe(panel, 30, -20);
        setting("mouse_delicacy", "{\"mouse_delicacy\":100}");
        swipe(panel, 30, -20);
        List<String> mouse = engine("sendMouse ");
        // Sensitivity 50 halves the delta: 30, -20 becomes 15, -10, while 100 leaves it as it is.
        assertTrue(mouse.toString(), mouse.get(0).contains(" dx=15 dy=-10 ") && mouse.get(1).contains(" dx=30 dy=-20 "));
    }

    /** 实体鼠标按键鼠布局的鼠标键：按下、松开各发一次鼠标状态，带着这一下的左键 */
    @Test
    public void physicalMouseOnAMouseButtonSendsItsPress() throws Exception {
        setting("layout", new JSONObject().put("layoutId", 7).put("opmode", false).put("coutent", keyMouseProgram().toJson()).toString());
        View left = mouseButton("iv_mouse_left");
        ShadowLog.clear();
        // The down event carries BUTTON_PRIMARY and the up event no buttons; exactly two mouse
        // states must result.
        left.dispatchTouchEvent(mouse(MotionEvent.ACTION_DOWN, MotionEvent.BUTTON_PRIMARY));
        left.dispatchTouchEvent(mouse(MotionEvent.ACTION_UP, 0));
        List<String> sent = engine("sendMouse ");
        assertEquals(2, sent.size());
        assertEquals(Arrays.asList("left=true right=false", "left=false right=false"), Arrays.asList(buttonsOf(sent.get(0)), buttonsOf(sent.get(1))));
    }

    /** 实体鼠标在控件 (10, 10) 处的一个事件 */
    private static MotionEvent mouse(int action, int buttons) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].x = 10;
        coords[0].y = 10;
        long now = SystemClock.uptimeMillis();
        // One pointer, meta state 0, the given button state, precision 1 on both axes, device 0,
        // edge flags 0, mouse source and flags 0.
        return MotionEvent.obtain(now, now, action, 1, props, coords, 0, buttons, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0);
    }

    /** 三键轮盘拉到 45°（首扇区起点之前）发第三个键；五键轮盘高亮的扇区里、离两边都远的名字，就是松开后发出的那个键的 */
    @Test
    public void wheelHighlightsTheSectorShowingTheKeyItSends() throws Exception {
        List<TBWheelView> wheels = wheels(3, 5);
        // On the three-key wheel 45° lands before the first sector's start and the wheel sends key
        // "3"; on the five-key wheel, 300° shows and sends "4".
        assertEquals("3", slide(wheels.get(0), 45));
        assertEquals("4", slide(wheels.get(1), 300));
    }

    /** 页面换上键鼠方案，里面每个数 n 一个轮盘，扇区是键 1…n，中心的组合键是 1；返回这些轮盘 */
    private List<TBWheelView> wheels(int... counts) throws Exception {
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(false);
        for (int n : counts) {
            CustomLayoutBean.ViewData data = entry("", 240, 240, 100 + n * 40, 100, "轮盘", RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
            // The centre combo is "49", the code of item "1", so pressing the centre sends the
            // same code as the first sector.
            data.setCombineKeys("49");
            data.setCircleWheelList(new ArrayList<>());
            for (int i = 1; i <= n; i++) {
                // Item i has code 48 + i and the name String.valueOf(i), so a name's first
                // character code equals its key code, which slide relies on for wheels of up to
                // nine keys.
                data.getCircleWheelList().add(wheelItem(48 + i, String.valueOf(i)));
            }
            program.getViewDataList().add(data);
        }
        setting("layout", new JSONObject().put("layoutId", 8).put("opmode", false).put("coutent", program.toJson()).toString());
        List<TBWheelView> wheels = new ArrayList<>();
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            if (v instanceof TBWheelView) {
                wheels.add((TBWheelView) v);
            }
        }
        return wheels;
    }

    /** 按住轮盘中心拉到某角度再松开，返回高亮扇区里画着的名字，并核对随后发出的正是它的键 */
    private static String slide(TBWheelView wheel, double degrees) {
        float c = wheel.getWidth() / 2f, r = wheel.getWidth() / 3f;
        double at = Math.toRadians(degrees);
        ShadowLog.clear();
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, c, c));
        // Screen y grows downward, so angles run clockwise: 90° points straight down and 300°
        // points up and to the right.
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, c + r * (float) Math.cos(at), c + r * (float) Math.sin(at)));
        Map<String, Double> labels = new HashMap<>();
        float[] arc = new float[2];
        // The wheel is drawn into a Canvas that records each label's centre angle and the arc
        // instead of painting pixels.
        wheel.draw(new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) { // 文字中心所在的角度（顺时针）
                // measureText/2 moves from the text's left x to its middle, and (ascent+descent)/2
                // moves from the baseline to its vertical middle, before taking atan2 around the
                // centre.
                labels.put(text, Math.toDegrees(Math.atan2(y + (paint.ascent() + paint.descent()) / 2 - c, x + paint.measureText(text) / 2 - c)));
            }

            @Override
            public void drawArc(float l, float t, float ri, float b, float start, float sweep, boolean useCenter, Paint paint) {
                // Only the last arc drawn is kept, and it is treated as the highlighted sector:
                // its start angle and its sweep.
                arc[0] = start;
                arc[1] = sweep;
            }
        });
        String shown = null;
        for (ViewData.CircleWheelListItem item : wheel.getViewData().getCircleWheelList()) {
            // The label's angle past the arc start is normalised to 0–360, e.g. label -100 and
            // start 250 give (-350 % 360 + 360) % 360 = 10.
            double into = ((labels.get(item.getKeyboardName()) - arc[0]) % 360 + 360) % 360;
            // Labels within 10° of either edge are ignored, so a name sitting on a border is not
            // picked; if none qualifies, shown stays null and the expected "[? down]" cannot
            // match.
            if (into > 10 && into < arc[1] - 10) {
                shown = item.getKeyboardName();
            }
        }
        wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, c, c));
        keys(2); // 按下中心即按下、松开它的组合键
        ShadowLog.clear();
        frame(wheel);
        frame(wheel);
        // Index 1 is the sector key's down list, and index 0 is the empty list before it.
        assertEquals("[" + (shown == null ? "?" : (int) shown.charAt(0)) + " down]", keys(4).get(1));
        return shown;
    }

    /** 轮盘松开后：发出按下的那一帧要来下一帧，下一帧松开，再画也不重发；一键、九键的轮盘按住时照样画 */
    @Test
    public void wheelReleasesItsKeyOnceAndWheelsOfAnySizeDraw() throws Exception {
        List<TBWheelView> wheels = wheels(2, 1, 9);
        for (TBWheelView wheel : wheels) {
            float c = wheel.getWidth() / 2f, r = wheel.getWidth() / 3f;
            ShadowLog.clear();
            wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, c, c));
            // Straight down from the centre picks a sector on wheels of two, one and nine keys
            // alike, and each must draw while held.
            wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, c, c + r)); // 90°
            frame(wheel);
            wheel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, c, c));
            keys(2); // 按下中心即按下、松开它的组合键
        }
        TBWheelView two = wheels.get(0);
        ShadowLog.clear();
        // The flag is cleared after release so that wasInvalidated shows the first frame itself
        // asked for another frame.
        shadowOf(two).clearWasInvalidated();
        frame(two);
        assertTrue(shadowOf(two).wasInvalidated());
        frame(two);
        frame(two);
        // Exactly four lists after three frames: the third frame sends nothing again.
        assertEquals(Arrays.asList("[]", "[49 down]", "[]", "[49 up]"), keys(4));
    }

    /**
     * 实体输入：手柄的键（连返回键）和摇杆轴交给引擎；游戏要求震动时，开着 rumble 的那只手柄震动、到时停下；
     * 开着 viberate 时按虚拟键本机震动
     */
    @Test
    public void physicalInputReachesTheEngineAndRumbleTheController() throws Exception {
        ShadowLog.clear();
        long now = SystemClock.uptimeMillis();
        for (int code : new int[]{KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BACK}) {
            // The gamepad events carry PAD_ID as device and a gamepad source; the engine logs
            // Android's key codes, 96 for BUTTON_A and 4 for BACK, with device=5.
            game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, PAD_ID, 0, 0, InputDevice.SOURCE_GAMEPAD));
            game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0, 0, PAD_ID, 0, 0, InputDevice.SOURCE_GAMEPAD));
        }
        // A keyboard SPACE (62) from device 7 is passed on as well, with its own device id.
        game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0, 0, 7, 0, 0, InputDevice.SOURCE_KEYBOARD));
        assertEquals(Arrays.asList("handleKeyEvent 96 down device=5", "handleKeyEvent 96 up device=5", "handleKeyEvent 4 down device=5",
                "handleKeyEvent 4 up device=5", "handleKeyEvent 62 down device=7"), engine("handleKeyEvent"));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog && d.isShowing())); // 手柄的返回键不是退出

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_RZ, -1f);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
        game.dispatchGenericMotionEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, PAD_ID, 0, InputDevice.SOURCE_JOYSTICK, 0));
        // Axis X, RZ and HAT_X reach the engine as given; 0x1000010 is SOURCE_JOYSTICK and unset
        // axes are 0.
        assertEquals(Arrays.asList("dispatchGenericMotionEvent ACTION_MOVE source=0x1000010 x=0.5 y=0.0 z=0.0 rz=-1.0 lt=0.0 rt=0.0 hat=1.0,0.0"),
                engine("dispatchGenericMotionEvent"));

        // 震动：没有实体手柄时不震；接上手柄、rumble 关着也不震；打开后震动（强度取两马达高字节）再停下
        InputManager input = (InputManager) game.getSystemService(Context.INPUT_SERVICE);
        PadVibrator.calls.clear();
        // With no input device registered yet, this first rumble must not vibrate anything.
        game.gameListener.onGameFeedBack(rumble());
        shadowOf(input).addInputDevice(new InputDevice.Builder().setId(PAD_ID).setName("pad").setExternal(true)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).setHasVibrator(true).build());
        setting("rumble", "{\"rumble\":\"off\"}");
        // The pad is now registered, but rumble is off, so this second request must also stay
        // silent.
        game.gameListener.onGameFeedBack(rumble());
        setting("rumble", "{\"rumble\":\"on\"}");
        game.gameListener.onGameFeedBack(rumble());
        // Only the third request vibrates: one vibrate, then a cancel when its 100 ms run out; the
        // sleep checks that nothing else follows.
        AppHarness.waitFor("rumble stopped", () -> PadVibrator.calls.size() == 2);
        Thread.sleep(300);
        assertEquals(2, PadVibrator.calls.size());
        assertTrue(PadVibrator.calls.get(0), PadVibrator.calls.get(0).contains("amplitude=" + 246 / 255f));
        assertEquals("cancel", PadVibrator.calls.get(1));

        // 上一次震动未完时又要求震动：按新的时长震完才停；之后要求停下（强度 0），还在等开始的那次不再震
        PadVibrator.calls.clear();
        JyFeedBackEvent shorter = rumble();
        shorter.gamepadEvent.duration = 200;
        game.gameListener.onGameFeedBack(shorter);
        JyFeedBackEvent longer = rumble();
        longer.gamepadEvent.duration = 1500;
        game.gameListener.onGameFeedBack(longer);
        Thread.sleep(800);
        // After 800 ms the 200 ms request would already be over; a vibrate without a cancel shows
        // the later 1500 ms duration took over.
        assertFalse(PadVibrator.calls.toString(), PadVibrator.calls.isEmpty() || PadVibrator.calls.contains("cancel"));
        AppHarness.waitFor("rumble stopped", () -> PadVibrator.calls.contains("cancel"));
        int done = PadVibrator.calls.size();
        JyFeedBackEvent delayed = rumble();
        delayed.gamepadEvent.startDelay = 300;
        game.gameListener.onGameFeedBack(delayed);
        JyFeedBackEvent stop = rumble();
        stop.gamepadEvent.wLeftMotor = stop.gamepadEvent.wRightMotor = 0;
        stop.gamepadEvent.duration = 0;
        game.gameListener.onGameFeedBack(stop);
        Thread.sleep(600);
        // The delayed request is still waiting when the zero-motor stop arrives, so only cancels
        // are recorded and the delayed vibration never starts.
        assertEquals(Arrays.asList("cancel", "cancel"), PadVibrator.calls.subList(done, PadVibrator.calls.size()));

        // 虚拟键震动
        Vibrator vibrator = (Vibrator) AppHarness.app().getSystemService(Context.VIBRATOR_SERVICE);
        setting("viberate", "{\"viberate\":\"off\"}");
        tap(padButton("A"));
        assertFalse(shadowOf(vibrator).isVibrating());
        setting("viberate", "{\"viberate\":\"on\"}");
        tap(padButton("A"));
        assertTrue(shadowOf(vibrator).isVibrating());
        // With viberate on, a virtual key tap vibrates the device's own vibrator for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    /**
     * The same id is used for the key events, the motion event and the registered InputDevice, so
     * the rumble finds this pad.
     */
    private static final int PAD_ID = 5;

    /** 游戏要求第一只手柄震动 100 ms：左马达全力，右马达一半 */
    private static JyFeedBackEvent rumble() {
        JyFeedBackEvent event = new JyFeedBackEvent();
        event.eventID = 4;
        event.gamepadEvent = new JyFeedBackEvent.GamepadEvent();
        event.gamepadEvent.duration = 100;
        event.gamepadEvent.wLeftMotor = 0xFFFF;
        event.gamepadEvent.wRightMotor = 0x8000;
        return event;
    }

    /** 实体手柄的震动器（InputDeviceVibrator 经系统服务到手柄）：记下每次震动与停止 */
    @Implements(className = "android.hardware.input.InputDeviceVibrator", isInAndroidSdk = false)
    public static class PadVibrator {
        /**
         * Static and shared, so the test clears it first; vibrate and cancel can arrive off the
         * test thread while the test polls, hence CopyOnWriteArrayList.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected void vibrate(int uid, String opPkg, VibrationEffect effect, String reason, VibrationAttributes attributes) {
            calls.add("vibrate " + effect);
        }

        @Implementation
        protected void cancel() {
            calls.add("cancel");
        }
    }

    private static String buttonsOf(String mouse) {
        // Cuts "left=... right=..." out of a mouse message, e.g. "left=true right=false", so the
        // position fields do not affect the comparison.
        return mouse.substring(mouse.indexOf("left="), mouse.indexOf(" middle="));
    }

    /** 画一帧（Robolectric 不画界面；轮盘在画面帧里发键） */
    private static void frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** 键鼠布局：W 键、自定义组合键 Ctrl+C、资源管理器组合键、字母摇杆、方向摇杆、A/S 轮盘、鼠标左右键 */
    private static CustomLayoutBean.Program keyMouseProgram() {
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(false);
        program.setProgramName("键鼠");
        List<CustomLayoutBean.ViewData> list = program.getViewDataList();
        list.add(entry("", 60, 60, 20, 20, "W", 87));
        CustomLayoutBean.ViewData copy = entry("ctrl,c", 80, 60, 100, 20, "组合键", RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
        copy.setCombineKeys("ctrl,c");
        copy.setBtnText("复制");
        list.add(copy);
        CustomLayoutBean.ViewData explorer = entry("", 80, 60, 200, 20, "资源管理器", RtConstants.KEYBOARD_COMBINE_CODE_RESOURCE_MANAGER);
        explorer.setBtnText("资源管理器");
        list.add(explorer);
        list.add(entry("BaseRemovableRockerView", 160, 160, 20, 120, "rv_letter", -2));
        list.add(entry("BaseRemovableRockerView", 160, 160, 20, 300, "rv_direction", -3));
        CustomLayoutBean.ViewData wheel = entry("a,s", 240, 240, 400, 100, "轮盘", RtConstants.KEYBOARD_COMBINE_CODE_CUSTOM);
        wheel.setCombineKeys("65,83");
        wheel.setCircleWheelList(new ArrayList<>(Arrays.asList(wheelItem(65, "A"), wheelItem(83, "S"))));
        list.add(wheel);
        list.add(entry("com.matchhub.gamestore:id/iv_mouse_left", 60, 60, 700, 380, "iv_mouse_left", -1));
        list.add(entry("com.matchhub.gamestore:id/iv_mouse_right", 60, 60, 620, 380, "iv_mouse_right", -1));
        return program;
    }

    /**
     * Matches either the button text or the key name, so "复制" finds the combo by its label and "W"
     * by its key.
     */
    private View keyButton(String text) {
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            if (v instanceof BaseRemovableButton) {
                ViewData d = ((BaseRemovableButton) v).getViewData();
                if (text.equals(d.getBtnText()) || text.equals(d.getKeyboardName())) {
                    return v;
                }
            }
        }
        throw new AssertionError("no key " + text);
    }

    private View rocker(int code) {
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            // The tag holds a boxed Integer, so the code is boxed too before equals compares them.
            if (v instanceof BaseRemovableRockerView && Integer.valueOf(code).equals(v.getTag(R.id.tag_key_board_code))) {
                return v;
            }
        }
        throw new AssertionError("no rocker " + code);
    }

    private View mouseButton(String name) {
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            // Mouse buttons keep their name string, e.g. "iv_mouse_left", under the same tag.
            if (v instanceof BaseRemovableImageView && name.equals(v.getTag(R.id.tag_key_board_code))) {
                return v;
            }
        }
        throw new AssertionError("no mouse button " + name);
    }

    /** 等到引擎收到 count 个键表（组合键在发送线程上逐个发），返回各键表 */
    private static List<String> keys(int count) {
        // Waits for at least count lists and then returns all of them with the prefix stripped, so
        // a caller comparing the whole list also catches any extra sends.
        AppHarness.waitFor(count + " key lists", () -> engine("sendKeyBoardStatus ").size() >= count);
        List<String> sent = new ArrayList<>();
        for (String msg : engine("sendKeyBoardStatus ")) {
            sent.add(msg.substring("sendKeyBoardStatus ".length()));
        }
        return sent;
    }

    /** 在摇杆中央按下，拉到 (x, y) 个半径处，松开 */
    private static void pull(View rocker, float x, float y) {
        // r is half the shorter side, so x or y of 1 reaches the edge on either axis; idle then
        // runs the queued work before the log is read.
        float cx = rocker.getWidth() / 2f, cy = rocker.getHeight() / 2f, r = Math.min(rocker.getWidth(), rocker.getHeight()) / 2f;
        rocker.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, cx, cy));
        rocker.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, cx + x * r, cy + y * r));
        rocker.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, cx + x * r, cy + y * r));
        AppHarness.idle();
    }

    /** 从面板中央滑 (dx, dy) 后松开 */
    private static void swipe(View panel, float dx, float dy) {
        float cx = panel.getWidth() / 2f, cy = panel.getHeight() / 2f;
        panel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_DOWN, cx, cy));
        panel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_MOVE, cx + dx, cy + dy));
        panel.dispatchTouchEvent(AppHarness.touch(MotionEvent.ACTION_UP, cx + dx, cy + dy));
        AppHarness.idle();
    }

    /**
     * The config must already be JSON text, because it is pasted into the message unquoted; idle
     * lets the change apply before the test goes on.
     */
    private void setting(String column, String config) {
        if (page == null) {
            game.findViewById(R.id.iv_game_setting).performClick();
            AppHarness.idle();
            page = ShadowDialog.getLatestDialog().findViewById(R.id.web_setting);
        }
        ((SettingPageJavaScriptMethod) shadowOf(page).getJavascriptInterface("interactObj"))
                .setData("{\"column\":\"" + column + "\",\"config\":" + config + "}");
        AppHarness.idle();
    }

    private View padButton(String name) {
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            // Looks up by key name only, unlike keyButton, which also accepts the button text.
            if (v instanceof BaseRemovableButton && name.equals(((BaseRemovableButton) v).getViewData().getKeyboardName())) {
                return v;
            }
        }
        throw new AssertionError("no pad button " + name);
    }

    /**
     * Returns the first instance the layout walk meets.
     */
    private <T extends View> T find(Class<T> cls) {
        for (View v : HolderUtil.getRootLayoutView(buttons, new ArrayList<>())) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** 引擎收到的手柄状态，每个为 "0x1000 lt=0 rt=0"（按键掩码与扳机） */
    private static List<String> padButtons() {
        List<String> sent = new ArrayList<>();
        for (String msg : engine("sendGamepadStatus ")) {
            String[] parts = msg.split(" ");
            // Relies on fixed field positions: word 2 is "buttons=0x....", and words 3 and 4 are
            // lt and rt.
            sent.add(parts[2].substring("buttons=".length()) + " " + parts[3] + " " + parts[4]);
        }
        return sent;
    }

    /** 引擎收到的手柄状态里的摇杆，每个为 "left=(x,y) right=(x,y)" */
    private static List<String> sticks() {
        List<String> sent = new ArrayList<>();
        for (String msg : engine("sendGamepadStatus ")) {
            // Keeps everything from "left=" to the end, i.e. both sticks.
            sent.add(msg.substring(msg.indexOf("left=")));
        }
        return sent;
    }

    /** 引擎替身日志里以 call 开头的调用（去掉 call），按先后 */
    private static List<String> engine(String call) {
        List<String> sent = new ArrayList<>();
        // The log tag is the one the engine writes under; messages are kept whole, prefix
        // included, and keys strips the prefix itself.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WhaleCloud")) {
            if (item.msg.startsWith(call)) {
                sent.add(item.msg);
            }
        }
        return sent;
    }

    /** 在控件中央按下、松开 */
    private static void tap(View v) {
        // Taps at the view's centre through AppHarness.tap.
        AppHarness.tap(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }
}
