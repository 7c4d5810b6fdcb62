// Stand-in for the QQ sign-in and share wrapper over the Tencent QQ Open SDK (not available here).
// Not signed in: login reports failure (status 1); share and group join report that QQ is not installed (status 2).
package com.matchhub.gamestore.qqapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * QQ 登录、分享、加群。替身：没有 QQ SDK，也没有 QQ，结果经 OnQQListener 在主线程回调。
 */
public class QQUtil {
    private static final String TAG = "QQUtil";
    /** 登录失败 */
    private static final int STATUS_FAIL = 1;
    /** 未安装QQ */
    private static final int STATUS_NOT_INSTALLED = 2;

    private static OnQQListener onQQListener;

    public interface OnQQListener {
        void onQQAccessToken(String accessToken);

        void onQQStatus(int status);
    }

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void setOnQQListener(OnQQListener listener) {
        onQQListener = listener;
    }

    public static void login(Activity activity) {
        Log.i(TAG, "login: not signed in");
        postStatus(STATUS_FAIL);
    }

    /** 没有发起授权界面，所以没有要处理的结果 */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void joinQQGroup(Context context, String url, String key) {
        Log.i(TAG, "joinQQGroup url:" + url + " key:" + key + ": QQ not installed");
        postStatus(STATUS_NOT_INSTALLED);
    }

    public static void shareUrl(String url, String title, String description, String imgUrl, boolean isFriend) {
        Log.i(TAG, "shareUrl " + url + " title:" + title + " isFriend:" + isFriend + ": QQ not installed");
        postStatus(STATUS_NOT_INSTALLED);
    }

    private static void postStatus(int status) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onQQListener != null) {
                onQQListener.onQQStatus(status);
            }
        });
    }
}
