/*
 * Handles the splash ad SDK's load results by placing the splash view into the given container and
 * wiring interaction events to the caller's callback. Errors and timeouts both end in
 * callback.onError, the timeout with its own fixed code. When a custom skip view is supplied, it
 * gets a click listener and the SDK's own countdown is turned off.
 */
package ads.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import ads.util.ActivityStateChecker;
import ads.util.StringDecoder;

/**
 * 开屏回调
 */
public class SplashLoadListener implements TTAdNative.SplashAdListener {

    public final AdCallback.SplashAdCallback callback;

    public final Activity activity;

    /**
     * 承载开屏视图的容器
     */
    public final ViewGroup container;

    /**
     * 自定义跳过按钮，可为空
     */
    public final View skipView;

    public SplashLoadListener(AdLoader loader, AdCallback.SplashAdCallback callback, Activity activity, ViewGroup container, View skipView) {
        this.callback = callback;
        this.activity = activity;
        this.container = container;
        this.skipView = skipView;
    }

    /**
     * 错误回调
     * @param code 错误码
     * @param message 错误信息
     */
    @Override
    public void onError(int code, String message) {
        callback.onError(code, message);
    }


    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        // A null ad or a finished activity ends the load silently: no callback fires, not even
        // onError.
        if(ad==null){
            return;
        }
        if(!ActivityStateChecker.isAlive(activity)){
            return;
        }
        callback.onAdLoaded();
        ad.setSplashInteractionListener(new SplashInteractionListener(this));
        View view = ad.getSplashView();
        // Clearing the container first leaves exactly one splash view in it, even if the container
        // is reused.
        container.removeAllViews();
        container.addView(view);
        // 有自定义跳过按钮时关闭SDK自带倒计时
        if (skipView != null) {
            skipView.setOnClickListener(new SplashSkipClickListener(this));
            ad.setNotAllowSdkCountdown();
        }
    }

    /**
     * 超时回调
     */
    @Override
    public void onTimeout() {
        callback.onError(-30000, StringDecoder.decode("\u9dd5\uacc8\ua21f\uac54\u7319\u9aa8"));
    }
}
