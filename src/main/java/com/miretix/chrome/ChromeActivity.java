/*
 * A template activity for web pages. onCreate sets the layout, gets the ChromeWebView from the
 * subclass, installs a WebChromeClient that forwards load progress, and only then calls onLoad. A
 * single OnChromeListener set in onLoad receives both progress and page events.
 */
package com.miretix.chrome;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 网页界面的基类。onCreate 里依次：setContentView(getLayoutId())、initView() 取得 ChromeWebView、
 * 装上进度回调、onLoad()。子类在 onLoad 中用 setOnChromeListener 接收网页回调并加载页面。
 */
public abstract class ChromeActivity extends AppCompatActivity {

    private ChromeWebView chromeWebView;
    private OnChromeListener onChromeListener;

    protected abstract int getLayoutId();

    /**
     * 在 setContentView 之后调用，返回界面中的 ChromeWebView
     */
    protected abstract ChromeWebView initView();

    /**
     * 界面和 WebView 准备好之后调用
     */
    protected abstract void onLoad();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        chromeWebView = initView();
        // This replaces any WebChromeClient set inside initView. Progress that arrives before
        // setOnChromeListener is dropped.
        chromeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (onChromeListener != null) {
                    onChromeListener.onProgressChanged(newProgress);
                }
            }
        });
        // onLoad runs last, so chromeWebView already exists when the subclass calls
        // setOnChromeListener.
        onLoad();
    }

    public void setOnChromeListener(OnChromeListener onChromeListener) {
        this.onChromeListener = onChromeListener;
        // One object serves as both listeners because OnChromeListener extends
        // OnWebViewClientListener. Calling this before initView has returned would dereference a
        // null chromeWebView.
        chromeWebView.setWebViewClientListener(onChromeListener);
    }
}
