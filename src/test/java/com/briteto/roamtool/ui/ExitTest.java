/*
 * Checks the back key on MainActivity. While the web view has history, back goes back inside the
 * page. On the home route the first press shows a toast, and the second sends api/device/clear
 * with the user token before exiting. Two history entries are pushed through the shadow, so the
 * first press has somewhere to go back to.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.briteto.roamtool.AppHarness;
import com.miretix.okhttplib.OkhttpRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

/** 任务 17：首页连按两次返回键，解除设备绑定（api/device/clear）后退出；其他页面返回键是网页后退 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void backTwiceOnAHomePageClearsTheDeviceThenExits() throws Exception {
        app.startMain();
        String token = app.login("玩家");
        app.afterLogin();
        // Reset so that the no-toast check sees only the toasts from this test.
        ShadowToast.reset();
        // 页面里的路由（单页应用的 # 地址）：首页 → 游戏详情，返回键回到首页
        shadowOf(app.webView()).pushEntryToHistory("https://play.playbox.example/mh/?t=1#/mgcont/cloudgame/gameindex");
        shadowOf(app.webView()).pushEntryToHistory("https://play.playbox.example/mh/?t=1#/mgcont/gamedetail?game_key=cloud_tank");
        back();
        assertEquals(1, shadowOf(app.webView()).getGoBackInvocations());
        // A press that goes back in the page shows no exit warning.
        assertNull(ShadowToast.getTextOfLatestToast());

        back();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // The first press on the home route only warns; clear is not sent yet.
        assertNull(app.request("api/device/clear"));

        // 第二次：请求发出，应答后主线程上调 System.exit(0)。这里不跑主线程，等应答投递后丢掉它
        app.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        long end = System.currentTimeMillis() + 10_000;
        // Waits until the request is logged and OkHttp has no running calls, so the answer has
        // already been posted to the main queue before that queue is reset.
        while (app.request("api/device/clear") == null || OkhttpRequest.getClient().dispatcher().runningCallsCount() > 0) {
            assertTrue("timed out waiting for api/device/clear", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        ((ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue())).reset();
        assertTrue(app.request("api/device/clear").contains("user_token=" + token));
        // Still one goBack in total: the presses on the home route did not go back in the page.
        assertEquals(1, shadowOf(app.webView()).getGoBackInvocations());
    }

    /**
     * Presses back and drains the main looper, so any toast or page navigation is visible to the
     * checks.
     */
    private void back() {
        app.main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHarness.idle();
    }
}
