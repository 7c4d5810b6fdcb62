/*
 * Forwards playback events of a loaded reward video to the reward callback held by the owning load
 * listener, so each SDK event becomes one call on the callback the loader received. Close, show,
 * bar click, completion and video error map one to one, the reward fires only on a valid
 * verification, and skipping is ignored.
 */
package ads.adapter;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ads.util.StringDecoder;

public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

    /**
     * 所属的激励视频加载回调
     */
    public final RewardLoadListener outer;

    public RewardInteractionListener(RewardLoadListener loadListener) {
        outer = loadListener;
    }

    @Override
    public void onAdClose() {
        outer.callback.onAdClose();
    }

    @Override
    public void onAdShow() {
        outer.callback.onAdShow();
    }

    @Override
    public void onAdVideoBarClick() {
        outer.callback.onAdClick();
    }

    /**
     * 广告奖励
     * @param isRewardValid
     * @param rewardAmount
     * @param rewardName
     * @param code
     * @param errMsg
     */
    @Override
    public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int code, String errMsg) {
        // Only a valid verification grants the reward; amount, name, code and message are not
        // passed on, and onReward receives null.
        if (isRewardValid) {
            outer.callback.onReward(null);
        }
    }

    @Override
    public void onVideoComplete() {
        outer.callback.onVideoComplete();
    }

    @Override
    public void onVideoError() {
        outer.callback.onError(-30001, StringDecoder.decode("\u76d8\u680d\u6b85\u74af"));
    }

    @Override
    public void onSkippedVideo() {
    }
}
