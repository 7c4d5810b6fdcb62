/*
 * Loads and shows one rewarded video at a time through the openadsdk TTAdNative, and also offers a
 * separate full-screen video path. Building the instance, normally through get, creates the native
 * loader and starts a preload. showAd either plays the stored ad, or sets loadFlag to 2 (show
 * pending) and loads, and the load callback then plays the ad. All state is static and shared by
 * every caller: loadFlag, the held ad, the failure count, and the latest activity and listener.
 * The latest showAd caller therefore receives onResponse, onReward, onCloseAd and onMyAds. loadAd
 * followed by showAds drives the full-screen path through AdLoadListener.
 */
package com.common.ad.pangolin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.common.ad.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 这是一个载入激励广告的例子，需要载入后播放
 */
public class PgLRewardVideoManager {

    /**
     * Log tag used by the nested AdLifeListener.
     */
    private final static String TAG = "PgLRewardVideoManager";

    /**
     * Portrait express-view size in pixels, 1080 wide by 1920 high, passed to both reward slot
     * builders.
     */
    private static final int EXPRESS_VIEW_HEIGHT = 1920;
    private static final int EXPRESS_VIEW_WIDTH = 1080;

    //广告位id
    private static final String REWARD_VIDEO_CODE_ID = "YOUR_REWARD_VIDEO_CODE_ID";

    /**
     * Context from the first constructor call; get passes its argument on only when it creates the
     * instance, so contexts given to later calls are ignored.
     */
    Context mContext;
    /**
     * volatile so the unlocked read in get sees a fully built instance.
     */
    private static volatile PgLRewardVideoManager instance;

    /**
     * 记录加载失败次数，防止无广告情况下用户一直在领取
     */
    private static int loadFailNum = 0;

    //条件 1表示获取到了加载到的广告，2表示展示时广告未就绪、加载完成后自动展示，0表示默认，需要进行加载
    private static int loadFlag = 0;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a manager. Each manager would start its own preload.
     */
    public static PgLRewardVideoManager get(Context context) {
        if(instance==null)
        {
            synchronized (PgLRewardVideoManager.class)
            {
                if(instance==null)
                {
                    instance=new PgLRewardVideoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static like the rest of the state, so it is always the listener from the latest showAd call,
     * and callbacks from any load report to it.
     */
    private static FullAdStateListener listener;

    /**
     * Public, so it can be called apart from get; each call replaces the static mTTAdNative and
     * starts another load.
     */
    public PgLRewardVideoManager(Context context)
    {
        this.mContext = context;
        // Must run before the load below, which calls through mTTAdNative.
        initTTSDKConfig();
        loadRewardVideoAd();
    }

    private void initTTSDKConfig() {
        mTTAdNative = PgLAdInitManager.get().createAdNative(mContext);
        PgLAdInitManager.get().requestPermissionIfNecessary(mContext);
    }

    /**
     * Set only by the constructor; loadRewardVideoAd dereferences it, so calling that static
     * method before any instance exists throws NullPointerException.
     */
    private static TTAdNative mTTAdNative;

    //激励视频广告位配置
    public static AdSlot getAdSlot() {
        // Same settings loadRewardVideoAd builds inline: vertical video, deep links allowed,
        // 1080x1920, and a reward of 10 named 币; each call returns a new AdSlot.
        return new AdSlot.Builder()
                .setCodeId(REWARD_VIDEO_CODE_ID) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(EXPRESS_VIEW_WIDTH,EXPRESS_VIEW_HEIGHT)
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("币") //奖励的名称
                .setRewardAmount(10)  //奖励的数量
                .build();
    }

    /**
     * Activity from the latest showAd; the load callback reuses it to play a pending ad, and
     * onError needs it non-null before calling onMyAds.
     */
    private static Activity activity;

    //激励视频广告
    public static void loadRewardVideoAd() {
        // The load is asynchronous; its outcome reaches the listener below, which updates loadFlag
        // and, when a show is pending, either plays the ad or reports failure.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(REWARD_VIDEO_CODE_ID) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(EXPRESS_VIEW_WIDTH,EXPRESS_VIEW_HEIGHT)
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("币") //奖励的名称
                .setRewardAmount(10)  //奖励的数量
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                System.out.println("激励广告跟踪===loadRewardVideoAd===onError===code="+code+";message="+message);
                LogUtils.i( "PgLRewardVideoManager load error : " + code + ",message : " + message);
                // Besides the reset in closeAdCallBack, onRewardVerify also sets this back to 0.
                loadFailNum++;

                // The counter was just incremented, so the first failure already meets this bound.
                // It reports onCloseAd(0) only to a pending show (state 2), and closeAdCallBack sets
                // the counter back to 0; a preload's failure reaches no listener.
                if (loadFailNum >= 1){
                    if (loadFlag == 2){
                        closeAdCallBack(0);
                    }
                }else {
                    loadRewardVideoAd();
                }
                // Captured before the reset; with loadFlag at 0, the next showAd starts a fresh
                // load.
                boolean showPending = loadFlag == 2;
                loadFlag = 0;
                // Own ads open only for the failure that ends a pending show: the constructor's
                // preload, failing right after showAd, would otherwise open them a second time.
                if (showPending&&activity!=null&&null!=listener){
                    // Runs after closeAdCallBack has already sent onCloseAd(0), so a pending
                    // caller gets that first and then onMyAds.
                    listener.onMyAds();
                }
            }
            @Override
            public void onRewardVideoCached() {
                mIsLoaded = true;
                LogUtils.i( "PgLRewardVideoManager RewardVideoAd video cached");
            }
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                mIsLoaded = true;
                // Keeps the ad object from this cache callback as the one showAd plays.
                ttRewardVideoAd = ad;
            }
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                LogUtils.i( "PgLRewardVideoManager Callback --> onFullScreenVideoAdLoad");
                // 展示请求在广告就绪前到达，加载完成后再展示
                boolean showPending = loadFlag == 2;
                // State 1 lets the next showAd play the stored ad directly instead of loading.
                loadFlag = 1;
                ttRewardVideoAd = ad;
                mIsLoaded = false;
                // These callbacks read the static listener when they fire, so they reach the
                // listener current at that moment, not the one current when the ad loaded.
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        if (null!=listener){
                            listener.onResponse();
                        }
                        LogUtils.i( "PgLRewardVideoManager Callback -->onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.i("PgLRewardVideoManager Callback --> FullVideoAd bar click");
                        LogUtils.i("FullVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        // Reports code 1 and drops the ad, then loads the next one. loadFlag stays
                        // 1 meanwhile, but because ttRewardVideoAd is null, showAd still takes its
                        // load path.
                        closeAdCallBack(1);
                       loadRewardVideoAd();
                        LogUtils.i( "PgLRewardVideoManager Callback --> FullVideoAd close");
                        LogUtils.i( "FullVideoAd close");
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.i( "PgLRewardVideoManager Callback --> FullVideoAd complete");
                        LogUtils.i( "FullVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        // A playback error reports code 0 and drops the ad without loading
                        // another, so the next showAd loads.
                        closeAdCallBack(0);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,int errorCode, String errorMsg) {
                        LogUtils.i("PgLRewardVideoManager rewardVerify -->" + rewardVerify + ",rewardAmount===" + rewardAmount + ",rewardName====" +
                                rewardName+ ",code====" + errorCode + ",msg===" + errorMsg);
                        // Any reward callback clears the failure count; only a verified one
                        // reaches onReward, and the amount and name are only logged.
                        loadFailNum = 0;
                        if (rewardVerify && listener!=null){
                            listener.onReward();
                        }
                    }

                    @Override
                    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.i("PgLRewardVideoManager Callback --> FullVideoAd skipped");
                        LogUtils.i("FullVideoAd skipped");
                    }
                });

                ad.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        // Clearing the flag lets the next active download log its hint once more.
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.i( "PgLRewardVideoManager onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes
                                    + ",fileName=" + fileName + ",appName=" + appName);

                        // Logs the hint only on the first progress callback after startup or after
                        // an idle callback, not on every progress tick.
                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                            LogUtils.i( "下载中，点击下载区域暂停");
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.i( "PgLRewardVideoManager onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes
                                    + ",fileName=" + fileName + ",appName=" + appName);
                        LogUtils.i( "下载暂停，点击下载区域继续");
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        LogUtils.i( "PgLRewardVideoManager onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes
                                    + ",fileName=" + fileName + ",appName=" + appName);
                        LogUtils.i( "下载失败，点击下载区域重新下载");

                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        LogUtils.i( "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                        LogUtils.i( "下载完成，点击下载区域重新下载");
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        LogUtils.i( "PgLRewardVideoManager onInstalled==,fileName=" + fileName + ",appName=" + appName);
                        LogUtils.i( "PgLRewardVideoManager 安装完成，点击下载区域打开");
                    }
                });
                if (showPending){
                    // loadFlag is now 1 and ttRewardVideoAd is set, so showAd takes its play
                    // branch with the activity and listener saved by the pending call; get returns
                    // the existing instance.
                    PgLRewardVideoManager.get(instance.mContext).showAd(activity,listener);
                }
            }
        });
    }

    /**
     * reward is 1 when the ad was closed and 0 after a load or playback failure. Notifies
     * onCloseAd, then drops the held ad so it cannot be shown again.
     */
    private static void closeAdCallBack(final int reward) {
        loadFailNum = 0;
        if (null!=listener){
            listener.onCloseAd(reward);
        }
        destroyAd();
    }


    /**
     * Maps a full-screen ad type code to a log label: 0 normal, 1 playable, 2 pure playable; any
     * other value gives an unknown label with the number.
     */
    private static String getAdType(int type) {
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;

            case 1:
                return "Playable全屏视频，type=" + type;

            case 2:
                return "纯Playable，type=" + type;
        }
        return "未知类型+type=" + type;
    }

    /**
     * 使用完了每一个广告，不能重复使用，需要重新加载获取广告后，再进行展示
     * @param activity
     */
    public void showAd(Activity activity, FullAdStateListener listener) {
        // Written to static fields through this, so they replace any earlier caller's activity and
        // listener.
        this.listener = listener;
        this.activity = activity;
        // Plays only when a load has finished (state 1) and its ad is unused; otherwise the ad
        // plays later from onRewardVideoAdLoad.
        if (loadFlag == 1 && ttRewardVideoAd != null) {
            try {
                ttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.HOME_GET_BONUS, "home_bonus");
                // An ad object is single-use, so it is cleared right after showing; if
                // showRewardVideoAd throws VerifyError, the reference is kept.
                ttRewardVideoAd = null;
            } catch (VerifyError e){
                e.printStackTrace();
            }
        }else {
            // Set before loading so the load callbacks see a pending show; a preload already in
            // flight also sees state 2 and can play for this call.
            loadFlag = 2;
            loadRewardVideoAd();
            LogUtils.i( "请先加载广告");
        }
    }

    public static void destroyAd(){
        if (ttRewardVideoAd!=null){
            ttRewardVideoAd = null;
        }
    }

    public void loadAd(Activity activity) {
        // Uses the same slot id with load type LOAD. Each call replaces mAdLoadListener, so
        // showAds plays only the ad from the latest loadAd.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(REWARD_VIDEO_CODE_ID)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        mAdLoadListener = new AdLoadListener(activity);
        mTTAdNative.loadFullScreenVideoAd(adSlot, mAdLoadListener);
    }

    /**
     * 加载完成 展示广告
     */
    public void showAds() {
        // No loadAd has run yet, so there is nothing to show.
        if (mAdLoadListener == null) {
            return;
        }
        mAdLoadListener.showAd(TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
    }



    /**
     * Same mapping as getAdType, with code 3 added for live stream.
     */
    private static String getAdTypes(int type) {
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;

            case 1:
                return "Playable全屏视频，type=" + type;

            case 2:
                return "纯Playable，type=" + type;

            case 3:
                return "直播流，type=" + type;
        }

        return "未知类型+type=" + type;
    }

    /**
     * Cleared after each show and by closeAdCallBack; showAd plays only when this is non-null and
     * loadFlag is 1.
     */
    private static TTRewardVideoAd ttRewardVideoAd; //使用完一个广告需要重新进行视频加载
    private static boolean mIsLoaded = false; //视频是否加载完成
    private AdLoadListener mAdLoadListener;
    /**
     * Shared by all loaded ads, so one ad's download state decides whether the next ad logs its
     * hint.
     */
    private static boolean mHasShowDownloadActive = false;

    /**
     * onMyAds follows a pending show's load failure, onReward a verified reward, onResponse the ad
     * appearing, and onCloseAd carries 1 on close or 0 on failure.
     */
    public interface FullAdStateListener { //自定义全屏广告状态回调接口
        void onMyAds(); //自家广告
        void onReward(); //播放完激励广告完成
        void onResponse();
        void onCloseAd(int reward);

    }

    /**
     * 在全屏视频广告展示期间下载apk的下载监听
     */
    private static class DownloadStatusListener implements TTAppDownloadListener {
        /**
         * Logs each download stage under tag DML; onIdle does nothing.
         */
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            Log.d("DML", "onInstalled==,fileName=" + fileName + ",appName=" + appName);
        }
    }

    /**
     * 播放全屏视频广告，其状态回调类，可监听是否播放显示，打卡关闭等
     */
    private static class AdLifeListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
        /**
         * Held weakly so this listener, which lives as long as its ad, does not keep the activity
         * alive; the callbacks only log and never read it.
         */
        private final WeakReference<Context> mContextRef;

        public AdLifeListener(Context context) {
            mContextRef = new WeakReference<>(context);
        }

        @Override
        public void onAdShow() {
            Log.d(TAG, "Callback --> FullVideoAd show");
        }

        @Override
        public void onAdVideoBarClick() {
            Log.d(TAG, "Callback --> FullVideoAd bar click");
        }

        @Override
        public void onAdClose() {
            Log.d(TAG, "Callback --> FullVideoAd close");
        }

        @Override
        public void onVideoComplete() {
            Log.d(TAG, "Callback --> FullVideoAd complete");
        }

        @Override
        public void onSkippedVideo() {
            Log.d(TAG, "Callback --> FullVideoAd skipped");
        }
    }

    /**
     * 全屏视频的广告加载类
     */
    private static class AdLoadListener implements TTAdNative.FullScreenVideoAdListener {
        private final Activity mActivity;
        private TTFullScreenVideoAd mAd;

        public AdLoadListener(Activity activity) {
            mActivity = activity;
        }

        /**
         * Load failures are dropped: mAd stays null and showAd returns without showing.
         */
        @Override
        public void onError(int code, String message) {

        }

        /**
         * 当视频广告物料加载成功时进行回调，表示全屏视频的数据已经拉取完成，包括展示所需要的物料资源
         */
        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            // This callback and the cache callback that carries an ad both pass it to handleAd, so
            // one load can arrive twice.
            handleAd(ttFullScreenVideoAd);
        }

        /**
         * 当视频广告缓存成功时进行回调，表示开发者可显示广告了
         */
        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
            handleAd(ttFullScreenVideoAd);
        }

        public void handleAd(TTFullScreenVideoAd ad) {
            // Keeps the first ad delivered; later deliveries are ignored until that ad is shown.
            if (mAd != null) {
                return;
            }
            mAd = ad;
            mAd.setFullScreenVideoAdInteractionListener(new AdLifeListener(mActivity));
            //设置下载监听
            mAd.setDownloadListener(new DownloadStatusListener());
        }

        public void showAd(TTAdConstant.RitScenes scenes, String scenesName) {
            // Nothing has loaded yet, or the ad was already shown.
            if (mAd == null) {
                return;
            }
            mAd.showFullScreenVideoAd(mActivity, scenes, scenesName);
            // Single-use: cleared so a repeated showAds does nothing and handleAd accepts the next
            // ad.
            mAd = null;
        }
    }
}
