// Stand-in for the Pangle (穿山甲) ad SDK interface com.bytedance.sdk.openadsdk.TTSplashAd (the older splash API): never handed out (no ad).
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** 旧版开屏广告 */
public interface TTSplashAd {

    void setSplashInteractionListener(AdInteractionListener listener);

    View getSplashView();

    /** 关闭SDK自带的倒计时跳过按钮 */
    void setNotAllowSdkCountdown();

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
