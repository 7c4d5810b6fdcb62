/*
 * ChromeActivity passes a single object of this type both as the progress receiver and as
 * ChromeWebView's client listener.
 */
package com.miretix.chrome;

/**
 * ChromeActivity 的网页回调：WebViewClient 的回调加上加载进度（0-100）。
 */
public interface OnChromeListener extends OnWebViewClientListener {

    void onProgressChanged(int newProgress);
}
