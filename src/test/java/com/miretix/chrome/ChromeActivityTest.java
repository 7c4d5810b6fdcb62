/*
 * Tests ChromeActivity's hook order and listener routing through a subclass that logs each hook.
 * Setup must call getLayoutId, initView and onLoad in that order. onLoad registers a listener and
 * loads a page. The test then calls the shadow WebView's clients directly, the way a real page
 * would, and expects each event to reach the listener with its URL, progress or error code.
 */
package com.miretix.chrome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromeActivityTest {

    /**
     * Public and static so that Robolectric can create it as an activity.
     */
    public static class PageActivity extends ChromeActivity {
        /**
         * Package-private so the test can read the hook log and the web view after setup.
         */
        final List<String> calls = new ArrayList<>();
        ChromeWebView webView;

        @Override
        protected int getLayoutId() {
            calls.add("layout");
            // Any library layout works here, because initView then sets the web view itself as the
            // content.
            return com.miretix.library.R.layout.dialog_app_update_miretix_port;
        }

        @Override
        protected ChromeWebView initView() {
            calls.add("initView");
            // Kept in a field so the test can reach the same instance the activity loads into.
            webView = new ChromeWebView(this);
            setContentView(webView);
            return webView;
        }

        @Override
        protected void onLoad() {
            calls.add("onLoad");
            setOnChromeListener(new OnChromeListener() {
                @Override
                public void onProgressChanged(int newProgress) {
                    calls.add("progress " + newProgress);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only weixin: links are taken over; other URLs keep loading in the web view.
                    return url.startsWith("weixin:");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    calls.add("started " + url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    calls.add("finished " + url);
                }

                @Override
                public void onUrlLoadFail(WebView view, int errorCode, CharSequence description) {
                    calls.add("fail " + errorCode);
                }
            });
            webView.loadUrlOrHtml("https://play.playbox.example/mh/");
        }
    }

    @Test
    public void hooksRunInOrderAndPageEventsReachTheListener() {
        // setup runs the lifecycle through resume, which must trigger all three hooks and the
        // load.
        PageActivity activity = Robolectric.buildActivity(PageActivity.class).setup().get();
        ShadowWebView shadow = shadowOf(activity.webView);
        // JavaScript and DOM storage are expected to be turned on by the activity, since the
        // subclass never sets them.
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(activity.webView.getSettings().getDomStorageEnabled());
        assertEquals("https://play.playbox.example/mh/", shadow.getLastLoadedUrl());

        WebView view = activity.webView;
        shadow.getWebViewClient().onPageStarted(view, "https://play.playbox.example/mh/", null);
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        shadow.getWebViewClient().onPageFinished(view, "https://play.playbox.example/mh/");
        // Error code -2 must reach onUrlLoadFail unchanged.
        shadow.getWebViewClient().onReceivedError(view, -2, "net", "https://play.playbox.example/mh/");
        // The override answer is returned, not logged, so it is asserted here rather than in the
        // list.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?x=1"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay"));

        // An exact list, so an extra hook call or a reordering fails the test.
        assertEquals(List.of("layout", "initView", "onLoad", "started https://play.playbox.example/mh/",
                "progress 100", "finished https://play.playbox.example/mh/", "fail -2"), activity.calls);
    }
}
