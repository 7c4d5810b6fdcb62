/*
 * Loads a full-screen splash ad through the ad SDK as soon as the manager is constructed, and
 * reports the outcome to the hosting screen through AdSplashListener: the ad view goes to
 * onShowAd, load and render failures go to goMainPage, and a close goes to onAdClose after the
 * ad's mediation resources are destroyed. The load-success and render-success callbacks both store
 * the ad, register click-eye data with the shared SplashClickEyeManager singleton and hand the
 * view over unless half-size mode is set. The nested SplashClickEyeListener reacts to the SDK's
 * click-eye events by starting the shrink animation in that singleton and clearing its static data
 * when the eye closes or the animation ends. Loading first resets the singleton's support flag to
 * false, so a value left by an earlier splash does not carry over.
 */
package com.common.ad.pangolin;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;

import java.lang.ref.SoftReference;

/**
 * 开屏广告加载类
 */
public class PgLSplashManager {

    /**
     * Log tag shared by every log line in this class.
     */
    public static final String TAG = "PgLSplashManager";

    /**
     * Used for the finishing check, as the source of the application context for the singleton,
     * for the window's decor view size, and as the activity handed to the click-eye listener.
     */
    Activity activity;

    /**
     * Callbacks to the screen that hosts the splash. goMainPage is called when loading or
     * rendering fails or the activity is finishing, onShowAd receives the ad view to attach, and
     * onAdClose follows an ad close.
     */
    public interface AdSplashListener {

         //获取splashContainer

        View getSplashContainer();

         //跳转主页

        void goMainPage();

         //广告关闭回调

        void onAdClose();

               // 显示广告视图

        void onShowAd(View view);
    }

    /**
     * May be null; every call site checks it before calling.
     */
    AdSplashListener adSplashListener;

    // 开屏广告加载超时时间
    private static final int AD_TIME_OUT = 3000;

    /**
     * Selects which size setter builds the AdSlot; both request 1080 by 1920.
     */
    private boolean mIsExpress = false; //是否请求模板广告
    /**
     * When true, neither success callback hands the view to the host or redirects it.
     */
    private boolean mIsHalfSize = false; //是否为半屏开屏广告
    /**
     * Passed to SplashClickEyeListener, where it gates both the animation start and finishing the
     * activity on eye close.
     */
    private boolean mIsSplashClickEye = false;
    private TTAdNative mTTAdNative;

    private CSJSplashAd mSplashAd;
    /**
     * Passed as the container to SplashClickEyeListener; a null value there makes
     * startSplashAnimationStart return before animating.
     */
    private FrameLayout mSplashContainer;
    private SplashClickEyeListener mSplashClickEyeListener;
    private SplashClickEyeManager mPgLSplashClickEyeManager;

    /**
     * Loading starts inside the constructor, so the host listener must be ready to receive
     * callbacks before the constructor returns.
     */
    public PgLSplashManager(Activity activity, AdSplashListener adSplashListener) {
        this.activity = activity;
        this.adSplashListener = adSplashListener;
        mTTAdNative = PgLAdInitManager.get().createAdNative(activity);
        loadSplashAd();
    }




    /**
     * 加载splash广告
     */
    private void loadSplashAd() {

        //init disable click eye
        SplashClickEyeManager.getInstance(activity.getApplicationContext()).setSupportSplashClickEye(false);

        //创建开屏广告请求参数AdSlot
        AdSlot adSlot;
        if (mIsExpress) {
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_SPLASH_CODE_ID")
                    .setExpressViewAcceptedSize(1080f, 1920f)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId("YOUR_SPLASH_CODE_ID")
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                // A null ad returns without notifying the host at all.
                if (ad == null) {
                    return;
                }
                //获取SplashView
                mSplashAd = ad;
                View splashView = ad.getSplashView();
                // Runs before onShowAd, so the manager records the view's screen position and the
                // decor size as they are before the host receives the view.
                initSplashClickEyeData(mSplashAd, splashView);
                if (!mIsHalfSize) {
                    //把SplashView 添加到ViewGroup中
                    if (!activity.isFinishing()) {
                        // If the activity is already finishing the view is not shown; the host is
                        // sent to the main page instead.
                        if (adSplashListener != null) {
                            adSplashListener.onShowAd(splashView);
                        }
                    }else {
                        if (adSplashListener != null) {
                            adSplashListener.goMainPage();
                        }
                    }
                }
                //设置SplashView的交互监听器
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {

                        if (ad != null) {

                            // Mediation resources are destroyed before the host hears of the
                            // close.
                            onDestroy(ad);
                        }

                        if(adSplashListener != null){
                            adSplashListener.onAdClose();
                        }
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {

                    }
                });
            }

            //请求广告成功回调
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Same display steps as the render-success callback: store the ad, register
                // click-eye data, then show or redirect.
                Log.d(TAG, "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                //获取SplashView
                mSplashAd = ad;
                View splashView = ad.getSplashView();
                initSplashClickEyeData(mSplashAd, splashView);
                if (!mIsHalfSize) {
                    if (!activity.isFinishing()) {
                        if (adSplashListener != null) {
                            adSplashListener.onShowAd(splashView);
                        }
                    }else {
                        if (adSplashListener != null) {
                            adSplashListener.goMainPage();
                        }
                    }
                }

                // 4: 下载类广告
                if (ad.getInteractionType() == 4){
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // onDownloadActive fires repeatedly while downloading, so this flag limits
                        // the "downloading" message to the first call for this listener.
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow){
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            showToast("下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            showToast("安装完成...");
                        }
                    });
                }
            }

            //请求广告失败回调
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                Log.d(TAG, "code===" + csjAdError.getCode() + ",message===" + csjAdError.getMsg());
                // The SDK's error message is only logged through showToast; the host is then sent
                // on to the main page.
                showToast(csjAdError.getMsg());
                if (adSplashListener != null) {
                    adSplashListener.goMainPage();
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                // A render failure logs, then sends the user on to the main page, as a failed load
                // does.
                Log.d(TAG, "splash render fail, errCode: " + csjAdError.getCode() + ", errMsg: " + csjAdError.getMsg());
                if (adSplashListener != null) {
                    adSplashListener.goMainPage();
                }
            }
        }, AD_TIME_OUT);
    }

    /**
     * 开屏广告销毁资源
     */
    protected void onDestroy(CSJSplashAd ad) {
        // Tolerates a null ad and a null mediation manager; otherwise it only calls destroy on the
        // mediation manager.
        if (ad != null) {
            if (ad.getMediationManager() != null) {
                ad.getMediationManager().destroy();
            }
        }
    }

    /**
     * 初始化开屏广告点睛数据
     */
    private void initSplashClickEyeData(CSJSplashAd splashAd, View splashShowView) {
        // Without an ad, a view or a host listener, no SDK click-eye listener is set and the
        // manager keeps whatever data it held before.
        if (splashAd == null || splashShowView == null || adSplashListener == null) {
            return;
        }

        // A new listener is built on each call and replaces the one stored from any earlier
        // callback.
        mSplashClickEyeListener = new SplashClickEyeListener(activity, splashAd, mSplashContainer
                , mIsSplashClickEye);
        splashAd.setSplashClickEyeListener(mSplashClickEyeListener);

        mPgLSplashClickEyeManager = SplashClickEyeManager.getInstance(activity.
                getApplicationContext());
        //设置开屏广告点睛需要的数据
        mPgLSplashClickEyeManager.setCSJSplashInfo(splashAd, splashShowView
                , activity.getWindow().getDecorView());
    }

    /**
     * Bridges the SDK's click-eye events to SplashClickEyeManager; the activity is held softly so
     * it can still be collected, which is why finishActivity and startSplashAnimationStart check
     * get() before using it.
     */
    public static class SplashClickEyeListener implements CSJSplashAd.SplashClickEyeListener {

        private SoftReference<Activity> mActivity;
        private CSJSplashAd mSplashAd;
        private ViewGroup mSplashContainer;
        private boolean mIsFromSplashClickEye = false;

        public SplashClickEyeListener(Activity activity, CSJSplashAd splashAd, ViewGroup splashContainer
                , boolean isFromSplashClickEye) {
            mActivity = new SoftReference<>(activity);
            mSplashAd = splashAd;
            mSplashContainer = splashContainer;
            mIsFromSplashClickEye = isFromSplashClickEye;
        }

        /**
         * 结束页面
         */
        private void finishActivity() {

            if (mActivity.get() == null) {
                return;
            }

            mActivity.get().finish();
        }

        /**
         * 启动开屏广告点睛动画
         */
        private void startSplashAnimationStart(CSJSplashAd bean) {

            // The animation needs the activity, the ad and a container; any one missing skips it.
            if (mActivity.get() == null || mSplashAd == null || mSplashContainer == null) {
                return;
            }

            if (!mIsFromSplashClickEye) {
                return;
            }

            //start splash click eye
            SplashClickEyeManager pgLSplashClickEyeManager = SplashClickEyeManager.getInstance(mActivity
                    .get().getApplicationContext());
            // The activity's content frame is the container the shrinking view is moved into.
            ViewGroup contentView = mActivity.get().findViewById(android.R.id.content);
            pgLSplashClickEyeManager.startSplashClickEyeAnimation(mSplashContainer, contentView
                    , new SplashClickEyeManager.AnimationCallBack() {
                        @Override
                        public void animationStart(int animationTime) {

                        }

                        // When the shrink ends, the SDK's eye view is shown in the container, then
                        // the manager's ad and view references are dropped.
                        @Override
                        public void animationEnd() {
                            // 动画结束时展示点睛view
                            bean.showSplashClickEyeView(mSplashContainer);

                            //清除开屏点睛数据
                            SplashClickEyeManager pgLSplashClickEyeManager = SplashClickEyeManager
                                    .getInstance(mActivity.get().getApplicationContext());
                            pgLSplashClickEyeManager.clearCSJSplashStaticData();
                        }
                    });
        }

        @Override
        public void onSplashClickEyeReadyToShow(CSJSplashAd bean) {
            // The animation runs only when the listener was built with the click-eye flag set.
            if (mIsFromSplashClickEye) {
                startSplashAnimationStart(bean);
            }
        }

        @Override
        public void onSplashClickEyeClick() {
            Log.d("CSJSplashActivity", "onSplashClickEyeClick 点睛点击");
        }

        @Override
        public void onSplashClickEyeClose() {

            // Finishes the activity only when both this listener's flag and the manager's support
            // flag are true; the manager's static data is cleared in every case.
            SplashClickEyeManager pgLSplashClickEyeManager = SplashClickEyeManager.getInstance(mActivity
                    .get().getApplicationContext());
            boolean isSupportSplashClickEye = pgLSplashClickEyeManager.isSupportSplashClickEye();
            if (mIsFromSplashClickEye && isSupportSplashClickEye) {
                finishActivity();
            }

            //clear static data
            pgLSplashClickEyeManager.clearCSJSplashStaticData();
        }
    }

    /**
     * Writes the message to the log only; no toast is displayed.
     */
    private void showToast(String msg) {
        Log.d(TAG, "msg===" + msg);
    }
}
