/*
 * Drives the cloud-game flow through the AppHarness rule. A page PlayGame call goes through the
 * JavaScript bridge, sends playGame to the local server, and starts CloudGameActivity with the
 * game's extras and an engine start command. Each test logs in a new user through login or play
 * with a chosen number of seconds of play time, and that amount decides whether heartbeats keep
 * the game running, warn, or stop it. Tests then feed engine events through the activity's
 * gameListener, move Robolectric's clock for the idle timer, and check server requests, engine log
 * lines, toasts and dialogs.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;

/** 任务 3：页面 PlayGame（云游戏）→ CloudGameActivity → 引擎；退出、计费心跳、长时间未操作 */
@RunWith(RobolectricTestRunner.class)
public class CloudGamePlayTest {
    /**
     * Provides the server, the page bridge, the request log and the helpers for following
     * activities and services that every test here uses.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void grantOverlay() { // 否则登录后 MainActivity 先去打开悬浮窗授权页
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void playRunsTheGameAndBackStopsIt() {
        // 3600 seconds is enough that no heartbeat charge ends the game during this test.
        MainActivity main = login(3600);
        CacheManager.putConfig(CacheManager.KEY_IS_SHOW_FRAME_INFO, "on"); // 上次在设置页打开的画面信息
        app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
        // Takes the CloudGameActivity that main started, so its views and listener can be driven
        // directly.
        CloudGameActivity game = app.followWhenStarted(main, CloudGameActivity.class);

        assertTrue(app.request("jyapi/playGame").contains("game_key=cloud_tank"));
        Intent extras = game.getIntent();
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_NORMAL, extras.getSerializableExtra("start_game_mode"));
        assertEquals(1001, extras.getIntExtra("scId", 0));
        assertTrue(extras.getBooleanExtra("enable_restart", false));
        assertTrue(extras.getStringExtra("gameIcon").endsWith("/files/icon/cloud_tank.png"));
        assertTrue(AppHarness.engineLogged("start {\"sc_id\":1001,\"record_id\":1,\"game_type\":1,\"game_key\":\"cloud_tank\""));

        // 引擎的事件：连接中 20，已连接 80，首个 QoS 100 后加载层收起；画面信息按 QoS 显示
        ProgressBar bar = game.findViewById(R.id.progressBarLoading);
        // Once loading is hidden, the bar is at 100 and the frame-info text shows the QoS frame
        // rate, because frame info was switched on before the game started.
        AppHarness.waitFor("loading done", () -> game.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(100, bar.getProgress());
        assertEquals(View.VISIBLE, game.findViewById(R.id.sfly_capacity).getVisibility());
        TextView info = game.findViewById(R.id.tv_show_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertTrue(info.getText().toString(), info.getText().toString().contains("60fps"));
        // A later connecting event sets the bar back to 20 even after loading has finished.
        game.gameListener.onEvent(52000, "connecting");
        AppHarness.idle();
        assertEquals(20, bar.getProgress());

        // 返回键：先问，确定后 stopGame（服务器与引擎），回到 MainActivity，页面收到 GameOut
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
        // Confirming sends stopGame with sc_id 1001 to the server, logs the back-key reason with
        // the engine, finishes the game, and starts MainActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("stopGame", () -> app.request("jyapi/stopGame") != null && game.isFinishing());
        assertTrue(app.request("jyapi/stopGame").contains("sc_id=1001"));
        assertTrue(AppHarness.engineLogged("stopGame 返回键退出"));
        Intent back = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // GameOut is checked only after main is reopened.
        app.reopen(main);
        assertTrue(AppHarness.pageLoads().toString(), AppHarness.sentToPage("GameOut"));
    }

    @Test
    public void heartbeatUsingUpThePlayTimeEndsTheGame() {
        CloudGameActivity game = play("cloud_tank", BackendServer.COST_SECONDS / 2); // 不到一次心跳扣的时长
        // With less than one charge of time left, the first cost heartbeat ends the game. It logs
        // the time-used-up reason, sends stopGame to the server, and finishes the activity.
        AppHarness.waitFor("time used up", () -> AppHarness.engineLogged("stopGame 时间耗尽") && game.isFinishing()
                && app.request("jyapi/stopGame") != null);
        assertTrue(app.request("userGame/cost").contains("sc_id=1001"));
        assertTrue(app.request("jyapi/stopGame").contains("sc_id=1001"));
        assertEquals("游戏时长已用完，即将退出游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heartbeatWithPlayTimeGoesOnAndReminds() {
        // With 60 seconds the game keeps running past the first heartbeat, and a toast reports 30
        // seconds remaining. No stopGame is logged.
        CloudGameActivity game = play("cloud_tank", 60);
        AppHarness.waitFor("remind", () -> "剩余游戏时长：30秒".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.isFinishing());
        assertFalse(AppHarness.engineLogged("stopGame"));
    }

    /** 无操作计时用 System.currentTimeMillis（每秒一次的 Timer 去比较）：让 CloudGameActivity 的时钟走 Robolectric 的时钟 */
    @Test
    @Config(instrumentedPackages = "com.briteto.roamtool.rt.CloudGameActivity")
    public void idleWarnsAtSixMinutesAndExitsAtSeven() {
        CloudGameActivity game = play("cloud_tank", 3600);
        AppHarness.waitFor("loading done", () -> game.findViewById(R.id.loading).getVisibility() == View.GONE);

        // Six minutes on Robolectric's clock only trigger the one-minute warning. The next minute
        // reaches seven minutes without input, which stops the game with the idle reason.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        AppHarness.waitFor("idle warning", () -> "您已长时间未操作，1分钟后将自动退出游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppHarness.engineLogged("stopGame"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        AppHarness.waitFor("idle exit", () -> AppHarness.engineLogged("stopGame 长时间未操作退出") && game.isFinishing()
                && app.request("jyapi/stopGame") != null);
        assertEquals("长时间未操作，已退出游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(app.request("jyapi/stopGame").contains("sc_id=1001"));
    }

    @Test
    public void playStatusOtherThan200IsToasted() {
        // No play time is granted. The failure comes from the unknown game key, which the server
        // answers with status 404 and a message that the toast shows.
        MainActivity main = login(0);
        app.bridge().PlayGame("{\"type\":1,\"game_key\":\"no_such_game\",\"ad\":0}");
        AppHarness.waitFor("toast", () -> app.request("jyapi/playGame") != null
                && ShadowToast.getTextOfLatestToast().startsWith("启动游戏失败"));
        assertEquals("启动游戏失败|404 | 游戏不存在", ShadowToast.getTextOfLatestToast());
        // Drains every started intent to show that none targets CloudGameActivity. An intent with
        // no component is compared as null.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(CloudGameActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()));
        }
    }

    @Test
    public void engineErrorEndsInItsDialog() {
        CloudGameActivity game = play("cloud_tank", 3600);
        // An engine error shows a toast with its code and message, then a dialog whose confirm
        // button finishes the activity.
        game.gameListener.onError(42000, "no server");
        AppHarness.idle();
        assertEquals("Error |42000 | no server", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("游戏启动失败，请稍后重试", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertTrue(game.isFinishing());
    }

    /** 启动应用，新用户在页面登录，服务器给他 seconds 秒游戏时长 */
    private MainActivity login(int seconds) {
        MainActivity main = app.startMain();
        String token = app.login("玩家");
        // Zero or negative seconds skips the grant.
        if (seconds > 0) {
            app.server.grantPlayTime(token, seconds);
        }
        app.afterLogin();
        return main;
    }

    /** 新用户登录（游戏时长 seconds 秒）、页面 PlayGame，建起 CloudGameActivity */
    private CloudGameActivity play(String gameKey, int seconds) {
        MainActivity main = login(seconds);
        app.bridge().PlayGame(app.server.playGameJson(gameKey));
        return app.followWhenStarted(main, CloudGameActivity.class);
    }
}
