/*
 * Robolectric tests of the page's tool bridge calls: stored config, the multi-key getter that also
 * returns the device number and sets the auth flag, switching between saved accounts, logout,
 * cache clearing, gaming state and game restart. Each test starts the main activity through the
 * AppHarness rule and checks the results in shared preferences, CookieManager, the RtWhaleCloud
 * log tag, recorded server requests and the harness's list of page loads.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.webkit.CookieManager;

import com.briteto.roamtool.AppHarness;
import com.miretix.chrome.ChromeWebView;
import com.miretix.util.SPUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;

/** 任务 14：页面工具（配置存取、设备号、本机账号、注销、清缓存、是否在玩、重启游戏） */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
    /**
     * The cookie domain and the base of the page that loads after an account switch.
     */
    private static final String PAGE = "https://play.playbox.example/";

    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void configIsKeptAndTheSnKeyAuthorizesTheDevice() throws Exception {
        app.startMain();
        // The value is kept as a string, and GetConfigFormTool returns exactly "60".
        assertTrue(app.bridge().SetConfigToTool("{\"key\":\"fps\",\"content\":\"60\"}"));
        assertEquals("60", app.bridge().GetConfigFormTool("{\"key\":\"fps\"}"));

        // The key is a comma-separated list, and the reply has one field per key. fps comes back
        // from the value stored above, so both getters read the same store.
        JSONObject multi = new JSONObject(app.bridge().GetMultiConfigFormTool("{\"key\":\"sn,model,os,fps\"}"));
        String sn = multi.getString("sn");
        assertFalse(sn.isEmpty());
        assertEquals(Build.MODEL, multi.getString("model"));
        assertEquals("Android", multi.getString("os"));
        assertEquals("60", multi.getString("fps"));
        // Just asking for sn sets auth to true.
        assertTrue((boolean) SPUtil.getSP(AppHarness.app(), "auth", false));
        // 之后的请求带上设备号和型号
        app.bridge().ClearCache();
        AppHarness.waitFor("logger", () -> app.request("api/user/logger") != null);
        // The device number is followed by a comma in the request dump, so a longer value with the
        // same prefix would not match.
        assertTrue(app.request("api/user/logger"), app.request("api/user/logger").contains("sn=" + sn + ","));
        assertTrue(app.request("api/user/logger").contains("model=" + Build.MODEL));
    }

    @Test
    public void savedAccountsSwitchTheLogin() {
        app.startMain();
        String a = app.server.addUser("甲"), b = app.server.addUser("乙");
        String accounts = "[{\"name\":\"甲\",\"user_token\":\"" + a + "\"},{\"name\":\"乙\",\"user_token\":\"" + b + "\"}]";
        app.bridge().SetAccounts(accounts);
        AppHarness.idle();
        // The accounts JSON comes back unchanged.
        assertEquals(accounts, app.bridge().GetAccounts());

        // The account is picked by its name. The token is saved to SP, written as a cookie for
        // PAGE, and the "mh/" page is loaded last.
        app.bridge().LoginAccount("乙");
        AppHarness.idle();
        assertEquals(b, SPUtil.getSP(AppHarness.app(), "userToken", ""));
        assertEquals("user_token=" + b, CookieManager.getInstance().getCookie(PAGE));
        assertEquals(PAGE + "mh/", last());
    }

    @Test
    public void logoutClearsTheUserSignalingAndCookies() {
        app.startMain();
        app.login("玩家");
        SPUtil.setSP(AppHarness.app(), "userKey", "u10001");
        SPUtil.setSP(AppHarness.app(), "userNickname", "玩家");
        CookieManager.getInstance().setCookie(PAGE, "user_token=x"); // 页面登录时写的

        app.bridge().UserLogout();
        for (String key : new String[]{"userKey", "userNickname", "userToken"}) {
            // The default "?" is not returned, so each key stays present with an empty value
            // rather than being removed.
            assertEquals(key, "", SPUtil.getSP(AppHarness.app(), key, "?"));
        }
        assertTrue(ShadowLog.getLogsForTag("RtWhaleCloud").stream().anyMatch(l -> l.msg.equals("disconnect2Ms")));
        assertNull(CookieManager.getInstance().getCookie(PAGE));
        AppHarness.waitFor("logger", () -> app.request("api/user/logger") != null);
        // The user id in the logger content is the one stored before logout, so it is read before
        // the keys are emptied.
        assertTrue(app.request("api/user/logger").contains("content=注销帐号,用户id:u10001"));
    }

    @Test
    public void clearCacheGamingAndRestart() {
        app.startMain();
        app.login("玩家");
        // 最后建的 ChromeWebView（如关掉的游戏画面的设置页）已被回收：缓存照样清
        WeakReference<ChromeWebView> last = new WeakReference<>(new ChromeWebView(app.main));
        AppHarness.waitFor("collected", () -> {
            System.gc();
            return last.get() == null;
        });
        // The count before the call; exactly one more clear must follow.
        int clears = AppHarness.cacheClears();
        app.bridge().ClearCache();
        AppHarness.idle();
        assertEquals(clears + 1, AppHarness.cacheClears());
        AppHarness.waitFor("logger", () -> app.request("api/user/logger") != null);
        assertTrue(app.request("api/user/logger").contains("content=h5调用清除缓存"));

        // After login, with no game open, IsGaming is false.
        assertFalse(app.bridge().IsGaming());
        app.bridge().RestartGame();
        // RestartGame still reaches the engine, logged with an empty argument list and true.
        assertTrue(AppHarness.engineLogged("sendRestartGame [] true"));
    }

    /**
     * The newest entry in the harness's page-load list.
     */
    private static String last() {
        return AppHarness.pageLoads().get(AppHarness.pageLoads().size() - 1);
    }
}
