// Stand-in for the Pangle (穿山甲) ad SDK interface com.bytedance.sdk.openadsdk.TTFullScreenVideoAd: never handed out (no ad).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** 全屏视频广告（也用于新插屏） */
public interface TTFullScreenVideoAd {

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesName);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
