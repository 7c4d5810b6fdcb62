/*
 * Shows the rewarded video held by a RewardLoadListener once it is cached, on the UI thread, using
 * that listener's shared fields cancelled, activity and rewardVideoAd.
 */
package ads.adapter;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ads.util.ActivityStateChecker;

/**
 * 视频缓存完成后在界面线程展示缓存的激励视频。每个广告只展示一次：展示后清掉缓存，
 * 两个缓存回调都到达时也不会重复展示。
 */
public class RewardCachedShowRunnable implements Runnable {

    private final RewardLoadListener outer;

    public RewardCachedShowRunnable(RewardLoadListener loadListener) {
        this.outer = loadListener;
    }

    @Override
    public void run() {
        TTRewardVideoAd ad = RewardLoadListener.getRewardVideoAd(outer);
        if (ad == null || outer.cancelled[0] || !ActivityStateChecker.isAlive(outer.activity)) {
            return;
        }
        // Cleared before the show call, so a second cached callback that runs this again finds no
        // ad and returns.
        outer.rewardVideoAd = null;
        ad.showRewardVideoAd(outer.activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "reward_video");
    }
}
