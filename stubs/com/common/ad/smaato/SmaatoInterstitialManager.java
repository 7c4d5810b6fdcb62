// Stand-in for the app's Smaato wrapper com.common.ad.smaato.SmaatoInterstitialManager: no ad, the interstitial closes at once (onCloseAd, never onResponse), posted on the main looper.
package com.common.ad.smaato;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SmaatoInterstitialManager {

    public interface AdListener {
        void onResponse();

        void onCloseAd();
    }

    /** 加载并展示一个插屏广告 */
    public static void get(Activity activity, AdListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onCloseAd);
    }
}
