/*
 * Shows one full-screen ad whose network is chosen by the integer stored under "adConfig", then
 * finishes itself through closeAd when that ad closes. Each branch starts one network's ad with a
 * listener whose onResponse sets the shared isResponse flag and whose close callback calls
 * closeAd. A delayed check posted at the end of onCreate closes the screen if no listener has
 * reported a response within WAIT_TIME. On Android 8.0 with a translucent or floating window
 * theme, onCreate clears the manifest orientation before super.onCreate, and
 * setRequestedOrientation drops orientation requests.
 */
package com.briteto.roamtool.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.common.ad.baiduMob.BdMobAdInteractionExpressManager;
import com.common.ad.bloomad.BloomAdRewardVideoManager;
import com.common.ad.pangolin.PgLFullScreenManager;
import com.common.ad.pangolin.PgLInteractionExpressManager;
import com.common.ad.pangolin.PgLRewardVideoManager;
import com.common.ad.smaato.SmaatoInterstitialManager;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.SPUtil;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.manager.RtActivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 全屏广告界面
 */
public class FullAdActivity extends AppCompatActivity {
    private static final String TAG = "FullAdActivity";
    /**
     * Delay in milliseconds for the timeout posted at the end of onCreate: if no onResponse has
     * arrived 5000 ms after onCreate, closeAd runs.
     */
    private static final int WAIT_TIME = 5000;//等待广告响应时长
    /**
     * Written by the ad listeners and read by the delayed timeout runnable, both on callbacks
     * rather than inside onCreate itself.
     */
    boolean isResponse;//广告是否有响应

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reset on every creation, so a response from an earlier instance cannot suppress this
        // instance's timeout.
        isResponse = false;
        // Runs before super.onCreate so the manifest orientation is already cleared when the
        // framework's Android 8.0 check runs, since that check rejects a fixed orientation for
        // translucent or floating windows.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            LogUtil.i("onCreate fixOrientation when Oreo, result = " + result);
        }
        CMd.Syo("激励广告跟踪===FullAdActivity===onCreate");
        LogUtil.d("onCreate");
        super.onCreate(savedInstanceState);
        // A missing value yields the default 0, which, like any value not matched below, falls to
        // the final else and finishes the activity.
        int adConfig = (int) SPUtil.getSP(FullAdActivity.this, "adConfig", 0);
        CMd.Syo("激励广告跟踪===FullAdActivity===adConfig=="+adConfig );
        if (adConfig == RtConstants.AD_TYPE_1_BD) {
            LogUtil.d("adConfig====展示白青藤插屏广告====");
            // Posted to the main handler, so the request starts only after onCreate has returned.
            MainHandler.getInstance().post(() -> {
                BdMobAdInteractionExpressManager.get(this,
                        new BdMobAdInteractionExpressManager.FullAdStateListener() {

                            @Override
                            public void onCloseAd(boolean normalClose) {
                                closeAd();
                            }

                            @Override
                            public void onResponse() {
                                isResponse = true;
                            }
                        });
            });



        } else if (adConfig == RtConstants.AD_TYPE_2_CSJ) {
            CMd.Syo("激励广告跟踪===FullAdActivity===RtConstants.AD_TYPE_2_CSJ==");
            LogUtil.d("adConfig====配置了穿山甲广告====");

            PgLFullScreenManager.get(FullAdActivity.this).showAd(this, new PgLFullScreenManager.FullAdStateListener() {
                @Override
                public void onCloseAd(int closeState) {
                    // A closeState of 1 closes straight away; any other value chains into an
                    // interaction express ad, and that ad's close callback is what finally calls
                    // closeAd.
                    if (closeState == 1) {
                        closeAd();
                    } else {
                        MainHandler.getInstance().post(() -> {
                            // The manager is obtained with the application context, while the ad
                            // itself is shown on this activity.
                            PgLInteractionExpressManager.get(getApplicationContext()).showAd(FullAdActivity.this, () -> {
                                closeAd();
                            });
                        });
                    }
                }

                @Override
                public void onResponse() {
                    isResponse = true;
                }
            });

        }  else if (adConfig == RtConstants.AD_TYPE_3_SMATO) {//展示smato Interstitial广告
            LogUtil.d("RtConstants.AD_TYPE_3_SMATO");
            SmaatoInterstitialManager.get(this, new SmaatoInterstitialManager.AdListener() {
                @Override
                public void onResponse() {
                    isResponse=true;
                }

                @Override
                public void onCloseAd() {
                    closeAd();
                }
            });

        } else if (adConfig == RtConstants.AD_TYPE_4_CSJ_REWARD) {//穿山甲激励视频广告
            CMd.Syo("激励广告跟踪===FullAdActivity===RtConstants.AD_TYPE_4_CSJ_REWARD==");
            LogUtil.d("RtConstants.AD_TYPE_4_CSJ_REWARD");
            // Reward video: onReward only logs, and closeAd runs on close whatever normalClose
            // holds.
            PgLRewardVideoManager.get(FullAdActivity.this).showAd(this, new PgLRewardVideoManager.FullAdStateListener() {
                @Override
                public void onCloseAd(int normalClose) {
                    LogUtil.d("调用奖励接口 onCloseAd");
                    closeAd();
                    CMd.Syo("激励广告跟踪===FullAdActivity===onCloseAd==normalClose=" + normalClose);
                }

                @Override
                public void onReward() {
                    LogUtil.d("调用奖励接口 onReward");
                    CMd.Syo("激励广告跟踪===FullAdActivity===onReward==normalClose=");
                }

                @Override
                public void onResponse() {
                    isResponse=true;
                    CMd.Syo("激励广告跟踪===FullAdActivity===onResponse==");
                    LogUtil.d("调用奖励接口 onResponse");
                }


                //广告视频跳转
                @Override
                public void onMyAds() {
                    CMd.Syo("广告视频===FullAdActivity===onMyAds");
                    // Starts MyADAcitivity from whichever activity RtActivityManager reports as
                    // current, which need not be this one.
                    Activity topActivity = RtActivityManager.get().getCurrentActivity();
                    topActivity.startActivity(new Intent(topActivity, MyADAcitivity.class));
                }
            });

        } else if (adConfig == RtConstants.AD_TYPE_5_BLOOM) {//Bloom激励视频广告
            LogUtil.d("RtConstants.AD_TYPE_5_BLOOM");
            BloomAdRewardVideoManager.get(FullAdActivity.this).showAd(this, new BloomAdRewardVideoManager.FullAdStateListener() {
                @Override
                public   void onCloseAd(int normalClose) {
                    LogUtil.d("onCloseAd");
                    closeAd();
                }

                @Override
                public   void onReward() {
                    LogUtil.d("onReward");
                }

                @Override
                public void onResponse() {
                    LogUtil.d("onResponse");
                    isResponse = true;
                }
            });

        }   else {
            // The timeout below sits after all branches, so it is posted in this case too.
            finish();
        }

        // If a listener has set isResponse by the time this runs, closing is left to that
        // listener's close callback; otherwise closeAd runs here.
        MainHandler.getInstance().postDelayed(() -> {
            if (!isResponse) {//若广告超时没有响应，则直接关闭广告
                closeAd();
            }
        }, WAIT_TIME);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CMd.Syo("底部白线===FullAdActivity===onWindowFocusChanged===" + hasFocus);
        // Reapplied each time the window gains focus, because the system clears these non-sticky
        // flags on user interaction or when focus moves away.
        if (hasFocus) {
            hideActionBar();
        }
    }

    /**
     * 隐蔽顶部操作栏
     */
    private void hideActionBar() {
        CMd.Syo("底部白线===hideActionBar===");
        View decorView = getWindow().getDecorView();
        // Hides both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


    /**
     * Walks the hierarchy depth-first: a ViewGroup logs itself and recurses into its children, and
     * a plain view logs its id and visibility.
     */
    private void logChildViews(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();

        LogUtil.i("viewGroup===" + viewGroup);
        LogUtil.i("childCount====" + childCount + ",Visibility===" + viewGroup.getVisibility());
        LogUtil.i("===================viewGroup===========================");

        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);

            if (view instanceof ViewGroup) {
                logChildViews((ViewGroup) view);
            } else {
                LogUtil.e("view===" + view);
                LogUtil.e("id====" + view.getId() + ",Visibility===" + view.getVisibility());
                LogUtil.e("===================view===========================");
            }
        }

    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Skipping super here also discards the portrait request made in closeAd whenever the 8.0
        // translucent condition holds.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            LogUtil.i("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Looks up the internal Window styleable array by reflection; any failure lands in the
            // catch and returns false, so both 8.0 workarounds are skipped.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")
                    .getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            // ActivityInfo.isTranslucentOrFloating is a static method looked up by reflection, so
            // it is invoked with a null receiver.
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            // Recycled only on the success path; an exception thrown before this point leaves the
            // TypedArray unrecycled.
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    private boolean fixOrientation() {
        try {
            // Writes the private mActivityInfo field of Activity by reflection; true is returned
            // only if the write completed.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // SCREEN_ORIENTATION_UNSPECIFIED is not a fixed orientation and so passes the Android
            // 8.0 check.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 关闭广告
     */
    final void closeAd() {
        LogUtil.d("closeAd()");
        // When an H5GamesActivity instance is tracked and reports portrait, portrait is requested
        // before finishing; otherwise the orientation is left untouched.
        Activity activity = RtActivityManager.get().getAppointActivity(H5GamesActivity.class);
        if (activity != null) {
            boolean portrait = ((H5GamesActivity)activity).isPortrait();
            LogUtil.i("isPortrait===========" + portrait);
            if (portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }
        // RESULT_OK is set on every close path, including the timeout, so the caller gets the same
        // result whether or not an ad was shown.
        setResult(RESULT_OK);
        finish();
        // Zero for both animations suppresses the exit transition.
        overridePendingTransition(0, 0);
    }

}
