// Stand-in for the app's Baidu Mobile Ads (百青藤) wrapper com.common.ad.baiduMob.BdMobAdInteractionExpressManager: no ad, the interstitial closes at once (onCloseAd(false), never onResponse), posted on the main looper.
package com.common.ad.baiduMob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class BdMobAdInteractionExpressManager {

    public interface FullAdStateListener {
        void onCloseAd(boolean normalClose);

        void onResponse();
    }

    /** 加载并展示一个插屏广告 */
    public static void get(Activity activity, FullAdStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onCloseAd(false));
    }
}
