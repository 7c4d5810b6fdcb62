/*
 * Robolectric tests of the page's SetUserToken bridge call and everything login sets off: the
 * saved token, the system and user layout lists, the cloud-token request, the engine start, and
 * the ad, device-report and queue services. Each test starts the main activity through the
 * AppHarness rule and acts only through the bridge. Since the effects arrive later, each test
 * waits on a harness condition before asserting on recorded server requests, engine logs, toasts
 * and shared preferences. A missing, empty or server-rejected token never starts the engine.
 * Foreground refreshes begin only after the page has asked for the device number.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.rt.ui.CloudGameQueService;
import com.briteto.roamtool.utils.CMds;
import com.miretix.okhttplib.OkhttpRequest;
import com.miretix.util.SPUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

/** 任务 2：页面登录（SetUserToken）及其后的初始化；空 token、服务器拒绝的 token */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A fresh harness for each test; the app, the harness server and the bridge are all reached
     * through it.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void pageLoginLoadsLayoutsCloudTokenAndEngine() throws Exception {
        app.startMain();
        String token = app.server.addUser("玩家");
        // The layout is stored under the new user's token before login, so only the login's layout
        // fetch can bring it into CMds.myLayoutList.
        saveLayoutOnServer(token, "我的布局");
        // Emptied so that the later contains check can only pass on data fetched after
        // SetUserToken.
        CMds.myLayoutList.clear();

        // Returns true once a user_token key is present. The follow-up work is checked by waiting
        // for three things at once: the engine log, the user layout and a non-empty system list.
        assertTrue(app.bridge().SetUserToken("{\"user_token\":\"" + token + "\"}"));
        AppHarness.waitFor("login", () -> AppHarness.engineLogged("sdkLoading")
                && names(CMds.myLayoutList).contains("我的布局") && !CMds.systemLayoutList.isEmpty());

        assertEquals(token, SPUtil.getSP(AppHarness.app(), "userToken", ""));
        // names keeps list order, so this also checks that the two system layouts come in this
        // order.
        assertEquals(List.of("官方键鼠 WASD", "官方键鼠 方向键"), names(CMds.systemLayoutList));
        assertEquals(List.of("我的布局"), names(CacheManager.getAllLayouts().getProgramList()));
        // The recorded getToken request must carry the same token that SetUserToken received.
        assertTrue(app.request("jyapi/getToken").contains("user_token=" + token));
        // The engine log shows the token only as "set", but the sn field is present.
        assertTrue(AppHarness.engineLogged("sdkLoading https://play.playbox.example/ sn= token=set"));
        // 登录之后：广告 SDK、设备信息上报、排队服务
        assertFalse(ShadowLog.getLogsForTag("TTAdSdk").isEmpty());
        assertNotNull(app.request("api/init"));
        // Builds the CloudGameQueService that was started after login, so its static isStarted
        // flag can be read.
        app.followService(CloudGameQueService.class);
        assertTrue(CloudGameQueService.isStarted);
    }

    @Test
    public void resumeRefreshesUserInfoAndAdConfigOnceAuthorized() {
        app.startMain();
        app.login("玩家");
        app.reopen(app.main); // 还没有 auth：回到前台不刷新

        // 页面取设备号：SP auth 置上，之后每次回到前台都刷新用户信息和广告配置，带上设备号
        String sn = app.bridge().GetMultiConfigFormTool("{\"key\":\"sn\"}");
        // The second return to the foreground is the first one made with auth set in SP.
        app.reopen(app.main);
        AppHarness.waitFor("adConfig", () -> app.request("api/adConfig") != null);
        // Pulls the value between "sn=" and the next comma from the recorded request dump. For
        // example, "a=1, sn=abc9, model=x" gives "abc9".
        String sent = app.request("api/adConfig").replaceAll(".*\\bsn=([^,]*),.*", "$1");
        assertFalse(sent.isEmpty());
        // The device number handed to the page must be the same one the ad-config request sent.
        assertEquals("{\"sn\":\"" + sent + "\"}", sn);
        // The default of -1 tells an unset value apart from the stored 0.
        AppHarness.waitFor("user info asked, ad config stored", () -> app.request("users/userInfo").contains("sn=" + sent + ",")
                && (int) SPUtil.getSP(AppHarness.app(), "adConfig", -1) == 0);
        // Exactly one request: the foreground return before authorization sent none.
        assertEquals(1, app.requests("api/adConfig").size());
    }

    @Test
    public void emptyTokenGetsNoCloudTokenAndNoEngine() {
        app.startMain();
        // No user_token key: the call is refused and nothing is sent.
        assertFalse(app.bridge().SetUserToken("{}"));

        // An empty value is accepted, and getToken is still sent with it (the request shows
        // "user_token=,"). The failure surfaces only as a toast.
        assertTrue(app.bridge().SetUserToken("{\"user_token\":\"\"}"));
        AppHarness.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("获取云游戏令牌失败 | "));
        assertTrue(app.request("jyapi/getToken").contains("user_token=,"));
        assertFalse(AppHarness.engineLogged("sdkLoading"));
    }

    @Test
    public void tokenTheServerRejectsToastsItsStatus() {
        app.startMain();
        // This token was never registered through addUser. The toast repeats the server's reply,
        // including its status.
        app.bridge().SetUserToken("{\"user_token\":\"tk-expired\"}");
        AppHarness.waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("获取云游戏令牌失败 | "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("\"status\":401"));
        assertFalse(AppHarness.engineLogged("sdkLoading"));
    }

    /** 用户在别处存过的布局（服务器的 api/handleAdd） */
    private void saveLayoutOnServer(String token, String name) throws Exception {
        // programName in the content matches name, so names() can find the layout after login.
        FormBody body = new FormBody.Builder().add("user_token", token).add("name", name)
                .add("content", "{\"programName\":\"" + name + "\",\"gameName\":\"cloud_tank\",\"viewDataList\":[]}").build();
        // A synchronous post through the shared client; the response is closed at once because
        // only the server-side record matters.
        OkhttpRequest.getClient().newCall(new Request.Builder().url(app.server.baseUrl() + "/api/handleAdd").post(body).build())
                .execute().close();
    }

    /**
     * Maps programs to their names in order, so equality asserts compare both names and order.
     */
    private static List<String> names(List<CustomLayoutBean.Program> programs) {
        List<String> names = new ArrayList<>();
        for (CustomLayoutBean.Program p : programs) {
            names.add(p.getProgramName());
        }
        return names;
    }
}
