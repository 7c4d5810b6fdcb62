/*
 * Tests ChromeWebView's single loading entry point and its cookie backup. loadUrlOrHtml must run a
 * javascript: string as script without the prefix, load http(s) and file: strings as URLs, and
 * show anything else as HTML data. The cookie test expects syncCookie to keep a copy that survives
 * a wiped CookieManager, can be read back and written back, until clearCookies drops it.
 */
package com.miretix.chrome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChromeWebViewTest {

    @Test
    public void loadUrlOrHtmlRunsScriptLoadsUrlOrShowsHtml() {
        ChromeWebView webView = new ChromeWebView(RuntimeEnvironment.getApplication());
        ShadowWebView shadow = shadowOf(webView);

        webView.loadUrlOrHtml("javascript:window.interactObj.GameOut.connect('{}')");
        // The script is evaluated without its javascript: prefix.
        assertEquals("window.interactObj.GameOut.connect('{}')", shadow.getLastEvaluatedJavascript());

        webView.loadUrlOrHtml("https://play.playbox.example/mh/?t=1");
        assertEquals("https://play.playbox.example/mh/?t=1", shadow.getLastLoadedUrl());
        webView.loadUrlOrHtml("file:/data/user/0/h5/game/index.html");
        assertEquals("file:/data/user/0/h5/game/index.html", shadow.getLastLoadedUrl());

        webView.loadUrlOrHtml("<p>协议: 内容</p>");
        // Markup goes through loadDataWithBaseURL, so the last loaded URL is still the file one.
        assertEquals("<p>协议: 内容</p>", shadow.getLastLoadDataWithBaseURL().data);
        assertEquals("file:/data/user/0/h5/game/index.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void cookieBackupRestoresLostCookiesUntilCleared() {
        Application app = RuntimeEnvironment.getApplication();
        // An instance is created before any cookie calls; the instance itself is not used.
        new ChromeWebView(app);
        String url = "https://play.playbox.example/mh/";
        CookieManager.getInstance().setCookie(url, "token=abc");

        // Returns the cookie CookieManager holds and keeps a copy.
        assertEquals("token=abc", ChromeWebView.syncCookie(url));
        CookieManager.getInstance().removeAllCookies(null);
        // After the wipe, the copy answers on its own.
        assertEquals("token=abc", ChromeWebView.getCookie(url, app));
        assertEquals("token=abc", ChromeWebView.syncCookie(url));
        // syncCookie has written the copy back into CookieManager.
        assertEquals("token=abc", CookieManager.getInstance().getCookie(url));

        ChromeWebView.clearCookies();
        // clearCookies also drops the copy, so nothing restores the cookie afterwards.
        assertNull(ChromeWebView.getCookie(url, app));
        assertNull(ChromeWebView.syncCookie(url));
    }
}
