// Stand-in for the app's Bloom ad wrapper com.common.ad.bloomad.BloomAdRewardVideoManager: no ad, the reward video closes at once without a reward (onCloseAd(0), never onResponse/onReward), posted on the main looper.
package com.common.ad.bloomad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BloomAdRewardVideoManager {

    private static final BloomAdRewardVideoManager INSTANCE = new BloomAdRewardVideoManager();

    public interface FullAdStateListener {
        void onCloseAd(int normalClose);

        void onReward();

        void onResponse();
    }

    public static BloomAdRewardVideoManager get(Context context) {
        return INSTANCE;
    }

    public void showAd(Activity activity, FullAdStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onCloseAd(0));
    }
}
