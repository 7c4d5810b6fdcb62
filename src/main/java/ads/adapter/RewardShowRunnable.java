/*
 * Shows a just-loaded rewarded video at once. It holds the ad itself, so unlike
 * RewardCachedShowRunnable it never touches the listener's cached copy.
 */
package ads.adapter;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ads.util.ActivityStateChecker;

/**
 * 在界面线程展示刚加载到的激励视频（不等缓存）。到运行时请求已取消或界面已关闭，则不展示。
 */
public class RewardShowRunnable implements Runnable {

    private final RewardLoadListener outer;
    private final TTRewardVideoAd ad;

    public RewardShowRunnable(RewardLoadListener loadListener, TTRewardVideoAd ad) {
        this.outer = loadListener;
        this.ad = ad;
    }

    @Override
    public void run() {
        // Checked at run time, not when posted, because the request can be cancelled or the
        // activity closed while the post waits.
        if (outer.cancelled[0] || !ActivityStateChecker.isAlive(outer.activity)) {
            return;
        }
        ad.showRewardVideoAd(outer.activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "reward_video");
    }
}
