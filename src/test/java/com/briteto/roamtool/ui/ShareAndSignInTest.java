/*
 * Robolectric tests of sharing, joining a QQ group, opening a mini program, sign-in links and pay
 * links, on a device with no WeChat, QQ or Google services installed. Links go through the
 * WebView's own WebViewClient.shouldOverrideUrlLoading by way of open(). Results are read from
 * toasts, the harness's page loads, recorded requests, log tags and started intents. A WeChat
 * sign-in reply is simulated by launching WXEntryActivity and calling its onResp directly.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import com.briteto.roamtool.AppHarness;
import com.matchhub.gamestore.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 任务 15：分享、加 QQ 群、小程序、页面里的微信/QQ/Google 登录链接、支付链接（本机没有微信、QQ、Google 服务） */
@RunWith(RobolectricTestRunner.class)
public class ShareAndSignInTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void sharingAndJoiningReportTheMissingApps() {
        app.startMain();
        // The two trailing flags pick the target: true,false reports WeChat missing, and
        // false,true reports QQ missing. The second call also passes an empty icon URL.
        app.bridge().shareUrl("https://play.playbox.example/mh/", "坦克", "一起玩", app.server.baseUrl() + "/files/icon/cloud_tank.png", true, false);
        waitForToast("未安装微信");
        app.bridge().shareUrl("https://play.playbox.example/mh/", "坦克", "一起玩", "", false, true);
        waitForToast("未安装QQ");

        // The latest toast is already "未安装QQ", so without this reset the next wait would pass at
        // once.
        ShadowToast.reset();
        app.bridge().joinQQGroup("{\"url\":\"https://qm.qq.com/q/1\",\"key\":\"k1\"}");
        waitForToast("未安装QQ");
        // A JSON array instead of an object; the parse-error toast repeats the input.
        app.bridge().joinQQGroup("[1]");
        waitForToast("joinQQGroup|数据解析错误 | [1]");

        app.bridge().JumpMini("pages/index/index"); // 微信不在：请求发不出去，代码不作提示
        AppHarness.idle();
        // No intent is started.
        assertNull(shadowOf(app.main).getNextStartedActivity());
    }

    @Test
    public void loginLinksStartTheirFlowsAndFail() {
        app.startMain();
        // Taken before the links so that the final check proves no redirect page was loaded.
        int loads = AppHarness.pageLoads().size();
        String back = Uri.encode("https://play.playbox.example/mh/#/login?from=app");

        assertFalse(open("https://open.weixin.qq.com/connect/qrconnect?appid=wx1&redirect_uri=" + back + "&response_type=code"));
        waitForToast("未安装微信");
        assertFalse(open("https://graph.qq.com/oauth2.0/authorize?client_id=1&redirect_uri=" + back));
        // The QQ flow fails with a toast and reports the encoded redirect to the logger.
        waitForToast("授权失败，请重试");
        AppHarness.waitFor("report", () -> app.request("api/user/logger") != null
                && app.request("api/user/logger").contains("qqRedirectUri:" + back));
        assertFalse(open("https://accounts.google.com/o/oauth2/auth?client_id=1&redirect_uri=" + back + "&state=s1"));
        AppHarness.idle();
        // The Google flow only shows up as a "Login" entry under the GoogleUtil log tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleUtil").stream().anyMatch(l -> l.msg.startsWith("Login")));
        // 登录失败：页面不跳到回调地址
        assertEquals(loads, AppHarness.pageLoads().size());
    }

    /** 微信的回复交到 WXEntryActivity（微信不在：这里直接交给它） */
    @Test
    public void weChatAnswerLoadsTheRedirectOnceDecodedWithItsCode() {
        app.startMain();
        // The redirect already holds %26 and %2B. It is loaded with them intact and
        // "&code=wxcode1" added, so the outer Uri.encode layer is removed exactly once.
        String back = Uri.encode("https://play.playbox.example/mh/#/login?from=app&r=a%26b%2Bc");
        assertFalse(open("https://open.weixin.qq.com/connect/qrconnect?appid=wx1&redirect_uri=" + back + "&response_type=code"));
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode1");
        List<String> loads = AppHarness.pageLoads();
        assertEquals("https://play.playbox.example/mh/#/login?from=app&r=a%26b%2Bc&code=wxcode1", loads.get(loads.size() - 1));

        ShadowToast.reset();
        // A user cancel gives a toast and no new page load.
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForToast("授权失败，请重试");
        assertEquals(loads.size(), AppHarness.pageLoads().size());
    }

    private void weChatAnswers(int errCode, String code) {
        // Launched directly because no WeChat app exists to deliver the reply. The entry activity
        // finishes after both an OK and a cancel reply.
        WXEntryActivity entry = app.launch(WXEntryActivity.class, new Intent(AppHarness.app(), WXEntryActivity.class));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        entry.onResp(resp);
        AppHarness.idle();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payLinksGoToTheInstalledPayApp() {
        app.startMain();
        // The https pay page returns false and toasts when WeChat is missing. The weixin scheme
        // returns true but starts nothing.
        assertFalse(open("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1"));
        waitForToast("未安装微信");
        assertTrue(open("weixin://wap/pay?prepayid=1"));
        assertNull(shadowOf(app.main).getNextStartedActivity());

        // Once the packages are installed, each pay scheme opens as an ACTION_VIEW intent carrying
        // the unchanged link.
        install("com.tencent.mm");
        install("com.eg.android.AlipayGphone");
        assertTrue(open("weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(app.main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());
        assertTrue(open("alipays://platformapi/startApp?appId=20000067"));
        assertEquals("alipays://platformapi/startApp?appId=20000067", shadowOf(app.main).getNextStartedActivity().getDataString());
    }

    /** 页面里点了链接：WebView 问 shouldOverrideUrlLoading */
    private boolean open(String url) {
        // The client the app set on its WebView. idle afterwards lets posted work such as toasts
        // run before checks.
        WebViewClient client = shadowOf(app.webView()).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(app.webView(), url);
        AppHarness.idle();
        return handled;
    }

    /**
     * A PackageInfo with only a package name is enough for the shadow package manager to treat the
     * app as installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(AppHarness.app().getPackageManager()).installPackage(info);
    }

    private static void waitForToast(String text) {
        // Exact match against the newest toast only.
        AppHarness.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
