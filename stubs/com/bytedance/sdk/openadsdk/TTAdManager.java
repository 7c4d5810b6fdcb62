// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.TTAdManager: every load fails with "no ad", posted on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TTAdManager {

    static final String TAG = "TTAdSdk";

    /** 穿山甲的"无广告填充"错误码 */
    static final int ERROR_NO_AD = 20001;
    static final String MSG_NO_AD = "没有广告";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        // Every load in this stub fails with the no-ad error on the main looper; the Pangle SDK
        // requests ads over the network and can report success.
        return new TTAdNative() {
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                // 无广告立即失败，远早于 timeout
                fail("splash", adSlot, () -> listener.onSplashLoadFail(new CSJAdError(ERROR_NO_AD, MSG_NO_AD)));
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                fail("reward video", adSlot, () -> listener.onError(ERROR_NO_AD, MSG_NO_AD));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                fail("full screen video", adSlot, () -> listener.onError(ERROR_NO_AD, MSG_NO_AD));
            }
        };
    }

    /** 没有SDK要的权限可申请：无广告，不申请 */
    public void requestPermissionIfNecessary(Context context) {
    }

    private void fail(String kind, AdSlot adSlot, Runnable callback) {
        Log.i(TAG, "load " + kind + " codeId=" + adSlot.getCodeId() + ": " + MSG_NO_AD);
        mainHandler.post(callback);
    }
}
