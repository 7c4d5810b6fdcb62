// Stand-in for the Pangle (穿山甲) ad SDK class com.bytedance.sdk.openadsdk.TTAdSdk: init and the ad manager, no ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public final class TTAdSdk {

    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * This stub only logs; the Pangle SDK starts its ad services here.
     */
    public static void init(Context context, TTAdConfig config) {
        Log.i(TTAdManager.TAG, "init appId=" + config.getAppId() + " (stand-in: no ad is ever served)");
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
