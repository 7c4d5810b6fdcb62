/*
 * Hosts an H5 game page in a ChromeWebView, optionally opening a full-screen ad activity before
 * the base class's onCreate runs. onLoad reads the game URL, game key and session id from the
 * intent and requests share data. It registers the "interactObj" JavaScript bridge, which returns
 * the share data and changes orientation, sets a custom user agent and starts a one-second Timer.
 * The timer task retries the share data while it is missing and every 30 ticks calls the cost API,
 * showing a toast with the remaining times when the response asks for a reminder. Leaving goes
 * through the back-key dialog or a StopActivityEvent, and both end in exitGame, which finishes
 * only after the stop-game request answers or fails.
 */
package com.briteto.roamtool.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.common.ad.utils.LogUtils;
import com.google.gson.Gson;
import com.miretix.chrome.ChromeActivity;
import com.miretix.chrome.ChromeWebView;
import com.miretix.chrome.OnChromeListener;
import com.miretix.eventbus.StopActivityEvent;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.HolderUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.StatusBarUtil;
import com.miretix.util.ToastUtil;
import com.miretix.widget.RoundProgressBar;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.H5GamesPageJavaScriptMethod;
import com.briteto.roamtool.R;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt.entity.costEntity;
import com.briteto.roamtool.utils.AppTopUtils;
import com.briteto.roamtool.utils.ChannelUtil;
import com.briteto.roamtool.utils.RxTimerTool;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5游戏界面
 */
public class H5GamesActivity extends ChromeActivity {
    /**
     * Returned from initView; every load, listener and JavaScript bridge in this class targets
     * this view.
     */
    ChromeWebView cwvMain;
    /**
     * Kept so that onStop can cancel the quit dialog and drop the reference.
     */
    Dialog mDialog;

    private RoundProgressBar rpbMain;
    /**
     * Overlay around the progress bar, shown at progress 0 and hidden at 100 or when a page
     * finishes loading.
     */
    private FrameLayout flyRpbMain;

    //游戏地址
    String gamePath;
    //游戏key
    String gameKey;
    //场次id
    int scId;
    //横竖屏
    boolean isPortrait;
    //分享数据
    String shareDataStr;
    //是否正在请求分享数据
    boolean isRequesting;

    //对话框
    public static final int DIALOG_QUIT_OK_CANCEL = 0;
    //计时计次的定时器
    Timer tickTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Public accessor for the orientation the page last requested; it is true from onLoad until
     * setDirection changes it.
     */
    public boolean isPortrait(){
        return isPortrait;
    }

    @Override
    protected ChromeWebView initView() {
        // A translucent status bar lets content draw beneath it, so the root layout is padded by
        // the status bar height to keep the web view below it.
        StatusBarUtil.setTransucentStatus(this,true);
        View rootLayout = HolderUtil.getRootLayout(this);
        rootLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this),0,0);
        cwvMain = findViewById(R.id.cwv_main);
        flyRpbMain = findViewById(R.id.fly_rpb_main);
        rpbMain = findViewById(R.id.rpb_main);
        rpbMain.setProgress(0);

        return cwvMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ad activity starts before super.onCreate and without a transition animation; its
        // result comes back to onActivityResult under request code 10001.
        boolean showAd = getIntent().getBooleanExtra("showAd",false);
        CMd.Syo("打开界面===H5GamesActivity");
        if(showAd){
            Intent adIntent = new Intent(this, FullAdActivity.class);
            startActivityForResult(adIntent,10001);
            overridePendingTransition(0,0);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoad() {
        // Any layout pass that changes the web view's width or height reloads gamePath; the
        // listener removes itself once the web view fills its parent, so later layouts never
        // reload.
        cwvMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starting at 0 makes the first measured size count as a change, so the first layout
            // pass always loads the page.
            int oldWidth = 0;
            int oldHeight = 0;
            @Override
            public void onGlobalLayout() {
                LogUtils.d("onGlobalLayout===1========");
                if (oldWidth != cwvMain.getWidth() || oldHeight != cwvMain.getHeight()) {
                    oldWidth = cwvMain.getWidth();
                    oldHeight = cwvMain.getHeight();
                    cwvMain.loadUrl(gamePath);
                    LogUtils.d("onGlobalLayout===2========");
                }
                //尺寸铺满所在区域（屏幕去掉状态栏的边距）时移除监听
                View area = (View) cwvMain.getParent();
                // For example, a 1080x2200 web view inside a 1080x2200 parent removes the
                // listener, while a smaller web view keeps it attached for the next pass.
                if (oldWidth == area.getWidth() && oldHeight == area.getHeight()) {
                    cwvMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        //默认为竖屏
        isPortrait = true;
        Intent intent = getIntent();
        //游戏地址
        gamePath = intent.getStringExtra("gamePath");
        //游戏key
        gameKey = intent.getStringExtra("gameKey");
        //场次id
        scId = intent.getIntExtra("scId",0);

        //请求分享数据
        requestShareData();

        LogUtils.w("gamePath==="+gamePath+",gameKey==="+gameKey);
        ChromeWebListener();
        //注册JS交互接口
        cwvMain.addJavascriptInterface(new H5GamesPageJavaScriptMethod(new H5GamesPageJavaScriptMethod.UserOperatingListener() {
            @Override
            public String getShareDataStr() {
                return shareDataStr;
            }

            //游戏方向设置，isH为true时竖屏
            @Override
            public void setDirection(boolean isH) {
                isPortrait = isH;
                LogUtils.d("setDirection==="+isH);
                // Every 500 ms the current orientation is compared with the requested one, and the
                // orientation is requested again until they match; then the interval is cancelled
                // through the same instance.
                RxTimerTool rxTimerTool = RxTimerTool.getInstance();
                rxTimerTool.interval(500, new RxTimerTool.IRxNext() {
                    @Override
                    public void doNext(long number) {
                        if (isH == AppTopUtils.isScreenPortrait(H5GamesActivity.this)){
                            rxTimerTool.cancel();
                        }else {
                            if (isH) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                    }
                });

            }
        }), "interactObj");

        cwvMain.getSettings().setSupportZoom(false);
        // Returning true consumes long presses, so the web view's own long-press handling never
        // runs.
        cwvMain.setOnLongClickListener((View v) -> {
            return true;
        });
        // The suffix is appended to the default user agent. With language en, version code 12,
        // version name 1.2 and channel c1 it reads " Language/en Matchhub/Android/12 1.2
        // ChannelKey/c1 H5GamePage".
        String userAgent = String.format(Locale.getDefault(), " Language/%s Matchhub/Android/%s %s %s H5GamePage", App.lang, String.valueOf(BuildConfig.VERSION_CODE), BuildConfig.VERSION_NAME,"ChannelKey/"+ChannelUtil.getChannel(this));
        cwvMain.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(this) + userAgent);
        // Loads at once; the layout listener above may load the same URL again when the size
        // changes.
        cwvMain.loadUrl(gamePath);
        cwvMain.setTag(R.id.tag_first,true);
        // Each time a keyboard height is reported, the web view's bottom margin is set to it.
        HolderUtil.getKeyBoardHeight(this, height -> HolderUtil.setMargin(cwvMain, 0,0,0,height));
        //每秒执行一次
        tickTimer = new Timer();
        tickTimerTask = new TickTimerTask();
        // The first run comes after 1 s and then every 1 s; tick_count counts these runs.
        tickTimer.schedule(tickTimerTask,1000,1000);

        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    //请求分享数据
    private void requestShareData(){
        // While this flag is true the tick task issues no second request; both callbacks clear it.
        isRequesting = true;
        OpenApiRequest.requestShareData(gameKey, new HttpResultListener() {
            @Override
            public void onResponse(String responseInfo, int code, String message) {
                isRequesting = false;
                LogUtils.d("onResponse==="+responseInfo+",code==="+code+",msg==="+message);
                if(BaseUtil.isEmptyStr(responseInfo)){
                    return;
                }
                try{
                    JSONObject obj = new JSONObject(responseInfo);
                    int status = obj.optInt("status");
                    // Data is stored only when the JSON body has status 200; anything else leaves
                    // shareDataStr empty, so the timer retries.
                    if(status == 200){
                        shareDataStr = obj.optString("data");
                    }
                }catch (JSONException e) {
                    LogUtils.e("请求分享数据解析发生异常==="+e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                isRequesting = false;
                LogUtils.e("请求分享失败==="+e.getMessage());
            }
        });

    }

    private void ChromeWebListener() {
        super.setOnChromeListener(new OnChromeListener() {
            //在当前的webview中跳转到新的url
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this web view, because the URL is loaded here and
                // true is returned.
                cwvMain.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d("onPageStarted syncCookie:" + ChromeWebView.syncCookie(url));
            }

            @Override
            public void onUrlLoadFail(WebView view, int errorCode, CharSequence description) {
            }

            @Override
            public void onProgressChanged(int newProgress) {
                rpbMain.setProgress(newProgress);
                // Progress 0 shows the overlay and 100 hides it; values in between only move the
                // bar.
                if(newProgress == 0){
                    flyRpbMain.setVisibility(View.VISIBLE);
                } else if (newProgress == 100){
                    flyRpbMain.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("onPageFinished:" + url);
                try {
                    flyRpbMain.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //key的点击事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first ACTION_DOWN of a back press (repeat count 0) opens the dialog, and the
        // event is always consumed, so back never closes the activity directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()== 0) {
            exitDialog(DIALOG_QUIT_OK_CANCEL);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //退游提示框
    private void exitDialog(int id)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case DIALOG_QUIT_OK_CANCEL:
            {
                String quitMessage = getResources().getString(R.string.text_1);
                // setCancelable(false) means only the two buttons dismiss it; Yes leaves through
                // exitGame and No just cancels the dialog.
                builder.setMessage(quitMessage)
                        .setCancelable(false)
                        .setPositiveButton("Yes", (dialog, whichButton) -> {
                            exitGame("h5返回键退出");
                        })
                        .setNegativeButton("No", (dialog2, whichButton2) -> dialog2.cancel());
                mDialog = builder.create();
            }
        }
        if (mDialog != null)
            mDialog.show();
    }

    public void exitGame(String tag){
        LogUtils.d("existGame ==="+ tag);
        // finish runs in both callbacks, so the activity closes whether the stop request succeeds
        // or fails, but it stays open until one of them arrives.
        OpenApiRequest.stopGame(scId, new OnApiRequestListener() {
            @Override
            public void onResponse(String responseInfo, int code, String message) {
                LogUtils.e("h5.exitGame onResponse |"+responseInfo + ",msg===" + message);
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("h5.exitGame onFailure e | " + e.getMessage());
                finish();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only logs the closed ad; nothing else here depends on it.
        if (requestCode == 10001 && resultCode == RESULT_OK) {
            LogUtils.d("onCloseAd=====广告关闭，开始倒计时");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mDialog != null)
        {
            mDialog.cancel();
            mDialog = null;
        }

        // A cancelled Timer cannot be rescheduled, and onResume creates no new one, so ticking and
        // cost calls end once the activity stops.
        if(tickTimer != null)
            tickTimer.cancel();
        if(tickTimerTask != null)
            tickTimerTask.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    //定时器执行的业务
    TimerTask tickTimerTask;
    /**
     * Incremented once per timer run; it drives both the share-data retries and the 30-second cost
     * cadence.
     */
    private int tick_count = 0;
    private class TickTimerTask extends TimerTask
    {
        @Override
        public void run() {
            // The task stops its own timer once the activity is finishing, so no request is sent
            // for a closing screen.
            if(isFinishing()){
                if(tickTimer != null)
                    tickTimer.cancel();
                if(tickTimerTask != null)
                    tickTimerTask.cancel();
                return;
            }
            tick_count++;

            // While share data is empty and no request is in flight, the task retries on every
            // tick whose count is not a multiple of 5; ticks 5, 10 and 15 are skipped.
            if(BaseUtil.isEmptyStr(shareDataStr) && !isRequesting){
                if(tick_count % 5 != 0){
                    requestShareData();
                }
            }

            //每隔30秒调用一次计费接口
            if(tick_count % 30 != 0)
                return;
            OpenApiRequest.cost(scId,3, new HttpResultListener() {
                @Override
                public void onResponse(String responseInfo, int code, String message) {
                    // A non-200 code or an empty body is ignored without any message.
                    if(code != 200) {
                        return;
                    }
                    if(BaseUtil.isEmptyStr(responseInfo)){
                        return;
                    }

                    try{
                        Gson gson = new Gson();
                        costEntity entity = gson.fromJson(responseInfo, costEntity.class);
                        // When remind is 1, the toast text is string text_33, then remain_times,
                        // then text_34. It is posted through MainHandler, and parse errors are
                        // only printed.
                        if(entity != null && entity.data != null && entity.data.remind == 1) {
                            //次数提示
                            String text = getResources().getString(R.string.text_33) + entity.data.remain_times+getResources().getString(R.string.text_34);
                            MainHandler.getInstance().post(() -> ToastUtil.Toast(getApplicationContext(), text));
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onLoad.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * 接收关闭activity的事件
     */

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onExitEvent(StopActivityEvent event) {
        // Runs on a background thread; only events whose activityName equals this class's fully
        // qualified name lead to exitGame.
        if (event == null || !event.activityName.equals(getClass().getName()))
            return;

        LogUtil.d("远程指令退出H5游戏");
        exitGame("远程指令退出H5游戏");
    }
}
