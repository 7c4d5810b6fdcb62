// Stand-in for the Google Sign-In wrapper over Google Play services (not available here).
// Not signed in: Login reports onFail on the main looper.
package com.briteto.roamtool.googleapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Google 登录。替身：没有 Google Play 服务，登录总是失败。
 */
public class GoogleUtil {
    private static final String TAG = "GoogleUtil";

    public interface OnGoogleListener {
        void onSucc(String accessToken, String idToken);

        void onFail();
    }

    public static void init(Activity activity) {
        Log.i(TAG, "init");
    }

    public static void Login(Activity activity, OnGoogleListener listener) {
        Log.i(TAG, "Login: not signed in");
        new Handler(Looper.getMainLooper()).post(listener::onFail);
    }

    /** 没有发起登录界面，所以没有要处理的结果 */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
