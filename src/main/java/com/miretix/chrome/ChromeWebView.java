/*
 * The constructor applies JavaScript, storage and file-access settings, and installs the inner
 * ChromeClient. ChromeClient forwards page events to the listener and, on a load error while the
 * network checker reports offline, adds a full-size retry overlay. The static part keeps a backup
 * of cookies in SharedPreferences keyed by host; it uses the application context saved by the most
 * recently built ChromeWebView. Until one has been built, syncCookie skips the backup and
 * clearCookies leaves it alone.
 */
package com.miretix.chrome;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.miretix.library.R;

import java.util.regex.Pattern;

/**
 * 带 JS 交互设置的 WebView：loadUrlOrHtml 按内容执行脚本、加载地址或显示 HTML；
 * 无网络时可盖上一层“网络异常，点击重试”；另有一份按域名保存的 Cookie 备份。
 */
public class ChromeWebView extends WebView {

    private static final String JS_PREFIX = "javascript:";
    /** 有协议头且不含空白的字符串视为地址，如 https://…、file:/…、about:blank */
    private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:\\S*$");
    private static final String SP_COOKIE = "chrome_web_cookie";

    /**
     * This is static and overwritten by each new view; it holds the application context, so no
     * Activity is kept.
     */
    private static Context appContext;

    private OnWebViewClientListener webViewClientListener;
    private GetNetWorkStateInterface getNetWorkState;
    /**
     * netErrorView is non-null only while the overlay is showing.
     */
    private TextView netErrorView;

    /**
     * 网络状态查询
     */
    public interface GetNetWorkStateInterface {
        boolean hasNetWork();
    }

    public ChromeWebView(Context context) {
        this(context, null);
    }

    public ChromeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // appContext is stored first, so the static cookie and cache helpers can work from now on.
        appContext = context.getApplicationContext();
        initSettings();
        // Setting another WebViewClient on this view would bypass both listener forwarding and the
        // offline overlay.
        setWebViewClient(new ChromeClient());
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // H5 游戏从解压目录以 file: 地址加载，页面内还要读同目录的文件
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        // Compatibility mode lets a secure page load some insecure content, such as images.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are enabled for this WebView only; setAcceptCookie applies to the
        // whole app.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    public void setWebViewClientListener(OnWebViewClientListener listener) {
        this.webViewClientListener = listener;
    }

    public void setGetNetWorkState(GetNetWorkStateInterface getNetWorkState) {
        this.getNetWorkState = getNetWorkState;
    }

    /**
     * "javascript:" 开头的执行其脚本，地址（带协议头）用 loadUrl 加载，其余当作 HTML 显示。
     */
    public void loadUrlOrHtml(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Trimming is used only to detect the kind of content; the HTML branch renders the
        // original content.
        String str = content.trim();
        // The prefix check ignores case, so "JavaScript:alert(1)" runs "alert(1)".
        if (str.regionMatches(true, 0, JS_PREFIX, 0, JS_PREFIX.length())) {
            evaluateJavascript(str.substring(JS_PREFIX.length()), null);
        } else if (URL_PATTERN.matcher(str).matches()) {
            loadUrl(str);
        } else {
            // With a null base URL the HTML is loaded as about:blank, so relative links in it do
            // not resolve.
            loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    /**
     * 显示或隐藏断网提示层；点击提示层时若已联网则隐藏并重新加载。
     */
    public void showNetErrorView(boolean show) {
        if (!show) {
            if (netErrorView != null) {
                // WebView is a ViewGroup, so the overlay is added and removed as a child view.
                removeView(netErrorView);
                netErrorView = null;
            }
            return;
        }
        // Repeated show requests keep the single existing overlay.
        if (netErrorView != null) {
            return;
        }
        netErrorView = new TextView(getContext());
        netErrorView.setText(R.string.chrome_net_error);
        netErrorView.setTextColor(Color.DKGRAY);
        netErrorView.setBackgroundColor(Color.WHITE);
        netErrorView.setGravity(Gravity.CENTER);
        netErrorView.setOnClickListener(v -> {
            // A click while still offline does nothing and the overlay stays.
            if (hasNetWork()) {
                showNetErrorView(false);
                reload();
            }
        });
        // WebView.LayoutParams with x and y set to 0 places the overlay at the origin, filling the
        // view.
        addView(netErrorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
    }

    private boolean hasNetWork() {
        // With no checker set, the view counts as online, so onReceivedError never shows the
        // overlay.
        return getNetWorkState == null || getNetWorkState.hasNetWork();
    }

    /**
     * 在 WebView 的 Cookie 与本地备份之间同步 url 域名的 Cookie：WebView 有则备份，没有则从备份写回。
     *
     * @return 同步后该地址的 Cookie，没有时为 null
     */
    public static String syncCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // CookieManager returns every cookie for the URL in one string, such as "a=1; b=2".
        String cookie = cookieManager.getCookie(url);
        String host = Uri.parse(url).getHost();
        // A URL with no host, such as "about:blank", or a call made before any view exists,
        // returns the WebView cookie and leaves the backup untouched.
        if (appContext == null || TextUtils.isEmpty(host)) {
            return cookie;
        }
        SharedPreferences sp = appContext.getSharedPreferences(SP_COOKIE, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(cookie)) {
            // One entry per host holds the whole string, so different paths on the same host share
            // a single backup.
            sp.edit().putString(host, cookie).apply();
        } else {
            cookie = sp.getString(host, null);
            if (cookie != null) {
                // "a=1; b=2" is written back as setCookie(url, "a=1") and then setCookie(url,
                // "b=2").
                for (String pair : cookie.split(";")) {
                    cookieManager.setCookie(url, pair.trim());
                }
            }
        }
        // flush writes the cookie store to persistent storage.
        cookieManager.flush();
        return cookie;
    }

    /**
     * 本地备份中 url 域名的 Cookie，没有时为 null
     */
    public static String getCookie(String url, Context context) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        // This reads only the backup, not CookieManager. It uses the passed context, so it works
        // even before any view has been built.
        return context.getSharedPreferences(SP_COOKIE, Context.MODE_PRIVATE).getString(host, null);
    }

    /**
     * 清除 WebView 的资源缓存（可在任意线程调用）。缓存整个应用共用一份，经一个临时的 WebView 清除，
     * 不论有没有 ChromeWebView 还开着
     */
    public static void clearCache() {
        // A WebView must be created on the main thread. clearCache(true) also deletes disk files,
        // and the cache is shared by every WebView in the app.
        new Handler(Looper.getMainLooper()).post(() -> {
            WebView view = new WebView(appContext);
            view.clearCache(true);
            view.destroy();
        });
    }

    /**
     * 清除 WebView 的全部 Cookie 及其本地备份
     */
    public static void clearCookies() {
        // A null callback means the removal runs without notifying anyone. flush then persists the
        // cleared store.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        if (appContext != null) {
            appContext.getSharedPreferences(SP_COOKIE, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    private class ChromeClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // With no listener this returns false, and the WebView loads the URL itself.
            return webViewClientListener != null && webViewClientListener.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (webViewClientListener != null) {
                webViewClientListener.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (webViewClientListener != null) {
                webViewClientListener.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The overlay appears only when the checker reports offline; every error still reaches
            // the listener.
            if (!hasNetWork()) {
                showNetErrorView(true);
            }
            if (webViewClientListener != null) {
                webViewClientListener.onUrlLoadFail(view, errorCode, description);
            }
        }
    }
}
