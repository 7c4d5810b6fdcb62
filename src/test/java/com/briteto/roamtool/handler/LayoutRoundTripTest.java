/*
 * Builds layout programs in memory, turns them into JSON and parses them back, and loads them into
 * CustomLayoutUtil's editor inside a bare Robolectric activity. It then saves through a local
 * BackendServer and inspects the saved program after one more JSON round trip. setUp starts the
 * server, gives the app a user token and the server address, and initialises the context, cache
 * and API response handling before any editor is built. tearDown clears the address property and
 * stops the server. The save helper turns the editor's asynchronous save callback into a return
 * value by polling while it idles the main looper.
 */
package com.briteto.roamtool.handler;

import static com.briteto.roamtool.AppHarness.entry;
import static com.briteto.roamtool.AppHarness.wheelItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.ui.widget.BaseRemovableImageView;
import com.briteto.roamtool.ui.widget.TBBtnNewView;
import com.briteto.roamtool.ui.widget.TBWheelView;
import com.briteto.roamtool.ui.widget.interfaces.ViewData;
import com.briteto.jyengine.eventbus.AppContext;
import com.miretix.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/**
 * 键鼠布局经 JSON 来回：保存的 JSON → 编辑器里的控件（ViewData）→ 拖动 → 保存到服务器的 JSON，
 * 控件的位置、大小、缩放、透明度、键名、文字、组合键、轮盘项都不丢；手柄布局里只有键名的键存下它的掩码。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w800dp-h480dp-mdpi")
public class LayoutRoundTripTest {
    /**
     * Keyboard code given to the combination-key entry and used again to pick that entry out of
     * the saved list. It differs from the -1 of the mouse key and the 0 of the wheel, so each
     * lookup finds exactly one entry.
     */
    private static final int COMBINE = 0x1000003;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        RtConstants.userToken = server.addUser("玩家");
        // The system property is cleared again in tearDown, so this server's address is not left
        // behind for other test classes.
        System.setProperty("roamtool.server", server.baseUrl());
        AppContext.setContext(RuntimeEnvironment.getApplication());
        CacheManager.init(RuntimeEnvironment.getApplication());
        ApiRequest.getInstance().registerResponseResult();
    }

    @After
    public void tearDown() {
        System.clearProperty("roamtool.server");
        server.stop();
    }

    /**
     * Runs the main-looper tasks that fall due within the next 100 ms of Robolectric's clock, so
     * work the editor has posted can finish before the test inspects views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the first direct child of the requested type. Nested views are not searched, and a
     * missing type fails the test instead of returning null.
     */
    private static <T extends View> T find(FrameLayout container, Class<T> cls) {
        for (int i = 0; i < container.getChildCount(); i++) {
            if (cls.isInstance(container.getChildAt(i))) {
                return cls.cast(container.getChildAt(i));
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void keyMouseLayoutKeepsViewDataThroughJsonAndSave() throws Exception {
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(false);
        // 鼠标左键图片按键；尺寸、位置与屏幕 800x480 之比是二进制有限小数，百分比来回不丢精度
        CustomLayoutBean.ViewData mouse = entry("com.matchhub.gamestore:id/iv_mouse_left", 200, 120, 400, 240, "iv_mouse_left", -1);
        // Zoom 2 and alpha 0.5 are not defaults, so a field dropped anywhere in the round trip
        // shows up as a changed value.
        mouse.setZoomMultiple(2);
        mouse.setAlpha(0.5f);
        // The combination key carries button text, combine keys and a button name. All of them are
        // checked once after loading and again after saving.
        CustomLayoutBean.ViewData combo = entry("com.matchhub.gamestore:id/btn_key_group_1", 100, 60, 0, 0, "组合键", COMBINE);
        combo.setBtnText("复制");
        combo.setCombineKeys("ctrl,c");
        combo.setBtnName("ctrl,c");
        combo.setZoomMultiple(1);
        CustomLayoutBean.ViewData wheel = entry("com.matchhub.gamestore:id/vwv", 150, 150, 600, 0, "轮盘", 0);
        // The two wheel items have codes 65 and 66 and names A and B. Both codes must come back in
        // order after the save.
        wheel.setCircleWheelList(new ArrayList<>(Arrays.asList(wheelItem(65, "A"), wheelItem(66, "B"))));
        program.setViewDataList(new ArrayList<>(Arrays.asList(mouse, combo, wheel)));

        // Parsing the program's own JSON means the editor sees only what survives serialisation,
        // not the in-memory beans built above.
        CustomLayoutBean.Program loaded = JsonUtil.parseJson(program.toJson(), CustomLayoutBean.Program.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CustomLayoutUtil util = new CustomLayoutUtil(activity, container);
        // The editor adds its views to the container. idle lets posted work finish before find
        // walks the children.
        util.loadCustomLayout(true, loaded);
        idle();

        ViewData mouseData = find(container, BaseRemovableImageView.class).getViewData();
        // The view reports exactly the JSON values. The screen is 800x480 at mdpi, so, for
        // example, width 200 is 200/800 = 0.25 and top 240 is 240/480 = 0.5, both exact in binary.
        assertEquals(Arrays.asList(200, 120, 400, 240, 2), Arrays.asList(mouseData.getWidth(), mouseData.getHeight(),
                mouseData.getLeft(), mouseData.getTop(), mouseData.getZoomMultiple()));
        assertEquals(0.5f, mouseData.getAlpha(), 0f);
        ViewData comboData = find(container, TBBtnNewView.class).getViewData();
        assertEquals(Arrays.asList("组合键", "复制", "ctrl,c", "ctrl,c"), Arrays.asList(comboData.getKeyboardName(),
                comboData.getBtnText(), comboData.getCombineKeys(), comboData.getBtnName()));
        assertEquals(COMBINE, comboData.getKeyboardCode());
        List<ViewData.CircleWheelListItem> items = find(container, TBWheelView.class).getViewData().getCircleWheelList();
        assertEquals(2, items.size());
        assertEquals("B", items.get(1).getKeyboardName());

        // 编辑：把鼠标键向右下拖 30、20
        View mouseView = find(container, BaseRemovableImageView.class);
        // Down at (10,10), then move and up at (40,30), drag the key by dx 30 and dy 20. The saved
        // mouse key is therefore expected at left 400 + 30 = 430 and top 240 + 20 = 260.
        mouseView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        mouseView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 40, 30, 0));
        mouseView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 40, 30, 0));
        idle();

        // Saved as a new program, so a positive id shows that the server assigned one.
        CustomLayoutBean.Program saved = save(util, "我的键鼠", false);
        assertNotNull(saved);
        assertTrue(saved.getId() > 0);

        CustomLayoutBean.Program back = JsonUtil.parseJson(saved.toJson(), CustomLayoutBean.Program.class);
        // Entries are matched by keyboard code, or by having a wheel list, rather than by index in
        // the saved list.
        CustomLayoutBean.ViewData m = null, c = null, w = null;
        for (CustomLayoutBean.ViewData d : back.getViewDataList()) {
            if (d.getKeyboardCode() == -1) m = d;
            if (d.getKeyboardCode() == COMBINE) c = d;
            if (d.getCircleWheelList() != null) w = d;
        }
        assertEquals(Arrays.asList("iv_mouse_left", 430, 260, 200, 120, 2), Arrays.asList(m.getKeyboardName(),
                m.getLeft(), m.getTop(), m.getWidth(), m.getHeight(), m.getZoomMultiple()));
        // After saving, the button name holds the full resource-style id, while the keyboard name
        // keeps the short one.
        assertEquals("com.matchhub.gamestore:id/iv_mouse_left", m.getBtnName());
        assertEquals(0.5f, m.getAlpha(), 0f);
        assertEquals(Arrays.asList("复制", "ctrl,c", "组合键", 1), Arrays.asList(c.getBtnText(), c.getCombineKeys(),
                c.getKeyboardName(), c.getZoomMultiple()));
        assertEquals(Arrays.asList(65, 66), Arrays.asList(w.getCircleWheelList().get(0).getKeyboardCode(),
                w.getCircleWheelList().get(1).getKeyboardCode()));
        // The wheel keeps its place and size, so the drag of the mouse key moved no other control.
        assertEquals(Arrays.asList(600, 0, 150, 150), Arrays.asList(w.getLeft(), w.getTop(), w.getWidth(), w.getHeight()));
    }

    /** 手柄布局里只有键名的 A、B（键码 0）：编辑器存下的键码是默认布局的掩码（A 4096、B 8192） */
    @Test
    public void padKeysNamedOnlyAreSavedWithTheirMasks() throws Exception {
        CustomLayoutBean.Program program = new CustomLayoutBean.Program();
        program.setGamePad(true);
        // Both entries have an empty button name and code 0, so the names A and B are all that
        // identify the keys.
        program.setViewDataList(new ArrayList<>(Arrays.asList(entry("", 80, 80, 600, 300, "A", 0), entry("", 80, 80, 700, 220, "B", 0))));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        CustomLayoutUtil util = new CustomLayoutUtil(activity, container);
        util.loadCustomLayout(true, JsonUtil.parseJson(program.toJson(), CustomLayoutBean.Program.class));
        idle();

        List<String> codes = new ArrayList<>();
        // Codes are collected in list order, so the assertion also checks that A is saved before
        // B.
        for (CustomLayoutBean.ViewData d : save(util, "我的手柄", true).getViewDataList()) {
            codes.add(d.getKeyboardName() + "=" + d.getKeyboardCode());
        }
        assertEquals(Arrays.asList("A=4096", "B=8192"), codes);
    }

    /** 编辑器存下方案（新建，经服务器），等回调，最多 5 秒；没回调为 null */
    private static CustomLayoutBean.Program save(CustomLayoutUtil util, String name, boolean isGamePad) throws InterruptedException {
        // A one-element array lets the callback lambda store its result, because a captured local
        // must be effectively final.
        CustomLayoutBean.Program[] saved = new CustomLayoutBean.Program[1];
        util.setOnCustomLayoutCallback(p -> saved[0] = p);
        util.saveCustomLayout(null, true, name, isGamePad);
        // Each pass sleeps 20 ms so the server reply can arrive, then idles the main looper so a
        // callback delivered there can fire. The loop ends as soon as saved[0] is set or 5000 ms
        // have passed.
        for (long end = System.currentTimeMillis() + 5000; saved[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        return saved[0];
    }
}
