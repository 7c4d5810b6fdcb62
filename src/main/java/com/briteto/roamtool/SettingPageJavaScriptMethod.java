/*
 * Bridge between the in-game settings page and its host screen. Calls from the page arrive on the
 * WebView's JavaScript thread. Data calls (setData, getData, handleUP) reach the listener on that
 * same thread, while window actions (dismiss, QuitGame, miniActivity) are posted to the main
 * thread. ResetConfig works the other way round and pushes a notice into the page.
 */
package com.briteto.roamtool;

import android.webkit.JavascriptInterface;

import com.miretix.chrome.ChromeWebView;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏内设置页面的 JS 交互接口 (页面中名为 interactObj)。
 * 页面的 JSON 原样交给 UserOperatingListener；关闭、退出、最小化等界面操作切到主线程执行。
 */
public class SettingPageJavaScriptMethod {

    public interface UserOperatingListener {
        /**
         * 页面修改了一项设置：{"column":"名称","config":{…}}
         */
        void setData(String json);

        /**
         * 页面显示所需的当前设置 (JSON)
         */
        String getData();

        /**
         * 挂机设置
         */
        void handleUP(int hangUpTimer);

        void dismiss();

        void QuitGame();

        /**
         * 最小化游戏；data 为页面传来的 JSON ({"url":"…"}) 或 "undefined"
         */
        void miniActivity(String data);
    }

    private final UserOperatingListener listener;

    public SettingPageJavaScriptMethod(UserOperatingListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void setData(String params) {
        LogUtil.d("SettingPage setData:" + params);
        // Forwarded without parsing or checks; the listener runs on the JavaScript thread, so it
        // must not touch views directly.
        listener.setData(params);
    }

    @JavascriptInterface
    public String getData() {
        String data = listener.getData();
        LogUtil.d("SettingPage getData:" + data);
        return data;
    }

    /**
     * 挂机设置：{"hang_up_timer":挂机时长}
     */
    @JavascriptInterface
    public boolean handleUP(String params) {
        LogUtil.d("SettingPage handleUP:" + params);
        try {
            // getInt throws for a missing key or a non-numeric value. {"hang_up_timer":30} passes
            // 30, while {} returns false without calling the listener, which runs on the
            // JavaScript thread.
            int hangUpTimer = new JSONObject(params).getInt("hang_up_timer");
            listener.handleUP(hangUpTimer);
            return true;
        } catch (JSONException e) {
            LogUtil.e("SettingPage handleUP:" + e.getMessage());
            return false;
        }
    }

    @JavascriptInterface
    public void dismiss() {
        // The method reference binds the listener now but runs it later on the main thread, after
        // this call has already returned to the page.
        MainHandler.getInstance().post(listener::dismiss);
    }

    @JavascriptInterface
    public void QuitGame() {
        LogUtil.d("SettingPage QuitGame");
        MainHandler.getInstance().post(listener::QuitGame);
    }

    @JavascriptInterface
    public void miniActivity(String params) {
        LogUtil.d("SettingPage miniActivity:" + params);
        MainHandler.getInstance().post(() -> listener.miniActivity(params));
    }

    /**
     * 设置未生效时 (主线程调用) 通知页面把控件恢复为当前设置：页面收到后重新调用 getData
     */
    public static void ResetConfig(ChromeWebView chromeWebView) {
        LogUtil.d("SettingPage ResetConfig");
        // The javascript: URL runs window.interactObj.ResetConfig.connect() inside the page, so it
        // only has an effect once the page has defined that object.
        chromeWebView.loadUrlOrHtml("javascript:window.interactObj.ResetConfig.connect()");
    }
}
