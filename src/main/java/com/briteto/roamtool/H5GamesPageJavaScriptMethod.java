/*
 * Bridge object a WebView exposes to an H5 game page. Its methods are called on the WebView's
 * JavaScript thread, so GetShareData answers synchronously from the listener. SetDirection parses
 * the page's JSON on that thread and passes only the result to the main thread.
 */
package com.briteto.roamtool;

import android.webkit.JavascriptInterface;

import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 游戏页面的 JS 交互接口 (页面中名为 interactObj)：取分享数据、设置横竖屏。
 */
public class H5GamesPageJavaScriptMethod {

    public interface UserOperatingListener {
        /**
         * 分享数据 (api/shareData 的 data)，尚未取到时为 null
         */
        String getShareDataStr();

        /**
         * isH 为 true 时竖屏，false 时横屏
         */
        void setDirection(boolean isH);
    }

    private final UserOperatingListener listener;

    public H5GamesPageJavaScriptMethod(UserOperatingListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public String GetShareData() {
        String shareData = listener.getShareDataStr();
        LogUtil.d("H5Game GetShareData:" + shareData);
        return shareData;
    }

    /**
     * 设置游戏方向：{"is_portrait":true} 竖屏，false 横屏；在主线程切换
     */
    @JavascriptInterface
    public boolean SetDirection(String params) {
        LogUtil.d("H5Game SetDirection:" + params);
        try {
            // getBoolean throws JSONException for malformed JSON or a missing key, so the page
            // gets false and no change is posted; {"is_portrait":true} returns true.
            boolean isPortrait = new JSONObject(params).getBoolean("is_portrait");
            // Posted rather than called directly because changing orientation belongs on the main
            // thread; returning true only means the request was parsed.
            MainHandler.getInstance().post(() -> listener.setDirection(isPortrait));
            return true;
        } catch (JSONException e) {
            LogUtil.e("H5Game SetDirection:" + e.getMessage());
            return false;
        }
    }
}
