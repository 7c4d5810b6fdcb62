/*
 * Covers the in-game settings page and minimizing the game to a floating icon. Before each test, a
 * new user with play time starts cloud_tank, waits for loading to end, taps the settings button
 * and keeps the page's ChromeWebView. settings() fetches the interactObj JavaScript interface from
 * that page, so tests call SettingPageJavaScriptMethod the way the page would. set wraps a column
 * name and a config object into the setData JSON, then idles so the change is applied before any
 * check. Results are read from CacheManager, game views, engine log lines, server requests and the
 * JSON that getData returns.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.SettingPageJavaScriptMethod;
import com.briteto.roamtool.rt.dialog.RtGameDefaultWebSettingDialog;
import com.briteto.roamtool.rt.misc.ControllerRumbleManager;
import com.briteto.roamtool.rt.ui.CloudGameMinimizeService;
import com.briteto.roamtool.ui.MainActivity;
import com.lid.lib.LabelImageView;
import com.miretix.chrome.ChromeWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.HashMap;
import java.util.Map;

/** 任务 8、9：游戏里的设置页（SettingPageJavaScriptMethod）与最小化到悬浮图标 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSettingsTest {
    @Rule
    public final AppHarness app = new AppHarness();
    private MainActivity main;
    private CloudGameActivity game;
    private ChromeWebView page;

    @Before
    public void startGameAndOpenSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        main = app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 3600);
        app.afterLogin();
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        game = app.followWhenStarted(main, CloudGameActivity.class);
        AppHarness.waitFor("loading done", () -> game.findViewById(R.id.loading).getVisibility() == View.GONE);

        game.findViewById(R.id.iv_game_setting).performClick();
        AppHarness.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RtGameDefaultWebSettingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        page = ShadowDialog.getLatestDialog().findViewById(R.id.web_setting);
        // The settings page URL carries this game's record id, 1.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("#/mgcont/appviewset/viewindex?record_id=1"));
    }

    /**
     * Looked up again on every call, from the interface registered under the name interactObj.
     */
    private SettingPageJavaScriptMethod settings() {
        return (SettingPageJavaScriptMethod) shadowOf(page).getJavascriptInterface("interactObj");
    }

    private void set(String column, String config) {
        // config is inserted as raw JSON, so callers pass an object literal rather than a quoted
        // string.
        settings().setData("{\"column\":\"" + column + "\",\"config\":" + config + "}");
        AppHarness.idle();
    }

    @Test
    public void setDataStoresEachSettingAndAppliesIt() throws Exception {
        // Container of the on-screen buttons whose alpha and right stick these settings change.
        View buttons = game.findViewById(R.id.fly_layout_container);
        set("opmode", "{\"opmode\":\"mouse\"}");
        assertEquals("mouse", CacheManager.getConfig("opmode"));
        assertEquals(View.VISIBLE, game.findViewById(R.id.fb_mouse_mode).getVisibility()); // 键鼠布局才有鼠标模式按钮
        set("opmode", "{\"opmode\":\"gamepad\"}");
        assertEquals(View.GONE, game.findViewById(R.id.fb_mouse_mode).getVisibility());

        set("btn_alpha", "{\"btn_alpha\":30}");
        // btn_alpha is a transparency percentage: 30 gives a view alpha of 1 - 30/100 = 0.7.
        assertEquals(30, CacheManager.getBtnAlpha());
        assertEquals(0.7f, buttons.getAlpha(), 0.001f);

        set("right_joystick", "{\"right_joystick\":\"joystick\"}");
        assertEquals("joystick", CacheManager.getConfig("right_joystick"));
        // joystick sets the RtConstants flag and shows the right stick. none makes it INVISIBLE,
        // so it keeps its space in the layout.
        assertTrue(RtConstants.rightJoyStick);
        View right = buttons.findViewById(R.id.rrv_right);
        assertEquals(View.VISIBLE, right.getVisibility());
        set("right_joystick", "{\"right_joystick\":\"none\"}");
        assertEquals(View.INVISIBLE, right.getVisibility());

        set("rumble", "{\"rumble\":\"on\"}");
        assertTrue(ControllerRumbleManager.isEnable);
        set("viberate", "{\"viberate\":\"on\"}");
        assertEquals("on", CacheManager.getConfig("viberate"));

        set("show_face_scale", "{\"show_face_scale\":\"full\"}");
        assertEquals("full", CacheManager.getFaceScale());
        // The full face scale sets the game rectangle to the whole screen, starting at 0,0.
        assertTrue(AppHarness.engineLogged("setGameRect 0,0 " + game.screenWidth + "x" + game.screenHeight));

        // 画面信息：下一个 QoS 起显示延迟与丢包
        set("qosNetwork", "{\"qosNetwork\":\"on\"}");
        // Rtt 12 shows as 12ms and percent as the loss figure. These appear only on QoS that
        // arrives after qosNetwork is turned on.
        Map<String, String> qos = new HashMap<>();
        qos.put("Rtt", "12");
        qos.put("percent", "0.0%");
        game.gameListener.onGameQos(qos);
        AppHarness.idle();
        String info = ((TextView) game.findViewById(R.id.tv_show_info)).getText().toString();
        assertTrue(info, info.contains("12ms") && info.contains("0.0%"));

        // getData returns the last value set for each column, so opmode is gamepad and
        // right_joystick is none. It also includes enable_restart from the game's start.
        JSONObject data = new JSONObject(settings().getData());
        assertEquals("gamepad", data.getString("opmode"));
        assertEquals(30, data.getInt("btn_alpha"));
        assertEquals("none", data.getString("right_joystick"));
        assertEquals("on", data.getString("rumble"));
        assertEquals("on", data.getString("viberate"));
        assertEquals("full", data.getString("show_face_scale"));
        assertEquals("on", data.getString("qosNetwork"));
        assertTrue(data.getBoolean("enable_restart"));
    }

    @Test
    public void pictureLevelGoesToTheServerAndTheEngineOrResetsThePage() {
        set("show_face_level", "{\"show_face_level\":\"5\"}");
        // The level goes to the server first, and the engine's setServiceLevel carries the fps and
        // bitrate that appear in the server's reply.
        AppHarness.waitFor("level set", () -> AppHarness.engineLogged("setServiceLevel"));
        assertTrue(app.request("jyapi/displayGrade").contains("sc_id=1001, display_grade=5"));
        assertTrue(AppHarness.engineLogged("setServiceLevel {\"display_grade\":5,\"fps\":60,\"bitrate\":5000}"));
        assertEquals("5", CacheManager.getFaceLevel());

        set("show_face_level", "{\"show_face_level\":\"11\"}"); // 服务器不接受的档位
        // A level the server refuses produces a toast, makes the page reset its config, and leaves
        // the stored level at 5.
        AppHarness.waitFor("reset", () -> AppHarness.pageLoads().contains("javascript:window.interactObj.ResetConfig.connect()"));
        assertEquals("画质切换失败", ShadowToast.getTextOfLatestToast());
        assertEquals("5", CacheManager.getFaceLevel());
    }

    @Test
    public void hangUpGoesToTheServerThenTheEngineAndQuitExits() {
        // handleUP returns true at once. The server request and the engine's requestHangup follow
        // asynchronously, which is why the test waits.
        assertTrue(settings().handleUP("{\"hang_up_timer\":10}"));
        AppHarness.waitFor("hang up", () -> AppHarness.engineLogged("requestHangup"));
        assertTrue(app.request("jyapi/scHangUp").contains("sc_id=1001, hang_up_timer=10"));
        assertTrue(AppHarness.engineLogged("requestHangup {\"sc_id\":1001,\"hang_up_timer\":10,\"hang_up_config\":"));

        // QuitGame closes the settings dialog before asking. Confirming stops the game in the same
        // way as the back key.
        settings().QuitGame();
        AppHarness.idle();
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RtGameDefaultWebSettingDialog && d.isShowing()));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("stopGame", () -> app.request("jyapi/stopGame") != null && game.isFinishing());
    }

    /** 悬浮窗权限还没给时最小化，没有地址：授权后回到游戏（onResume）才交出，页面不跳 */
    @Test
    public void deferredMinimizeWithoutAnAddressLoadsNoPage() {
        // Without overlay permission, minimizing opens the permission screen instead of starting
        // the service.
        ShadowSettings.setCanDrawOverlays(false);
        ResolveInfo grant = new ResolveInfo(); // 本机有悬浮窗授权页
        grant.activityInfo = new ActivityInfo();
        grant.activityInfo.packageName = "com.android.settings";
        grant.activityInfo.name = "OverlaySettings";
        // Registering a resolver for the permission intent lets the app find and launch it.
        shadowOf(AppHarness.app().getPackageManager()).addResolveInfoForIntent(new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + game.getPackageName())), grant);
        settings().miniActivity("undefined");
        AppHarness.idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Reopening after the grant runs onResume, which moves the task to the back. The 500 ms
        // that follow let any page load happen, and none may end in /null.
        app.reopen(game);
        assertTrue(shadowOf(game).isTaskMovedToBack());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppHarness.pageLoads().toString(), AppHarness.pageLoads().stream().anyMatch(s -> s.endsWith("/null")));
    }

    /** 任务 9：最小化 → 悬浮图标，MainActivity 在前；点图标回到游戏，停掉服务 */
    @Test
    public void minimizeShowsTheFloatingIconAndItsTapResumesTheGame() {
        settings().miniActivity("undefined");
        AppHarness.idle();
        // Takes the service the game started, so its running state can be checked.
        CloudGameMinimizeService mini = app.followService(CloudGameMinimizeService.class);
        assertTrue(CloudGameMinimizeService.isServiceWork(mini, CloudGameMinimizeService.class.getName()));
        Intent front = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // MainActivity is brought forward with REORDER_TO_FRONT rather than started as a new
        // instance.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        app.reopen(main);
        AppHarness.waitFor("floating icon", () -> AppHarness.overlay(LabelImageView.class) != null);

        AppHarness.tap(AppHarness.overlay(LabelImageView.class), 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // 图标点后 500 ms 再启动
        Intent resume = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), resume.getComponent().getClassName());
        // The tap's intent goes to the existing main, which asks whether to return to the game.
        app.deliver(main, resume);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("云游戏正在后台运行，是否返回游戏？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Intent back = shadowOf(main).getNextStartedActivity();
        // Returning starts CloudGameActivity with the same scId and the normal start mode, and the
        // minimize service then stops itself.
        assertEquals(CloudGameActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1001, back.getIntExtra("scId", 0));
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_NORMAL, back.getSerializableExtra("start_game_mode"));
        assertTrue(shadowOf(mini).isStoppedBySelf());
        assertFalse(CloudGameMinimizeService.isServiceWork(mini, CloudGameMinimizeService.class.getName()));
    }
}
