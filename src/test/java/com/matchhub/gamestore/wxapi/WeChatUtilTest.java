/*
 * Checks that with no WeChat app installed, both the login call and a URL share report status 2
 * once each through the listener and return without fetching the share thumbnail. The helper is
 * set up with the application, then given a listener that logs every callback into one list, then
 * both actions run.
 */
package com.matchhub.gamestore.wxapi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** 没有微信时：授权和分享都经 onWeChatStatus(2) 报“未安装微信”，不去下载缩略图 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeChatUtilTest {
    @Test
    public void withoutWeChatAuthAndShareReportNotInstalled() throws Exception {
        List<String> events = new ArrayList<>();
        // The Robolectric application has no WeChat package installed, which is the case under
        // test.
        WeChatUtil.init(RuntimeEnvironment.getApplication());
        WeChatUtil.setOnWeChatListener(new WeChatUtil.OnWeChatListener() {
            @Override
            public void onWeChatCode(String code) {
                events.add("code " + code);
            }

            @Override
            public void onWeChatStatus(int status) {
                events.add("status " + status);
            }
        });
        // Must report status 2 and never reach onWeChatCode.
        WeChatUtil.gotoWeChatAuth();
        // 端口 1 无服务：若去下载缩略图会抛 IOException
        WeChatUtil.shareUrl("https://play.playbox.example/share", "标题", "描述", "http://127.0.0.1:1/icon.png", true);
        // Exactly two events; any exception from a thumbnail fetch would escape the method and
        // fail the test before this line.
        assertEquals(List.of("status 2", "status 2"), events);
    }
}
