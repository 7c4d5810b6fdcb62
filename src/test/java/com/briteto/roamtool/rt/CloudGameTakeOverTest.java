/*
 * Robolectric tests that a cloud game session opened elsewhere can be taken over or reconnected
 * through the web bridge's TakeGame and ReconGame. Each test starts MainActivity, logs in, opens a
 * session with playElsewhere using the login token, then runs afterLogin and calls the bridge with
 * that sc_id. It follows the app to the CloudGameActivity it starts and checks three things: the
 * server request, the intent's start mode and scId, and the engine log line.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.ui.MainActivity;
import com.miretix.okhttplib.OkhttpRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** 任务 5：页面 TakeGame / ReconGame 接管、重连用户在别处开着的云游戏 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameTakeOverTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Before
    public void grantOverlay() { // 否则登录后 MainActivity 先去打开悬浮窗授权页
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void takeGameTakesOverTheRunningSession() throws Exception {
        MainActivity main = app.startMain();
        // The session is opened with the token that login returns, before afterLogin runs, so the
        // sc_id already exists when the bridge asks for it.
        int scId = playElsewhere(app.login("玩家"));
        app.afterLogin();
        app.bridge().TakeGame("{\"sc_id\":" + scId + ",\"ad\":0}");
        CloudGameActivity game = app.followWhenStarted(main, CloudGameActivity.class);

        // The trailing comma in "sc_id=N," keeps an id such as 12 from also matching a request
        // carrying 123.
        assertTrue(app.request("jyapi/takePlayGame").contains("sc_id=" + scId + ","));
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_TAKEOVER, game.getIntent().getSerializableExtra("start_game_mode"));
        assertEquals(scId, game.getIntent().getIntExtra("scId", 0));
        assertTrue(AppHarness.engineLogged("takePlayGame {\"sc_id\":" + scId + ","));
        assertEquals("正在接管游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reconGameReconnectsTheSession() throws Exception {
        MainActivity main = app.startMain();
        int scId = playElsewhere(app.login("玩家"));
        app.afterLogin();
        app.bridge().ReconGame("{\"sc_id\":" + scId + ",\"ad\":0}");
        CloudGameActivity game = app.followWhenStarted(main, CloudGameActivity.class);

        assertTrue(app.request("jyapi/reconPlayGame").contains("sc_id=" + scId + ","));
        assertEquals(JyConfig.START_GAME_MODE.GAME_MODE_RECONNECT, game.getIntent().getSerializableExtra("start_game_mode"));
        assertTrue(AppHarness.engineLogged("reconPlayGame {\"sc_id\":" + scId + ","));
    }

    /** 用户在另一台设备上开的云游戏（jyapi/playGame），返回其 sc_id */
    private int playElsewhere(String token) throws Exception {
        app.server.grantPlayTime(token, 3600);
        FormBody body = new FormBody.Builder().add("user_token", token).add("game_key", "cloud_tank").build();
        // Try-with-resources closes the Response after its body has been read.
        try (Response r = OkhttpRequest.getClient().newCall(new Request.Builder()
                .url(app.server.baseUrl() + "/jyapi/playGame").post(body).build()).execute()) {
            // The response's data.result is an encrypted string; AESCBCUtil.decrypt turns it into
            // the JSON object that holds sc_id.
            String result = new JSONObject(r.body().string()).getJSONObject("data").getString("result");
            return new JSONObject(AESCBCUtil.decrypt(result)).getInt("sc_id");
        }
    }
}
