/*
 * Launch screen that shows a splash or interstitial ad from the network chosen by "adConfig", then
 * hands over to MainActivity. It finishes at once when brought to front, and goes straight to the
 * main screen when there is no network or the config matches no branch. Each network's listener
 * ends in goToMainActivity, which starts MainActivity with a "showSplash" extra only if none is
 * open yet, carrying over the launch Uri, and then finishes without animation. Once stopped,
 * mForceGoMain makes the next resume go straight to the main screen.
 */
package com.briteto.roamtool.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.ad.baiduMob.BdMobSplashManager;
import com.common.ad.bloomad.BloomSplashManager;
import com.common.ad.pangolin.PgLSplashManager;
import com.common.ad.smaato.SmaatoInterstitialManager;
import com.common.ad.utils.ADManager;
import com.common.ad.utils.LogUtils;
import com.miretix.util.CMd;
import com.miretix.util.MainHandler;
import com.miretix.util.NetWorkUtil;
import com.miretix.util.SPUtil;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.manager.RtActivityManager;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set in onStop, so leaving the splash while an ad runs sends the user to the main screen on
     * return instead of back to the ad.
     */
    private boolean mForceGoMain;
    /**
     * Only the Baidu path keeps its manager, so it can be destroyed in onDestroy.
     */
    BdMobSplashManager mobSplashManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CMd.Syo("激励广告跟踪===SplashActivity===onCreate");

        // This flag means an existing task was brought forward, so the running app is shown again
        // without a second splash.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // Lets the window extend past the system decor so the ad can cover the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        //go main activity if no net
        if (!NetWorkUtil.isNetAvailable(this)) {
            goToMainActivity(null);
            return;
        }

        int adConfig=(int)SPUtil.getSP(this,"adConfig",0);
        // Non-release builds with the splash test switch on always take the CSJ path.
        if (!CMd.isRelease&&ADManager.isOpenTest_Splash){
            adConfig=RtConstants.AD_TYPE_2_CSJ;
        }

        CMd.Syo("激励广告跟踪===SplashActivity===adConfig="+adConfig);

        if (adConfig==RtConstants.AD_TYPE_1_BD){
            LogUtils.d("展示白青藤广告====");
            // The Baidu manager receives the main Intent to launch itself and inflates
            // activity_bd_splash only when it asks for a container.
            mobSplashManager=new BdMobSplashManager(this, new BdMobSplashManager.AdSplashListener() {
                @Override
                public Intent getMainPageIntent() {
                    return getMainIntent();
                }

                @Override
                public FrameLayout getSplashContainer() {
                    setContentView(R.layout.activity_bd_splash);
                    return findViewById(R.id.splash_container);
                }
            });
        }else if (adConfig==RtConstants.AD_TYPE_2_CSJ||
                adConfig==RtConstants.AD_TYPE_6_CSJ_ALL){

            LogUtils.d("展示穿山甲广告====");

            // onShowAd and getSplashContainer share one lazily set container, so the layout is
            // inflated once, whichever is called first.
            new PgLSplashManager(this, new PgLSplashManager.AdSplashListener() {
                FrameLayout mSplashContainer;
                @Override
                public void onShowAd(View view) {
                    if (null == mSplashContainer) {
                        setContentView(R.layout.activity_splash);
                        mSplashContainer = findViewById(R.id.splash_container);
                    }
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);

                }

                @Override
                public void goMainPage() {
                    goToMainActivity(mSplashContainer);
                }

                @Override
                public void onAdClose() {
                    // Closing the ad only finishes the splash; the main screen is started through
                    // goMainPage.
                    SplashActivity.this.finish();
                }

                @Override
                public View getSplashContainer() {
                    if (null == mSplashContainer) {
                        setContentView(R.layout.activity_splash);
                        mSplashContainer = findViewById(R.id.splash_container);
                    }
                    return mSplashContainer;
                }

            });
        }else if (adConfig==RtConstants.AD_TYPE_3_SMATO){
            LogUtils.d("展示SMATO广告====");
            // Reset to 0 before requesting; onResponse sets 1, and the check 5000 ms later goes to
            // the main screen only if it is still 0, otherwise onCloseAd does.
            showSmaato=0;
            SmaatoInterstitialManager.get(this, new SmaatoInterstitialManager.AdListener() {
                @Override
                public void onResponse() {
                    showSmaato=1;
                }

                @Override
                public void onCloseAd() {
                    goToMainActivity(null);
                }
            });
            MainHandler.getInstance().postDelayed(()->{
                if (showSmaato==0){
                    goToMainActivity(null);
                }
            },5*1000);
        }else if (adConfig==RtConstants.AD_TYPE_5_BLOOM){
            LogUtils.d("展示BLOOM广告====");
            new BloomSplashManager(this, new BloomSplashManager.AdSplashListener() {
                FrameLayout mSplashContainer;
                @Override
                public void goMainPage() {
                    // findViewById returns null if the layout was never inflated, which
                    // goToMainActivity accepts.
                    FrameLayout splashContainer = findViewById(R.id.splash_container);
                    goToMainActivity(splashContainer);
                }

                @Override
                public ViewGroup getSplashContainer() {
                    if (null == mSplashContainer) {
                        setContentView(R.layout.activity_splash);
                        mSplashContainer = findViewById(R.id.splash_container);
                    }
                    return mSplashContainer;
                }

                @Override
                public void onShowAd() {
                }
            });
        }else {//默认直接关闭开屏
            goToMainActivity(null);
        }
    }

    int showSmaato;
    /**
     * Copies the launch intent's data Uri, e.g. a link that opened the app, onto the MainActivity
     * intent.
     */
    private Intent getMainIntent() {
        Intent intent = new Intent(this, MainActivity.class);
        // 从外部唤醒界面
        Intent intentFormOut = getIntent();
        if (intentFormOut != null) {
            Uri data = intentFormOut.getData();
            if (data != null) {
                intent.setData(data);
            }
        }
        return intent;
    }

    private void goToMainActivity(FrameLayout splashContainer) {
        LogUtils.d("goToMainActivity");
        if (splashContainer != null) {
            splashContainer.removeAllViews();
        }
        // If MainActivity is already in the stack, the splash just finishes and reveals it.
        boolean containActivity = RtActivityManager.get().isContainActivity(MainActivity.class);

        if (!containActivity) {
            Intent mainIntent = getMainIntent();
            mainIntent.putExtra("showSplash",true);
            startActivity(mainIntent);
            LogUtils.d("showSplash");
        }

        finish();
        // Called after finish so the splash leaves without an exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        // Checked before super.onResume so a returning user skips straight to the main screen.
        if (mForceGoMain) {
            goToMainActivity(null);
        }
        super.onResume();
    }
    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null on every path except Baidu.
        if (mobSplashManager!=null){
            mobSplashManager.destroy();
        }
    }
}
