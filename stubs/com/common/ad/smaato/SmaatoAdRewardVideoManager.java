// Stand-in for the app's Smaato wrapper com.common.ad.smaato.SmaatoAdRewardVideoManager: no ad, the reward video closes at once without a reward (onCloseAd(0), never onResponse/onReward), posted on the main looper.
package com.common.ad.smaato;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class SmaatoAdRewardVideoManager {

    private static final SmaatoAdRewardVideoManager INSTANCE = new SmaatoAdRewardVideoManager();

    public interface FullAdStateListener {
        void onResponse();

        void onReward();

        void onCloseAd(int normalClose);
    }

    public static SmaatoAdRewardVideoManager get(Activity activity) {
        return INSTANCE;
    }

    public void showAd(Activity activity, FullAdStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onCloseAd(0));
    }
}
