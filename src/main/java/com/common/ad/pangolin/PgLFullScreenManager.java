/*
 * Keeps at most one loaded, unshown ad in mAd and at most one pending show request in mActivity
 * and mListener. The constructor starts a load. showAd either shows the cached ad or triggers a
 * load, and the load callback shows the ad at once if a request is waiting. show() clears all
 * three fields before displaying, so each ad is used once. Closing an ad starts the next load, and
 * a failed load ends the pending request with onCloseAd(0).
 */
package com.common.ad.pangolin;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.common.ad.utils.LogUtils;

/**
 * 穿山甲全屏视频广告：创建时预加载一个，showAd 时展示；还没加载到则加载完成后立即展示。
 * 每个广告只展示一次，关闭后预加载下一个。
 */
public class PgLFullScreenManager {

    //广告位id
    private static final String FULL_SCREEN_CODE_ID = "YOUR_FULL_SCREEN_CODE_ID";

    /**
     * volatile is needed for the double-checked locking in get().
     */
    private static volatile PgLFullScreenManager instance;

    /**
     * 只保留第一次调用的 context（取其 application context）。
     */
    public static PgLFullScreenManager get(Context context) {
        if (instance == null) {
            synchronized (PgLFullScreenManager.class) {
                if (instance == null) {
                    // The application context is stored, so no Activity is kept by the singleton.
                    instance = new PgLFullScreenManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * onResponse：广告开始展示；onCloseAd(1)：广告正常关闭，onCloseAd(0)：没有加载到广告。
     */
    public interface FullAdStateListener {
        void onCloseAd(int closeState);

        void onResponse();
    }

    private final String mCodeId;
    private final TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mAd; //已加载、未展示的广告
    /**
     * mLoading is true while a request is in flight, so there is never more than one load at a
     * time.
     */
    private boolean mLoading;
    //等待展示的请求
    private Activity mActivity;
    /**
     * A non-null mListener means a showAd call is waiting for an ad to load.
     */
    private FullAdStateListener mListener;

    private PgLFullScreenManager(Context context) {
        this(context, FULL_SCREEN_CODE_ID);
    }

    /**
     * codeId：广告位 id（插屏广告也经全屏视频接口加载，见 PgLInteractionExpressManager）
     */
    PgLFullScreenManager(Context context, String codeId) {
        mCodeId = codeId;
        mTTAdNative = PgLAdInitManager.get().createAdNative(context);
        // The first ad is requested at construction so that it can be ready before the first
        // showAd.
        loadAd();
    }

    private void loadAd() {
        // A load already in flight is not duplicated; its callback will serve any pending request.
        if (mLoading) {
            return;
        }
        mLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.e("PgLFullScreenManager load error : " + code + ",message : " + message);
                mLoading = false;
                FullAdStateListener listener = mListener;
                // The pending request is cleared before the callback, so a later showAd starts
                // fresh and this listener cannot be called a second time. No retry is scheduled;
                // the next showAd starts a new load.
                mListener = null;
                mActivity = null;
                if (listener != null) {
                    listener.onCloseAd(0);
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.i("PgLFullScreenManager onFullScreenVideoAdLoad");
                mLoading = false;
                mAd = ad;
                // With no waiting request, the ad stays in mAd for the next showAd.
                if (mListener != null) {
                    show();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }
        });
    }

    public void showAd(Activity activity, FullAdStateListener listener) {
        // A second showAd before the first is served replaces the earlier activity and listener,
        // and the earlier listener is never called.
        mActivity = activity;
        mListener = listener;
        if (mAd != null) {
            show();
        } else {
            // If a load is already running, loadAd returns and that load's callback shows the ad.
            loadAd();
        }
    }

    private void show() {
        TTFullScreenVideoAd ad = mAd;
        Activity activity = mActivity;
        final FullAdStateListener listener = mListener;
        // The ad and the request are cleared before display, so a showAd made while this ad is on
        // screen starts a new load rather than reusing this one.
        mAd = null;
        mActivity = null;
        mListener = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onResponse();
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtils.i("PgLFullScreenManager FullVideoAd bar click");
            }

            @Override
            public void onAdClose() {
                listener.onCloseAd(1);
                // The next ad is preloaded as soon as this one closes, so the following showAd can
                // usually show at once.
                loadAd();
            }

            @Override
            public void onVideoComplete() {
                LogUtils.i("PgLFullScreenManager FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
                LogUtils.i("PgLFullScreenManager FullVideoAd skipped");
            }
        });
        // "full_screen" is passed as the custom scene name for this display.
        ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "full_screen");
    }
}
