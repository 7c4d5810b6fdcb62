/*
 * Checks the settings page bridge. setData and getData reach the listener right away, handleUP
 * forwards only the hang_up_timer number from JSON input, and dismiss, QuitGame and miniActivity
 * are posted to the main looper. ResetConfig is checked separately: it sends a rollback call to a
 * given WebView.
 */
package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.miretix.chrome.ChromeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingPageJavaScriptMethodTest {

    /**
     * Records listener calls in the order they arrive, so the test can tell which ran at once and
     * which waited for the looper.
     */
    private final List<String> calls = new ArrayList<>();

    private final SettingPageJavaScriptMethod bridge = new SettingPageJavaScriptMethod(new SettingPageJavaScriptMethod.UserOperatingListener() {
        @Override
        public void setData(String jsMethod) {
            calls.add("setData " + jsMethod);
        }

        @Override
        public String getData() {
            // A fixed settings string, which getData must return to the page unchanged.
            return "{\"opmode\":\"mouse\",\"fps\":\"60\"}";
        }

        @Override
        public void handleUP(int keyCode) {
            calls.add("handleUP " + keyCode);
        }

        @Override
        public void dismiss() {
            calls.add("dismiss");
        }

        @Override
        public void QuitGame() {
            calls.add("QuitGame");
        }

        @Override
        public void miniActivity(String name) {
            calls.add("miniActivity " + name);
        }
    });

    @Test
    public void pageJsonReachesTheDialogAndSettingsComeBack() {
        String change = "{\"column\":\"fps\",\"config\":{\"fps\":\"30\"}}";
        bridge.setData(change);
        assertEquals("{\"opmode\":\"mouse\",\"fps\":\"60\"}", bridge.getData());

        assertTrue(bridge.handleUP("{\"hang_up_timer\":30}"));
        // Plain text is rejected with false. Only the earlier JSON call reaches the listener, with
        // 30 parsed out of it.
        assertFalse(bridge.handleUP("30分钟"));
        assertEquals(List.of("setData " + change, "handleUP 30"), calls);

        // 关闭、退出、最小化在主线程执行；最小化的参数原样传递 ("undefined" 表示没有地址)
        bridge.dismiss();
        bridge.QuitGame();
        bridge.miniActivity("undefined");
        bridge.miniActivity("{\"url\":\"https://play.playbox.example/mh/#/mine\"}");
        // Still two entries: none of the four calls above has run yet.
        assertEquals(2, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismiss", "QuitGame", "miniActivity undefined",
                "miniActivity {\"url\":\"https://play.playbox.example/mh/#/mine\"}"), calls.subList(2, 6));
    }

    @Test
    public void resetConfigTellsThePageToRollBack() {
        ChromeWebView webView = new ChromeWebView(RuntimeEnvironment.getApplication());
        // A static helper that takes any WebView, so a bare ChromeWebView without an activity is
        // enough here.
        SettingPageJavaScriptMethod.ResetConfig(webView);
        assertEquals("window.interactObj.ResetConfig.connect()", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
