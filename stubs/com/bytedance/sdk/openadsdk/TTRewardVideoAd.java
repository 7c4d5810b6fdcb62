// Stand-in for the Pangle (穿山甲) ad SDK interface com.bytedance.sdk.openadsdk.TTRewardVideoAd: never handed out (no ad).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

/** 激励视频广告 */
public interface TTRewardVideoAd {

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName);

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        /**
         * 新版SDK的发奖回调。default 让只实现旧版回调的监听（ads.adapter）也能编译。
         */
        default void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        }

        void onSkippedVideo();
    }
}
