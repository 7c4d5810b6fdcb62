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
 * 穿山甲插屏广告（新插屏，经全屏视频接口加载）：创建时预加载一个，showAd 时展示；
 * 还没加载到则加载完成后立即展示。广告关闭或加载失败时回调一次 onAdEnd。
 */
public class PgLInteractionExpressManager {

    //广告位id
    private static final String INTERACTION_CODE_ID = "YOUR_INTERACTION_CODE_ID";

    private static volatile PgLInteractionExpressManager instance;

    /**
     * 只保留第一次调用的 context（取其 application context）。
     */
    public static PgLInteractionExpressManager get(Context context) {
        if (instance == null) {
            synchronized (PgLInteractionExpressManager.class) {
                if (instance == null) {
                    instance = new PgLInteractionExpressManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 插屏广告结束（关闭或没有广告）
     */
    public interface AdEndListener {
        void onAdEnd();
    }

    private final TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mAd; //已加载、未展示的广告
    private boolean mLoading;
    //等待展示的请求
    private Activity mActivity;
    private AdEndListener mListener;

    private PgLInteractionExpressManager(Context context) {
        mTTAdNative = PgLAdInitManager.get().createAdNative(context);
        loadAd();
    }

    private void loadAd() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(INTERACTION_CODE_ID)
                .setExpressViewAcceptedSize(300, 450)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.e("PgLInteractionExpressManager load error : " + code + ",message : " + message);
                mLoading = false;
                AdEndListener listener = mListener;
                mListener = null;
                mActivity = null;
                if (listener != null) {
                    listener.onAdEnd();
                }
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.i("PgLInteractionExpressManager onFullScreenVideoAdLoad");
                mLoading = false;
                mAd = ad;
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

    public void showAd(Activity activity, AdEndListener listener) {
        mActivity = activity;
        mListener = listener;
        if (mAd != null) {
            show();
        } else {
            loadAd();
        }
    }

    private void show() {
        TTFullScreenVideoAd ad = mAd;
        Activity activity = mActivity;
        final AdEndListener listener = mListener;
        mAd = null;
        mActivity = null;
        mListener = null;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                LogUtils.i("PgLInteractionExpressManager ad show");
            }

            @Override
            public void onAdVideoBarClick() {
                LogUtils.i("PgLInteractionExpressManager ad click");
            }

            @Override
            public void onAdClose() {
                listener.onAdEnd();
                loadAd();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
        });
        ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "interaction");
    }
}
