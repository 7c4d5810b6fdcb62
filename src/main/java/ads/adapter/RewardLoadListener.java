/*
 * Receives the reward video SDK's load results and decides when to show the ad: right after
 * loading, or only once the video is cached, depending on showAfterCached. Every SDK entry point
 * first checks the shared cancelled flag, so a caller who gave up stops getting callbacks. On load
 * it keeps the ad, attaches a RewardInteractionListener pointing back here, and posts a show
 * runnable to the UI thread.
 */
package ads.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ads.util.ActivityStateChecker;

public class RewardLoadListener implements TTAdNative.RewardVideoAdListener {

    /**
     * 缓存
     */
    public TTRewardVideoAd rewardVideoAd;

    public final AdCallback.RewardAdCallback callback;

    /**
     * 第一个元素为true时忽略后续回调
     */
    public final boolean[] cancelled;

    public final Activity activity;

    /**
     * 为true时等视频缓存完成后再展示，否则加载后立即展示
     */
    public final boolean showAfterCached;

    /**
     * The cancelled array is held by reference, so whoever passed it can set its first element to
     * true later and mute all further callbacks.
     */
    public RewardLoadListener(AdLoader loader, AdCallback.RewardAdCallback callback, boolean[] cancelled, Activity activity, boolean showAfterCached) {
        this.callback = callback;
        this.cancelled = cancelled;
        this.activity = activity;
        this.showAfterCached = showAfterCached;
    }

    /**
     * 获取视频缓存
     * @param rewardLoadListener
     * @return
     */
    public static TTRewardVideoAd getRewardVideoAd(RewardLoadListener rewardLoadListener){
        return rewardLoadListener.rewardVideoAd;
    }

    /**
     * 错误回调
     * @param code 错误码
     * @param message 错误信息
     */
    @Override
    public void onError(int code, String message) {
            if(cancelled[0]){
                return;
            }
            callback.onError(code, message);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        if(cancelled[0]){
            return;
        }
        // onAdLoaded is reported before the activity check, so the caller hears of the load even
        // when the activity is gone and nothing is shown.
        callback.onAdLoaded();
        if(!ActivityStateChecker.isAlive(activity)){
            return;
        }

        // Storing the ad lets later code reach it through this field or getRewardVideoAd.
        rewardVideoAd = ad;
        rewardVideoAd.setRewardAdInteractionListener(new RewardInteractionListener(this));

        // The ad is shown at once only when not waiting for the cache; otherwise showing waits for
        // onRewardVideoCached.
        if(!showAfterCached ){
            activity.runOnUiThread(new RewardShowRunnable(this,ad));
        }

    }

    @Override
    public void onRewardVideoCached() {
        if(cancelled[0]){
            return;
        }
        callback.onVideoCached();

        if(showAfterCached ){
            // The activity is checked again here because it may have finished between loading and
            // caching.
            if(ActivityStateChecker.isAlive(activity)){
                activity.runOnUiThread(new RewardCachedShowRunnable(this));
            }
        }


    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        // The overload carrying the ad delegates to the no-argument form, so both cache callbacks
        // behave the same.
        onRewardVideoCached();
    }

}
