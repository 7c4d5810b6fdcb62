/*
 * Covers emulator games. PlayGame on the page bridge makes the app download the ROM, check its md5
 * and start MAME4droid with the ad flag set. Leaving MAME4droid stops the game. The first test
 * follows the normal path through the charge heartbeat and stopGame, and matches sc_id between the
 * two requests. The other two make the start fail, either by replacing the ROM after playGame
 * answered or by pointing the app at an empty HTTP server; then a toast appears, the loading
 * dialog closes and no emulator starts.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briteto.roamtool.AppHarness;
import com.miretix.mame.MameDownLoadUtil;
import com.seleuco.mame4droid.MAME4droid;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.zip.ZipFile;

/** 任务 11：模拟器游戏：playGame → 下载 ROM、核对 md5 → MAME4droid（先播广告）；在前台时计费心跳；退出 → stopGame；md5 不符 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorGameTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void romIsDownloadedTheEmulatorRunsWithHeartbeatAndEndStopsTheGame() throws Exception {
        app.startMain();
        String token = app.login("玩家");
        app.server.grantPlayTime(token, 200);
        app.bridge().PlayGame(app.server.playGameJson("emu_pinball"));

        // followStarted waits until MAME4droid is started and then builds it.
        MAME4droid mame = app.followStarted(MAME4droid.class);
        assertEquals("emu_pinball", mame.getIntent().getStringExtra(MAME4droid.INTENT_GAME_KEY));
        assertTrue(mame.getIntent().getBooleanExtra(MAME4droid.SHOW_AD, false));
        // The ROM file must exist where getRomFile points, and must still be a zip containing the
        // game's ROM entry.
        File rom = MameDownLoadUtil.getRomFile(mame, "emu_pinball");
        try (ZipFile zip = new ZipFile(rom)) {
            assertNotNull(zip.getEntry("emu_pinball.rom"));
        }
        AppHarness.waitFor("loading closed", () -> !app.main.loadGameDialog.isShowing());
        String played = app.request("jyapi/playGame");
        assertTrue(played, played.contains("game_key=emu_pinball"));
        // SKIP_AD_PAGE：模拟器界面上先播全屏广告
        assertNotNull(AppHarness.nextStarted(FullAdActivity.class));

        // START_MAME：模拟器在前台，心跳计费（1 秒后首次，之后每 30 秒）
        AppHarness.waitFor("cost", () -> app.request("userGame/cost") != null);
        String cost = app.request("userGame/cost");
        // Pulls sc_id out of the logged form; for example "... sc_id=17, ..." yields 17. The word
        // boundary and the trailing comma stop a match inside another field.
        String scId = cost.replaceAll(".*\\bsc_id=(\\d+),.*", "$1");
        assertTrue(cost, cost.contains("game_type=2") && cost.contains("game_key=emu_pinball"));
        // One heartbeat deducts 30 seconds, so the 200 granted leave 170.
        assertEquals(200 - 30, app.server.playTime(token));

        // 退出模拟器：END_MAME → stopGame（game_type 2），心跳停止
        app.close(mame);
        AppHarness.waitFor("stopGame", () -> app.request("jyapi/stopGame") != null);
        String stop = app.request("jyapi/stopGame");
        // The trailing comma in the sc_id check keeps, for example, 1 from matching 12.
        assertTrue(stop, stop.contains("sc_id=" + scId + ",") && stop.contains("game_type=2"));
    }

    @Test
    public void romNotMatchingItsMd5ToastsAndStartsNoEmulator() throws Exception {
        app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 200);
        app.bridge().PlayGame(app.server.playGameJson("emu_pinball"));
        // 服务器答复 playGame（md5 已给出）之后、应用下载之前，ROM 被换掉
        while (!app.main.loadGameDialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // 只跑页面调用，不跑答复
        }
        // Waits in real time, without running main-looper tasks, until the server has logged
        // playGame. The reply is therefore not yet handled when the file is swapped.
        for (long end = System.currentTimeMillis() + 10_000; app.request("jyapi/playGame") == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        app.server.replaceGameFile("emu_pinball", "不是那个 ROM".getBytes("UTF-8"));
        AppHarness.waitFor("toast", () -> "模拟器游戏启动失败".equals(ShadowToast.getTextOfLatestToast()));
        // The ROM was fetched, so the failure comes from the md5 check and not from a missing
        // download.
        assertNotNull(app.request("files/rom/emu_pinball.zip"));
        assertFalse(app.main.loadGameDialog.isShowing());
        assertNull(AppHarness.nextStarted(MAME4droid.class));
        // A failed check leaves no ROM file behind.
        assertFalse(MameDownLoadUtil.getRomFile(app.main, "emu_pinball").exists());
    }

    /** playGame 的答复是空的（200，无内容）：提示启动失败、关掉加载框，应用不崩 */
    @Test
    public void emptyPlayAnswerToastsAndClosesTheLoading() throws Exception {
        app.startMain();
        app.server.grantPlayTime(app.login("玩家"), 200);
        // Answers every path with 200 and no body, since a length of -1 means no response body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        // Points the app's requests at the empty server, so the play call below gets the empty
        // answer.
        System.setProperty("roamtool.server", "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            app.bridge().PlayGame(app.server.playGameJson("emu_pinball"));
            AppHarness.waitForToast("模拟器游戏启动失败|200 | OK");
        } finally {
            // Stopped in finally, so the server is shut down even when the wait fails.
            empty.stop(0);
        }
        assertFalse(app.main.loadGameDialog.isShowing());
        assertNull(AppHarness.nextStarted(MAME4droid.class));
    }
}
