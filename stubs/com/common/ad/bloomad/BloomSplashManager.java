// Stand-in for the app's Bloom ad wrapper com.common.ad.bloomad.BloomSplashManager: no ad, so the splash goes on at once as on a failed load (goMainPage), posted on the main looper.
package com.common.ad.bloomad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BloomSplashManager {

    public interface AdSplashListener {
        /** 开屏结束，去主页 */
        void goMainPage();

        /** 放开屏广告的容器（有广告时才要） */
        ViewGroup getSplashContainer();

        /** 广告开始展示 */
        void onShowAd();
    }

    public BloomSplashManager(Activity activity, AdSplashListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::goMainPage);
    }
}
