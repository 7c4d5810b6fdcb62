/*
 * Shows a rewarded video ad from the network picked by the stored "adConfig" value, with a loading
 * dialog until that network answers. onCreate passes one of three ad managers a listener:
 * onResponse sets isResponse and cancels the dialog, onReward calls
 * JavaScriptMethod.adViewCompleted, and onCloseAd finishes the activity. A task posted for
 * WAIT_TIME finishes the activity if no response has arrived by then. On API 26 with a translucent
 * or floating window theme, the orientation is cleared by reflection before super.onCreate, and
 * later orientation requests are dropped.
 */
package com.briteto.roamtool.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.common.ad.bloomad.BloomAdRewardVideoManager;
import com.common.ad.pangolin.PgLRewardVideoManager;
import com.common.ad.smaato.SmaatoAdRewardVideoManager;
import com.common.ad.utils.ADManager;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.SPUtil;
import com.briteto.roamtool.JavaScriptMethod;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.dialog.LoadingDialog;
import com.briteto.roamtool.manager.RtActivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RewardVideoAdActivity extends AppCompatActivity {
    /**
     * 1000*5 = 5000 ms, the time allowed for the chosen ad network to respond before the activity
     * gives up and closes.
     */
    private final static int WAIT_TIME=1000*5;//5秒


    LoadingDialog loadingDialog;

    /**
     * Written by every network's onResponse and read only by the delayed timeout task, which does
     * nothing once it is true.
     */
    boolean isResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isResponse=false;
        int sdkInt = Build.VERSION.SDK_INT;
        // On API 26 exactly, Activity.onCreate rejects a fixed orientation for translucent or
        // floating activities, so the orientation must be cleared before super.onCreate runs.
        if (sdkInt == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            boolean result = fixOrientation();
            LogUtil.i("onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);

        CMd.Syo("激励广告跟踪===RewardVideoAdActivity===onCreate");


        loadingDialog= LoadingDialog.build(this);
        loadingDialog.setHint(getResources().getString(R.string.text_92)+"...");
        // The dialog is shown only while the activity is alive and not already showing it.
        if (!this.isFinishing()&&!loadingDialog.isShowing()){
            loadingDialog.show();
        }

        // Missing preference reads as 0; a value matching none of the branches below requests no
        // ad, so only the 5-second timeout closes the activity.
        int adConfig=(int)SPUtil.getSP(this,"adConfig",0);
        // Non-release builds with the reward-video test switch on always use the CSJ reward path,
        // whatever is stored.
        if (!CMd.isRelease&&ADManager.isOpenTest_RewardVideo){
            adConfig=RtConstants.AD_TYPE_4_CSJ_REWARD;
        }

        if (adConfig==RtConstants.AD_TYPE_5_BLOOM){
            BloomAdRewardVideoManager.get(this).showAd(this, new BloomAdRewardVideoManager.FullAdStateListener() {
                @Override
                public void onResponse() {
                    LogUtil.d("onResponse");
                    isResponse=true;

                    CMd.Syo("激励广告跟踪===RewardVideoAdActivity===onResponse==");

                    // Only cancelled here when not finishing, because finish() cancels the dialog
                    // itself.
                    if (!RewardVideoAdActivity.this.isFinishing()){
                        loadingDialog.cancel();
                    }
                }

                @Override
                public void onReward() {
                    LogUtil.d("onReward");

                    CMd.Syo("激励广告跟踪===RewardVideoAdActivity===onReward==normalClose=");

                    // Reporting the reward does not close anything; the activity stays until
                    // onCloseAd.
                    JavaScriptMethod.adViewCompleted();
                }

                @Override
                public void onCloseAd(int normalClose) {
                    LogUtil.d("onCloseAd");

                    CMd.Syo("激励广告跟踪===RewardVideoAdActivity===onCloseAd==normalClose="+normalClose);

                    RewardVideoAdActivity.this.finish();
                }
            });
        }else if (adConfig==RtConstants.AD_TYPE_3_SMATO){
            LogUtil.d("reward : AD_TYPE_3_SMATO");
            SmaatoAdRewardVideoManager.get(this).showAd(this, new SmaatoAdRewardVideoManager.FullAdStateListener() {
                @Override
                public void onResponse() {
                    LogUtil.d("onResponse");
                    isResponse=true;
                    if (!RewardVideoAdActivity.this.isFinishing()){
                        loadingDialog.cancel();
                    }
                }

                @Override
                public void onReward() {
                    LogUtil.d("onReward");
                    JavaScriptMethod.adViewCompleted();
                }

                @Override
                public void onCloseAd(int normalClose) {
                    LogUtil.d("onCloseAd");
                    RewardVideoAdActivity.this.finish();
                }
            });
        }else if (adConfig==RtConstants.AD_TYPE_4_CSJ_REWARD||
                adConfig==RtConstants.AD_TYPE_6_CSJ_ALL){
            PgLRewardVideoManager.get(this).showAd(this, new PgLRewardVideoManager.FullAdStateListener() {
                @Override
                public void onResponse() {
                    isResponse=true;
                    if (!RewardVideoAdActivity.this.isFinishing()){
                        loadingDialog.cancel();
                    }
                }

                @Override
                public void onReward() {
                    JavaScriptMethod.adViewCompleted();
                }

                @Override
                public void onCloseAd(int normalClose) {
                    RewardVideoAdActivity.this.finish();
                }

                // Opens MyADAcitivity from whatever activity RtActivityManager reports as current,
                // not necessarily from this one.
                @Override
                public void onMyAds() {

                    CMd.Syo("广告视频===RewardVideoAdActivity===onMyAds");

                    Activity activity = RtActivityManager.get().getCurrentActivity();
                    activity.startActivity(new Intent(activity, MyADAcitivity.class));
                }
            });
        }

        // The task is not removed when an ad closes early; with isResponse already true it then
        // does nothing.
        MainHandler.getInstance().postDelayed(() -> {
            if (!isResponse){
                if (!RewardVideoAdActivity.this.isFinishing()){
                    loadingDialog.cancel();
                }
                RewardVideoAdActivity.this.finish();
            }
        },WAIT_TIME);
    }



    /**
     * Cancels the dialog on the first finish call only, while isFinishing is still false; later
     * calls go straight to super.
     */
    @Override
    public void finish() {
        if (!this.isFinishing()){
            loadingDialog.cancel();
        }
        super.finish();
    }

    /**
     * Under the same API 26 translucent condition, orientation requests are silently ignored so
     * the platform check cannot fire after onCreate either.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            LogUtil.i("avoid calling setRequestedOrientation when Oreo.");
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 通过反射判断当前窗口主题是否为透明或浮动窗口
     */
    private boolean isTranslucentOrFloating() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the internal Window styleable array, resolves it against this activity's
            // theme, and passes it to the hidden static ActivityInfo.isTranslucentOrFloating; any
            // reflection failure leaves the result false, which skips the workaround.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            ta.recycle();
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Overwrites screenOrientation in the activity's private ActivityInfo; returns true on success
     * and false if the field cannot be read.
     */
    private boolean fixOrientation() {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo activityInfo = (ActivityInfo) field.get(this);
            // With SCREEN_ORIENTATION_UNSPECIFIED no fixed orientation remains for the API 26
            // check.
            activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            field.setAccessible(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
