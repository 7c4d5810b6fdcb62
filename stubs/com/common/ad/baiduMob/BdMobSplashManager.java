// Stand-in for the app's Baidu Mobile Ads (百青藤) wrapper com.common.ad.baiduMob.BdMobSplashManager: no ad, so the splash goes on at once as on a failed load (opens the main page and finishes), posted on the main looper.
package com.common.ad.baiduMob;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BdMobSplashManager {

    public interface AdSplashListener {
        /** 开屏结束后要打开的主页 */
        Intent getMainPageIntent();

        /** 放开屏广告的容器（有广告时才要） */
        FrameLayout getSplashContainer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable goMain;

    public BdMobSplashManager(Activity activity, AdSplashListener listener) {
        goMain = () -> {
            activity.startActivity(listener.getMainPageIntent());
            activity.finish();
        };
        handler.post(goMain);
    }

    /** 界面销毁：还没跳转的不再跳转 */
    public void destroy() {
        handler.removeCallbacks(goMain);
    }
}
