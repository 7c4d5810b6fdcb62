/*
 * Declares the two listener contracts the ad adapter uses to report events back to its caller.
 * Rewarded video and splash each get a nested interface, and each ends either with a close or
 * dismiss callback or with onError carrying a code and a message.
 */
package ads.adapter;

import android.os.Bundle;

/**
 * 适配层向使用方报告广告事件的回调。
 */
public interface AdCallback {

    /**
     * 激励视频回调
     */
    interface RewardAdCallback {
        void onAdLoaded();

        void onVideoCached();

        void onAdShow();

        void onAdClick();

        void onVideoComplete();

        /**
         * 奖励有效时回调，奖励信息不透传（总是 null）
         */
        void onReward(Bundle rewardInfo);

        void onAdClose();

        void onError(int code, String message);
    }

    /**
     * 开屏回调
     */
    interface SplashAdCallback {
        void onAdLoaded();

        void onAdShow();

        void onAdClick();

        /**
         * 跳过、倒计时结束或点了自定义跳过按钮
         */
        void onAdDismiss();

        void onError(int code, String message);
    }
}
