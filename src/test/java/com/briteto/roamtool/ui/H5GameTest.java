/*
 * Covers H5 games. PlayGame makes the app download the zip, check its md5, unzip it under filesDir
 * and open H5GamesActivity on the unzipped index page. The main test walks that page through its
 * reload on layout, share data and orientation from the page interface, the 30-second charge tick
 * and exit by back key with stopGame. play() holds the shared start path. The other tests close
 * the game through MainActivity's exit event, swap the zip after playGame answered, or play
 * without granted time.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.H5GamesPageJavaScriptMethod;
import com.briteto.roamtool.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 任务 10：H5 游戏：playGame → 下载 zip、核对 md5、解压 → H5GamesActivity（分享数据、横竖屏、计费心跳、退出）；md5 不符 */
@RunWith(RobolectricTestRunner.class)
public class H5GameTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void h5GameOpensUnzippedWithShareDataHeartbeatAndBackExit() throws Exception {
        H5GamesActivity h5 = play();
        // The package unzips straight under filesDir, and gamePath is the file: URL of its index
        // page; so far it has been loaded once.
        File index = new File(AppHarness.app().getFilesDir(), "h5_snake/index.html");
        assertTrue(index.exists());
        assertEquals("file:" + index.getPath(), h5.gamePath);
        assertEquals(1, AppHarness.pageLoads().stream().filter(("file:" + index.getPath())::equals).count());
        // 网页铺满所在区域（屏幕去掉状态栏的边距）时再加载一次并不再监听尺寸：之后尺寸再变（弹出键盘时的下边距、转屏）不重新加载游戏
        View area = (View) h5.cwvMain.getParent();
        int w = area.getWidth(), h = area.getHeight();
        // First layout where the web view fills its parent (w by h) triggers the one reload. The
        // next two layouts, 200 shorter and then w and h swapped, must not reload, so two loads
        // remain.
        h5.cwvMain.setRight(w);
        h5.cwvMain.setBottom(h);
        h5.cwvMain.getViewTreeObserver().dispatchOnGlobalLayout();
        h5.cwvMain.setBottom(h - 200);
        h5.cwvMain.getViewTreeObserver().dispatchOnGlobalLayout();
        h5.cwvMain.setRight(h);
        h5.cwvMain.setBottom(w);
        h5.cwvMain.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(2, AppHarness.pageLoads().stream().filter(("file:" + index.getPath())::equals).count());
        String played = app.request("jyapi/playGame");
        String scId = String.valueOf(h5.scId);
        assertTrue(played, played.contains("game_key=h5_snake"));

        // 游戏页面：分享数据即 api/shareData 的 data；设为横屏
        H5GamesPageJavaScriptMethod page = (H5GamesPageJavaScriptMethod) shadowOf(h5.cwvMain).getJavascriptInterface("interactObj");
        AppHarness.waitFor("share data", () -> page.GetShareData() != null);
        assertEquals("贪吃蛇", new JSONObject(page.GetShareData()).getString("title"));
        assertTrue(page.SetDirection("{\"is_portrait\":false}"));
        AppHarness.idle();
        // Advances the main looper 500 ms before the requested orientation is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, h5.getRequestedOrientation());

        // 第 30 秒：计费心跳，剩余时长不多时提示
        h5.tickTimer.cancel();
        for (int i = 0; i < 30; i++) {
            h5.tickTimerTask.run();
        }
        AppHarness.waitFor("cost", () -> app.request("userGame/cost") != null);
        String cost = app.request("userGame/cost");
        assertTrue(cost, cost.contains("sc_id=" + scId + ",") && cost.contains("game_type=3"));
        // 200 seconds granted minus the 30 charged gives the 170 in the reminder toast.
        AppHarness.waitFor("remind", () -> ("剩余游戏时长：" + (200 - 30) + "秒").equals(ShadowToast.getTextOfLatestToast()));

        // 返回键：先问，确定后 stopGame 再关闭
        assertTrue(h5.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(h5.getString(R.string.text_1), shadowOf(ask).getMessage().toString());
        // Nothing is stopped before the user confirms.
        assertNull(app.request("jyapi/stopGame"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("stopped and closed", () -> app.request("jyapi/stopGame") != null && h5.isFinishing());
        assertTrue(app.request("jyapi/stopGame").contains("sc_id=" + scId));
    }

    @Test
    public void stopActivityEventStopsAndClosesTheGame() {
        H5GamesActivity h5 = play();
        // The exit event from MainActivity alone must stop and finish the running game.
        app.main.sendExitActivity();
        AppHarness.waitFor("stopped and closed", () -> app.request("jyapi/stopGame") != null && h5.isFinishing());
        assertTrue(app.request("jyapi/stopGame").contains("sc_id=" + h5.scId));
    }

    @Test
    public void zipNotMatchingItsMd5OpensNoGame() throws Exception {
        app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 200);
        app.bridge().PlayGame(app.server.playGameJson("h5_snake"));
        // 服务器答复 playGame（md5 已给出）之后、应用下载之前，包被换掉
        while (!app.main.loadGameDialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // 只跑页面调用，不跑答复
        }
        // Waits in real time, without running the main queue, until playGame reaches the server;
        // the package is then replaced before the app downloads it.
        for (long end = System.currentTimeMillis() + 10_000; app.request("jyapi/playGame") == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        app.server.replaceGameFile("h5_snake", "不是那个包".getBytes("UTF-8"));
        // The md5 failure is visible only in the AdLog log, so the wait matches the prefix of its
        // message.
        AppHarness.waitFor("download failed", () -> ShadowLog.getLogsForTag("AdLog").stream()
                .anyMatch(l -> l.msg.startsWith("download exception:md5 不一致")));
        assertNotNull(app.request("files/h5/h5_snake.zip"));
        assertFalse(app.main.loadGameDialog.isShowing());
        assertNull(AppHarness.nextStarted(H5GamesActivity.class));
        // After a mismatch nothing is unzipped.
        assertFalse(new File(AppHarness.app().getFilesDir(), "h5_snake").exists());
    }

    @Test
    public void withoutPlayTimeTheServerRefusesAndNoGameOpens() {
        app.startMain();
        String token = app.login("玩家");
        app.bridge().PlayGame(app.server.playGameJson("h5_snake"));
        // The wait needs all three together: request sent, toast shown and loading dialog closed.
        AppHarness.waitFor("refused", () -> app.request("jyapi/playGame") != null
                && ShadowToast.getTextOfLatestToast() != null && !app.main.loadGameDialog.isShowing());
        // The toast is text_87 joined to the server's message with " | ".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.main.getString(R.string.text_87) + " | "));
        assertNull(app.request("files/h5/h5_snake.zip"));
        assertNull(AppHarness.nextStarted(H5GamesActivity.class));
        // A refused play charges nothing; the time stays at 0.
        assertEquals(0, app.server.playTime(token));
    }

    /**
     * Shared start path: grants 200 seconds, starts h5_snake and waits for H5GamesActivity. The
     * loading dialog must already be closed by the time the game opens.
     */
    private H5GamesActivity play() {
        app.startMain();
        String token = app.login("玩家");
        app.server.grantPlayTime(token, 200);
        app.bridge().PlayGame(app.server.playGameJson("h5_snake"));
        H5GamesActivity h5 = app.followStarted(H5GamesActivity.class);
        assertFalse(app.main.loadGameDialog.isShowing());
        return h5;
    }
}
