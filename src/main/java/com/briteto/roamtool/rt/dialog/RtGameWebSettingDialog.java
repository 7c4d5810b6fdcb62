/*
 * Shows a settings web page in a dialog with a transparent background and no dimming. build
 * inflates the layout and hands it to the private constructor, which sets up a WebView and queues
 * the page load. A WebViewClient keeps navigation inside the same view and copies cookies for each
 * URL through syncCookie, while a WebChromeClient drives the round progress bar. onClick closes
 * the dialog for two view ids, and for tv_close_game also sends a back key press 200 ms later.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miretix.chrome.ChromeWebView;
import com.miretix.dialog.ViewDialog;
import com.miretix.util.BaseUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.widget.RoundProgressBar;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.R;
import com.briteto.roamtool.rt.CloudGameConfig;
import com.briteto.roamtool.ui.App;
import com.briteto.roamtool.utils.CMds;

import java.io.File;
import java.util.Locale;

public class RtGameWebSettingDialog extends ViewDialog implements View.OnClickListener {

    private OnGameWebSettingListener onGameWebSettingListener;

    /**
     * Private, so instances come only from build; 80 dp and 50 dp, converted to pixels, are passed
     * as the horizontal and vertical fixed space.
     */
    private RtGameWebSettingDialog(Activity activity, View parentView, OnGameWebSettingListener onGameWebSettingListener) {
        super(activity, parentView);
        this.onGameWebSettingListener = onGameWebSettingListener;

        initUI(activity, parentView);
        int fixedHorizontalSpace = ScreenUtil.dip2px(activity, 80);
        int fixedVerticalSpace = ScreenUtil.dip2px(activity, 50);
        setBgTransparent().setFixedBothSideSpace(fixedHorizontalSpace, fixedVerticalSpace);
        // A dim amount of zero leaves whatever is behind the dialog undarkened.
        window.setDimAmount(0F);
    }

    private void initUI(Activity activity, View parentView) {
        WebView mWebView = parentView.findViewById(R.id.web_setting);
        RoundProgressBar mRpbMain = parentView.findViewById(R.id.rpb_main);
        mRpbMain.setProgress(0);
        // This switch is static and covers every WebView in the process, and it is on only in
        // debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        WebSettings webSettings = mWebView.getSettings();
        // Replaces the whole default user agent rather than appending to it; App.lang fills the
        // %s, so "en" gives a string beginning "Language/en".
        String uaFlag = String.format(Locale.getDefault(), "Language/%s Matchhub/Android/SettingPage", App.lang);
        Log.i("logs", "uaFlag====" + uaFlag);
        webSettings.setUserAgentString(uaFlag);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // The cache, database and geolocation stores each get their own subfolder under the root
        // chosen by getFilesPath.
        webSettings.setAppCachePath(getFilesPath(activity, "appCache"));
        webSettings.setDatabasePath(getFilesPath(activity, "databases"));
        webSettings.setGeolocationDatabasePath(getFilesPath(activity, "geoLocation"));
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning true for every URL stops the WebView from navigating on its own; only URLs
            // starting with "http" or "www" are loaded again into this view, and other schemes,
            // such as "tel:123", are dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("logs", "shouldOverrideUrlLoading url====" + url);
                // Cookies for the target are copied before it loads; the boolean from syncCookie
                // is not checked here.
                syncCookie(activity, url);
                if (url.startsWith("https") || url.startsWith("http") || url.startsWith("www")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress runs from 0 to 100: 0 shows the bar, 100 hides it, and values in
                // between move the bar without changing its visibility.
                mRpbMain.setProgress(newProgress);
                if (newProgress == 0) {
                    mRpbMain.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    mRpbMain.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Posting defers the load until the view's queue runs it, after setup ends; the address is
        // the setting URL with CloudGameConfig.record_id appended.
        mWebView.post(() -> {
            webSettings.setBlockNetworkImage(false);
            mWebView.loadUrl(CMds.getSettingUrl() + CloudGameConfig.record_id);
        });
    }

    /**
     * Reads cookies for url from the WebView store, falling back to ChromeWebView, then writes any
     * found value back and flushes it. Returns false if neither source has one, otherwise whether
     * the store now holds a cookie for url.
     */
    public static boolean syncCookie(Activity activity, String url) {
        // CookieSyncManager has to be created before getInstance is called below.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String cookieStr = cookieManager.getCookie(url);
        if (BaseUtil.isEmptyStr(cookieStr)) {
            cookieStr = ChromeWebView.getCookie(url, activity);
        }
        Log.i("logs", "cookieStr====" + (BaseUtil.isEmpty(cookieStr) ? "empty" : "present"));
        if (BaseUtil.isEmpty(cookieStr)) {
            return false;
        }
        cookieManager.setCookie(url, cookieStr);
        CookieSyncManager.getInstance().sync();
        return !BaseUtil.isEmpty(cookieManager.getCookie(url));
    }

    /**
     * Uses the external app files directory when storage is mounted or built in, otherwise
     * internal files, and appends fileName, for example root + "/appCache"; the folder is not
     * created here.
     */
    public String getFilesPath(Context context, String fileName) {
        String cacheRoot;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRoot = context.getExternalFilesDir(null).getPath();
        } else {
            cacheRoot = context.getFilesDir().getPath();
        }

        return cacheRoot + File.separator + fileName;
    }

    public static RtGameWebSettingDialog build(Activity activity, OnGameWebSettingListener onGameWebSettingListener) {
        View parentView = View.inflate(activity, R.layout.dialog_rt_game_web_setting, null);
        return new RtGameWebSettingDialog(activity, parentView, onGameWebSettingListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_close_game) { // 退出游戏
            // 直接走退出
            onBackPressed();
            // Instrumentation's synchronous key sending cannot run on the main thread, so a worker
            // waits 200 ms after the dialog closes and then sends a back key down and up.
            new Thread(() -> {
                try {
                    Thread.sleep(200);
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }).start();
        } else if (id == R.id.tv_exit_setting) {
            onBackPressed();
        }
    }

    public interface OnGameWebSettingListener {
        void onFaceScale(String scaleValue);

        void onBtnAlpha(int originAlpha);

        void onShowRightJoyStick(boolean isChecked);
    }
}
