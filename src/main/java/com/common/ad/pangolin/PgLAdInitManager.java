/*
 * Initializes the Pangolin SDK (TTAdSdk) with the app id and the app's label. It then offers a
 * lazily built singleton that hands out TTAdNative loaders and forwards permission requests to the
 * SDK's TTAdManager. The full-screen and interstitial managers obtain their loaders through this
 * singleton.
 */
package com.common.ad.pangolin;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.common.ad.utils.LogUtils;

/**
 * 穿山甲SDK初始化，并为各广告管理类创建加载入口。
 */
public class PgLAdInitManager {

    //应用id
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * volatile lets the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile PgLAdInitManager instance;

    /**
     * 在 Application 中调用一次。
     */
    public static void init(Context context) {
        // The application context is passed so the SDK never holds an Activity.
        Context app = context.getApplicationContext();
        TTAdSdk.init(app, new TTAdConfig.Builder()
                .appId(APP_ID)
                .appName(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString())
                .build());
        LogUtils.i("PgLAdInitManager init");
    }

    public static PgLAdInitManager get() {
        // The first check skips the lock once the instance exists; the second check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PgLAdInitManager.class) {
                if (instance == null) {
                    instance = new PgLAdInitManager();
                }
            }
        }
        return instance;
    }

    private TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    public TTAdNative createAdNative(Context context) {
        return getAdManager().createAdNative(context);
    }

    /**
     * 申请SDK需要的权限（SDK自行判断是否需要）。
     */
    public void requestPermissionIfNecessary(Context context) {
        getAdManager().requestPermissionIfNecessary(context);
    }
}
