/*
 * ChromeWebView's inner WebViewClient calls these methods on a listener, which may be null.
 */
package com.miretix.chrome;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * ChromeWebView 的 WebViewClient 回调。
 */
public interface OnWebViewClientListener {

    /**
     * 与 WebViewClient 相同：返回 true 时 WebView 不加载该地址（由调用方处理），false 时照常加载。
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * favicon may be null, as with WebViewClient.onPageStarted.
     */
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    /**
     * 主页面加载失败
     */
    void onUrlLoadFail(WebView view, int errorCode, CharSequence description);
}
