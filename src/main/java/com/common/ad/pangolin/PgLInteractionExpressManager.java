/*
 * Wraps its own PgLFullScreenManager with a separate ad slot id, so loading, caching, one-time
 * display and reload after close behave exactly as for full-screen ads. Both close states are
 * reduced to a single onAdEnd.
 */
package com.common.ad.pangolin;

import android.app.Activity;
import android.content.Context;

/**
 * 穿山甲插屏广告（新插屏，经全屏视频接口加载，用自己的广告位）：创建时预加载一个，showAd 时展示；
 * 还没加载到则加载完成后立即展示。广告关闭或加载失败时回调一次 onAdEnd。
 */
public class PgLInteractionExpressManager {

    //广告位id
    private static final String INTERACTION_CODE_ID = "YOUR_INTERACTION_CODE_ID";

    /**
     * volatile supports the double-checked locking in get().
     */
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

    private final PgLFullScreenManager mAds;

    private PgLInteractionExpressManager(Context context) {
        // This is a separate instance, not the full-screen singleton, so its cached ad and pending
        // request are independent of the full-screen ads.
        mAds = new PgLFullScreenManager(context, INTERACTION_CODE_ID);
    }

    public void showAd(Activity activity, AdEndListener listener) {
        mAds.showAd(activity, new PgLFullScreenManager.FullAdStateListener() {
            @Override
            public void onCloseAd(int closeState) {
                // closeState 0 (no ad loaded) and 1 (ad closed) both end here; onResponse, when
                // the ad starts showing, is ignored.
                listener.onAdEnd();
            }

            @Override
            public void onResponse() {
            }
        });
    }
}
