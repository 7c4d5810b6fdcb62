/*
 * Hosts the app's main web page in a ChromeWebView and connects it to native features: third-party
 * login, payment hand-off, ads, update prompts, a draggable floating icon and the launch of cloud,
 * emulator and H5 games. The page calls public methods such as playGame, takePlayCloudGame or
 * getCloudToken with JSON. These fill the static CloudGameConfig and RtConstants state, call
 * OpenApiRequest, decrypt the reply with AESCBCUtil and hand off to Play. A 201 reply means the
 * user is queued: the queue is handed over through EventBus QueCmd messages, and a later QueEvent
 * success starts the game, either at once or on the next onResume. EventBus is registered in
 * onStart and unregistered in onDestroy, and the broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.briteto.roamtool.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.ad.pangolin.PgLFullScreenManager;
import com.common.ad.pangolin.PgLInteractionExpressManager;
import com.common.ad.pangolin.PgLRewardVideoManager;
import com.common.ad.utils.ADManager;
import com.common.ad.utils.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lid.lib.LabelImageView;
import com.matchhub.gamestore.qqapi.QQUtil;
import com.matchhub.gamestore.wxapi.WeChatUtil;
import com.seleuco.mame4droid.Emulator;
import com.seleuco.mame4droid.MAME4droid;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.miretix.chrome.ChromeActivity;
import com.miretix.chrome.ChromeWebView;
import com.miretix.chrome.OnChromeListener;
import com.miretix.dialog.AppUpdateDialog;
import com.miretix.eventbus.QueCmd;
import com.miretix.eventbus.QueEvent;
import com.miretix.eventbus.StopActivityEvent;
import com.miretix.mame.MameDownLoadUtil;
import com.miretix.manager.EventBusManager;
import com.miretix.util.AppUtil;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.ClickUtil;
import com.miretix.util.CmdMessage;
import com.miretix.util.FileUtil;
import com.miretix.util.HolderUtil;
import com.miretix.util.HtmlUtil;
import com.miretix.util.JsonUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.NetWorkUtil;
import com.miretix.util.SPUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.StatusBarUtil;
import com.miretix.util.TimerUtil;
import com.miretix.util.ToastUtil;
import com.miretix.util.VirtualBtnUtil;
import com.briteto.common.util.CommonUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.JavaScriptMethod;
import com.briteto.roamtool.Play;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.AppUpdateInfoBean;
import com.briteto.roamtool.bean.ForwardMsg2ParseBean;
import com.briteto.roamtool.dialog.LoadingDialog;
import com.briteto.roamtool.googleapi.GoogleUtil;
import com.briteto.roamtool.listener.DownloadZipListener;
import com.briteto.roamtool.manager.RtActivityManager;
import com.briteto.roamtool.rt.AESCBCUtil;
import com.briteto.roamtool.rt.CloudGameActivity;
import com.briteto.roamtool.rt.CloudGameConfig;
import com.briteto.roamtool.rt.GamePara;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt.dialog.RtCloudGameQuePromptDialog;
import com.briteto.roamtool.rt.entity.getTokenEntity;
import com.briteto.roamtool.rt.entity.jsJoinQQGroupEntity;
import com.briteto.roamtool.rt.entity.jsPlayGameEntity;
import com.briteto.roamtool.rt.entity.jsTakePlayGameEntity;
import com.briteto.roamtool.rt.entity.playGameEntity;
import com.briteto.roamtool.rt.ui.CloudGameMinimizeService;
import com.briteto.roamtool.rt.ui.CloudGameQueService;
import com.briteto.roamtool.rt2.OnRtClientListener;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.utils.AppTopUtils;
import com.briteto.roamtool.utils.ChannelUtil;
import com.briteto.roamtool.utils.RxTimerTool;
import com.briteto.roamtool.utils.ZipUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the network-state source for its own web view: initView passes this activity to
 * setGetNetWorkState, so the web view asks hasNetWork.
 */
public class MainActivity extends ChromeActivity implements ChromeWebView.GetNetWorkStateInterface {
    /**
     * Set in initView and used by onLoad, the login callbacks, the back key and the EventBus
     * handlers, so all of those rely on initView having run first.
     */
    private ChromeWebView cwvMain;
    private Context mContext;
    /**
     * Created in onLoad and shown or cancelled by every game-start path; most of those callbacks
     * dereference it without a null check, so they rely on onLoad having run before any game
     * request.
     */
    public LoadingDialog loadGameDialog;

    private CloudGameQueService cloudGameQueService;
    /**
     * The queue-position prompt built by showQueDialog; it is cancelled when the queue succeeds,
     * when a new play request starts and when a CmdMessage reports success, and its text is
     * updated by queue-number messages.
     */
    RtCloudGameQuePromptDialog rtCloudGameQuePromptDialog;

    private ImageView iv_loading;
    /**
     * Queue id parked by onQueEvent when the queue succeeds while another activity is on top;
     * onResume replays it through playCloudGameInternal, and a 200 reply resets it to 0.
     */
    private int play_queue_id;
    /**
     * 模拟器产生的心跳消费
     */
    private EmulatorHeartBeatTimer emulatorHeartBeatTimer = new EmulatorHeartBeatTimer();

    /**
     * Besides showing the prompt, the dialog caches the last update info as a tag on its content
     * view when the reply arrives while this screen is not in front, so onResume can show it later
     * without a new request.
     */
    AppUpdateDialog appUpdateDialog;

    /**
     * Also serves as the "floating icon is shown" flag: showFloatingWindow returns early while it
     * is non-null, and hideFloatBox sets it back to null so the icon can be shown again.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private LabelImageView labelImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.e("====onCreate==================================");
        CMd.Syo("请求接口：--onCreate-");
        CMd.Syo("关于悬浮窗===接收广播=onCreate");

        // SPUtil returns the empty default when no token has been saved, so a first launch skips
        // init entirely.
        String userToken= (String) SPUtil.getSP(this, "userToken", "");
        if(!BaseUtil.isEmptyStr(userToken)){
            init();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both actions come from other components: UPDATE_UI carries a game icon for the floating
        // window and CLOSE_FLOATING_WINDOW removes it; the receiver is unregistered in onDestroy,
        // and the two calls must stay paired or unregisterReceiver throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        // 添加要接收的广播动作
        intentFilter.addAction("com.example.broadcast.UPDATE_UI");
        intentFilter.addAction("com.example.broadcast.CLOSE_FLOATING_WINDOW");
        registerReceiver(uiUpdateReceiver, intentFilter);

        // Display.getSize reports the app's usable area in pixels; the values are kept in static
        // CMd fields so other classes can read the screen size without a context.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        CMd.screenWidth=size.x;
        CMd.screenHeight=size.y;
        CMd.Syo("屏幕的宽高==="+CMd.screenHeight+"    "+CMd.screenWidth);
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // 获取广告配置参数
        int adConfig = (int)SPUtil.getSP(this,"adConfig",0);
        Intent intent = getIntent();
        // The extra defaults to true, so a plain launch without extras is allowed to show the
        // splash ad.
        boolean isShowSplash = intent.getBooleanExtra("showSplash", true);
        CMd.Syo("主界面参数==="+adConfig+"   "+isShowSplash);

        // Debug-only overrides: in non-release builds the test flags force an ad type. When both
        // flags are set, the reward-video check runs second and wins, giving AD_TYPE_4_CSJ_REWARD
        // with the splash enabled.
        if (!CMd.isRelease && ADManager.isOpenTest_Splash) {
            adConfig = RtConstants.AD_TYPE_2_CSJ;
            isShowSplash = true;
        }
        if (!CMd.isRelease && ADManager.isOpenTest_RewardVideo) {
            adConfig = RtConstants.AD_TYPE_4_CSJ_REWARD;
            isShowSplash = true;
        }

        if (adConfig != 0  && isShowSplash) {
            // Types 2, 4 and 6 all preload a reward video; the managers are obtained first so they
            // exist before loadAd runs.
            if (adConfig == RtConstants.AD_TYPE_2_CSJ || adConfig == RtConstants.AD_TYPE_4_CSJ_REWARD || adConfig == RtConstants.AD_TYPE_6_CSJ_ALL) {
                CMd.Syo("激励广告跟踪===MainActivity===init");
                PgLFullScreenManager.get(getApplicationContext());
                PgLInteractionExpressManager.get(getApplicationContext());
                PgLRewardVideoManager.get(this);

                PgLRewardVideoManager.get(this).loadAd(this);

                // In reward-video test mode, a delayed task opens RewardVideoAdActivity ten
                // seconds later on whichever activity is then current, skipping it if none is
                // tracked.
                if (!CMd.isRelease && ADManager.isOpenTest_RewardVideo) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = RtActivityManager.get().getCurrentActivity();
                            if (activity != null) {
                                activity.startActivity(new Intent(activity, RewardVideoAdActivity.class));
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    }, 10 * 1000);
                }
            }
            // Only types 2 and 6 open the splash screen; type 4 preloads the reward video without
            // showing a splash.
            if (adConfig == RtConstants.AD_TYPE_2_CSJ || adConfig == RtConstants.AD_TYPE_6_CSJ_ALL) {
                // 广告配置开启 需要弹开屏广告
                startActivity(new Intent(this, SplashActivity.class));
                overridePendingTransition(0, 0);
            }
        }

        // Reached whether or not any ad was configured, so login-dependent start-up always follows
        // init.
        afterLoginInit();
    }

    /**
     * Runs from init at start-up and again from getCloudToken whenever the token changes, so it
     * can run several times; startCloudGameQueService guards itself with
     * CloudGameQueService.isStarted against a second start.
     */
    private void afterLoginInit() {
        RtConstants.requestPermission(this);

        ((App)AppContext.getContext()).initAd();

        ApiRequest.getInstance().initLoading(this);

        startCloudGameQueService();

    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        LogUtils.e("====setIntent==================================");
    }

    @Override
    public boolean hasNetWork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((App) AppContext.getContext()).getNetworkCallbackImpl() != null) {
            return ((App) AppContext.getContext()).getNetworkCallbackImpl().isHasNetWork();
        } else {
            return NetWorkUtil.isNetAvailable(AppContext.getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.e("===============================================MainActivity onDestroy==========");
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        CMd.Syo("关于悬浮窗===接收广播=onDestroy");

        unregisterReceiver(uiUpdateReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d("onStart");
        CMd.Syo("关于悬浮窗===接收广播=onStart");

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onLoad() {
        this.mContext = this;

        ChromeWebListener();


        // The error view starts in the state the network reports right now, using the same source
        // as hasNetWork.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ((App) AppContext.getContext()).getNetworkCallbackImpl() != null) {
            cwvMain.showNetErrorView(!((App) AppContext.getContext()).getNetworkCallbackImpl().isHasNetWork());
        } else {
            cwvMain.showNetErrorView(!NetWorkUtil.isNetAvailable(AppContext.getContext()));
        }
        // Exposes JavaScriptMethod to page scripts under the name "interactObj"; this is how the
        // page reaches playGame, getCloudToken and the other public entry points.
        cwvMain.addJavascriptInterface(new JavaScriptMethod(this, cwvMain), "interactObj");
        cwvMain.getSettings().setSupportZoom(false);
        // Returning true consumes every long press, so the web view shows no text-selection or
        // context menu.
        cwvMain.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Builds a suffix for the default user agent. For example, with language "en", version
        // code 12, version name "1.2.0" and channel "a" it gives " Language/en Playbox/Android/12
        // 1.2.0 ChannelKey/a MainPage".
        String uaFlag = String.format(Locale.getDefault(), " Language/%s Playbox/Android/%s %s %s %s"
                , App.lang
                , String.valueOf(BuildConfig.VERSION_CODE)
                , BuildConfig.VERSION_NAME
                , "ChannelKey/" + ChannelUtil.getChannel(this)
                , "MainPage"
        );
        LogUtil.d("uaFlag:" + uaFlag);
        cwvMain.getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(this) + uaFlag);

        // An explicit loadUrl extra wins; without one the default start page is used whatever the
        // auth flag says.
        String loadUrl = getIntent().getStringExtra("loadUrl");
        if (BaseUtil.isEmptyStr(loadUrl)) {

            if((boolean) SPUtil.getSP(AppContext.getContext(), "auth", false)){
                loadUrl = "https://play.playbox.example/mh/";
            }else {
                loadUrl = "https://play.playbox.example/mh/";
            }
        }

        // The current time in milliseconds is appended as the t parameter, so every launch
        // requests a distinct URL and does not reuse a cached page.
        long curTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String time = simpleDateFormat.format(new Date(curTime));
        loadUrl=loadUrl+"?t="+curTime;
        cwvMain.loadUrlOrHtml(loadUrl);

        msListener();

        // Must be created before any game-start method runs, because those methods call show and
        // cancel on it.
        loadGameDialog = LoadingDialog.build(this);
        loadGameDialog.setHint(getResources().getString(R.string.text_64));

        // 第三方登录
        thirdLogin();

        // 软键盘弹出的监听
        HolderUtil.getKeyBoardHeight(this, keyboardHeight -> HolderUtil.setMargin(cwvMain, 0, 0, 0, keyboardHeight));

        // 初始化虚拟按键
        getWindow().getDecorView().post(() ->{
                VirtualBtnUtil.layoutBottomBlankBug(MainActivity.this);
                Intent intent = getIntent();
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String targetUrl = uri.getQueryParameter("url");
                        if (isAppPageUrl(targetUrl)) {
                            cwvMain.loadUrl(targetUrl);
                        }
                    }
                }
        });

        // The shared App.keycodeMap is cleared and refilled on every onLoad, so entries do not
        // pile up across recreations.
        if (App.keycodeMap != null && App.keycodeMap.size() > 0) {
            App.keycodeMap.clear();
        }

        String[] arrays = getResources().getStringArray(R.array.keycode);
        // Each resource entry is "from,to", parsed as floats and truncated; for example "1.5,2"
        // maps 1 to 2. An entry without a comma or with a non-number throws and ends onLoad early.
        for (String s : arrays) {
            String[] codes = s.split(",");
            App.keycodeMap.put(Float.valueOf(codes[0]).intValue(),Float.valueOf(codes[1]).intValue());
        }
    }

    /**
     * Accepts only https URLs whose host equals the app's own host, ignoring case; a null or empty
     * URL, another scheme or a subdomain all give false.
     */
    private boolean isAppPageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        return "https".equalsIgnoreCase(target.getScheme())
                && "play.playbox.example".equalsIgnoreCase(target.getHost());
    }

    /**
     * The dialog is created before the request, so the reply callback can either show it or stash
     * the update info on it.
     */
    private void requestCheckUpdateApp() {
        appUpdateDialog = AppUpdateDialog.create(this, R.layout.dialog_app_update, 0);

        ApiRequest.getInstance().getAppUpdateInfo(appUpdateInfoBean -> {
            // The reply can arrive after the user has left: nothing happens once the activity is
            // finishing, and the prompt is shown only while this app is in front and MainActivity
            // is the tracked current activity.
            if (!MainActivity.this.isFinishing()) {
                CMd.Syo("检测app版本更新接口==" + appUpdateInfoBean.getVersion_code());
                if (AppTopUtils.isTopApp(MainActivity.this) && RtActivityManager.get().getCurrentActivity() instanceof MainActivity) {
                    // The upgrade counts as forced only when is_force_upgrade is exactly 1; the
                    // installed version code is passed alongside the server's code for comparison.
                    appUpdateDialog.show(appUpdateInfoBean.getIs_force_upgrade() == 1, appUpdateInfoBean.getVersion_name(), BuildConfig.VERSION_CODE, appUpdateInfoBean.getVersion_code(), appUpdateInfoBean.getContent(), appUpdateInfoBean.getVersion_url(), appUpdateInfoBean.getMd5());
                } else {
                    // When the prompt cannot be shown now, the info is tagged onto the content
                    // view for onResume to show later; without a content view the dialog is
                    // dropped, so the next onResume asks the server again.
                    if(appUpdateDialog.getTvUpdateContent()!=null){
                        appUpdateDialog.getTvUpdateContent().setTag(R.id.tag_first, appUpdateInfoBean);
                    }else {
                        appUpdateDialog=null;
                    }
                }
            }
        });
    }

    /**
     * Set by shouldOverrideUrlLoading when the page starts WeChat login, and read by onWeChatCode,
     * so the page must navigate to the WeChat authorize URL before a code can be handled.
     */
    private String wxRedirectUri;

    /**
     * Native login results are turned into redirect URLs that the web view loads, so the page
     * finishes the login exactly as if the provider had redirected it.
     */
    private void thirdLogin() {
        //微信登录
        WeChatUtil.setOnWeChatListener(new WeChatUtil.OnWeChatListener() {
            @Override
            public void onWeChatCode(String code) {
                String url = null;
                try {
                    // The stored redirect arrives URL-encoded; it is decoded and the code is
                    // appended with "&", so the decoded redirect must already contain a query. For
                    // example "cb?a=1" becomes "cb?a=1&code=C".
                    url = String.format("%s&code=%s", URLDecoder.decode(wxRedirectUri, "utf-8"), code);
                    LogUtil.d("onWeChatCode url:" + url);
                    cwvMain.loadUrlOrHtml(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onWeChatStatus(int status) {
                // Status callbacks are posted to MainHandler before touching the UI; status 1 and
                // 2 each show a toast and any other value is ignored.
                MainHandler.getInstance().post(() -> {
                    if (status == 1) {
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_65));
                    } else if (status == 2)  {
                        CMd.Syo("未安装微信跟踪===1");
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_66));
                    }
                });
            }
        });
        QQUtil.setOnQQListener(new QQUtil.OnQQListener() {
            @Override
            public void onQQAccessToken(String accessToken) {
                // The QQ redirect is reported to the server log before use; like the WeChat path,
                // it relies on shouldOverrideUrlLoading having stored qqRedirectUri first.
                ApiRequest.getInstance().report("android_log","onQQAccessToken qqRedirectUri:" + qqRedirectUri);
                String url = null;
                try {
                    // Same shape as the WeChat redirect: the decoded redirect gets "&code=" plus
                    // the access token appended.
                    url = String.format("%s&code=%s", URLDecoder.decode(qqRedirectUri, "utf-8"), accessToken);
                    cwvMain.loadUrlOrHtml(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onQQStatus(int status) {
                MainHandler.getInstance().post(() -> {
                    if (status == 1) {
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_65));
                    } else if (status == 2)  {
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_67));
                    }
                });
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QQUtil.onActivityResult(requestCode,resultCode,data);
        GoogleUtil.onActivityResult(requestCode,resultCode,data);
    }

    // 云游sdk的监听
    private void msListener() {
        RtWhaleCloud.getInstance().setOnSignalingClientListener(new OnRtClientListener.OnSignalingClientListener() {

            @Override
            public void onMsg2H5(String content) {
                // Messages meant for the page are passed through unchanged.
                JavaScriptMethod.msgToH5(content);
            }

            @Override
            public void OnMsLoginSuccess() {
            }

            @Override
            public void onOtherAck(String content) {
            }

            @Override
            public void onApplyVerifySignAck(String content) {
                LogUtil.d("onApplyVerifySignAck:" + content);
                // The parsed bean must carry data; only the mode entry of its info map is used.
                // Mode 1 answers a password-free request with a verify-sign message, mode 2 means
                // the connecting user's password was accepted, and a missing info, a missing mode
                // or any other mode does nothing.
                ForwardMsg2ParseBean forwardMsg2ParseBean=JsonUtil.parseJson(content,ForwardMsg2ParseBean.class);
                HashMap<String, String> info = forwardMsg2ParseBean.getData().getInfo();
                if (info!=null){
                    String mode=info.get("mode");
                    if (mode!=null){
                        // A mode that is not an integer throws NumberFormatException out of this
                        // callback.
                        int mod = Integer.parseInt(mode);
                        switch (mod){
                            //免密码发送verifySign
                            case 1:
                                RtWhaleCloud.getInstance().sendManualVerifySignMsg2Ms(content);
                                break;
                                //连接者输入密码成功后发送string
                            case 2:
                                // Only the dialog call is posted to MainHandler;
                                // JavaScriptMethod.connectPswVerify runs on the callback's own
                                // thread.
                                MainHandler.getInstance().post(()->{
                                    loadGameDialog.cancel();
                                });

                                JavaScriptMethod.connectPswVerify();
                                break;
                        }
                    }
                }



            }

            @Override
            public void onAddRoomInfoVerifyAck(String content) {
                //房间信息反馈
                ForwardMsg2ParseBean forwardMsg2ParseBean=JsonUtil.parseJson(content,ForwardMsg2ParseBean.class);
                // Room-mode flow: the room id from the reply is used to fetch TURN details with
                // type "room".
                String id = forwardMsg2ParseBean.getData().getId();
                //请求turns信息
                ApiRequest.getInstance().getTurns("room",id);

            }

            @Override
            public void onManualVerifySignAck(String content) {
                LogUtil.d("onManualVerifySignAck:"+String.format("远程连接人工校验反馈%s",content));
                // Device-mode flow: the id comes from RtConstants.conversationInfoBean rather than
                // the message, so that bean must be set before a manual-verify or password ack
                // arrives.
                String id =String.valueOf( RtConstants.conversationInfoBean.getApply_connection_id());


                //请求turns信息
                ApiRequest.getInstance().getTurns("device",id);
            }

            // 校验密码 反馈,三方校验
            @Override
            public void onPswVerifySuccessAck(String content) {
                LogUtil.d("onPswVerifySuccessAck"+String.format("远程连接密码校验反馈%s",content));
                String id =String.valueOf( RtConstants.conversationInfoBean.getApply_connection_id());
                //请求turns信息
                ApiRequest.getInstance().getTurns("device",id);
            }

            @Override
            public void onSendTurnsAck() {
                MainHandler.getInstance().post(()->{
                    loadGameDialog.cancel();
                });
               LogUtil.d("onSendTurnsAck: 发送turns信息反馈");
                Intent intent = new Intent(MainActivity.this, GameNewActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCloseRoomSign(String content) {
                // Stopping the game comes before notifying the page, so the page's exit flow
                // starts with the session already closed; onOutRoomSign follows the same order.
                RtWhaleCloud.getInstance().stopGame(MainActivity.this);
                //关闭房间 之后进入h5走退出流程
                JavaScriptMethod.ClosedRoom(content);
            }

            @Override
            public void onReportError(String error) {
                ApiRequest.getInstance().report("android_log",error);
            }

            @Override
            public void onRoomDestroy(int roomCount, String userId, String reason) {
                // Only the room count is passed on; the user id and reason are not used here.
                RtActivityManager.get().roomDestroy(roomCount);
            }

            @Override
            public void onOutRoomSign(String content) {

                RtWhaleCloud.getInstance().stopGame(MainActivity.this);
                //用户退出房间 之后进入h5走退出流程
                JavaScriptMethod.ClosedRoom(content);
            }


            @Override
            public void onConnectRemoteError(int type, String code, String reason) {

                switch (type) {
                    case RtConstants.TYPE_REMOTE_ERROR_OTHER:
                        MainHandler.getInstance().post(()->{
                            loadGameDialog.cancel();
                            ToastUtil.Toast(MainActivity.this, String.format(getResources().getString(R.string.text_68)+" code = %s",code));
                        });
                        break;
                    case RtConstants.TYPE_REMOTE_REFUSE_APPLY:
                        MainHandler.getInstance().post(()->{
                            loadGameDialog.cancel();
                            ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_69));
                        });
                        break;
                    case RtConstants.TYPE_REMOTE_CONNECT_RTC_FAIL:
                        MainHandler.getInstance().post(()->{
                            loadGameDialog.cancel();
                            ToastUtil.Toast(MainActivity.this, String.format(getResources().getString(R.string.text_70)+" code = %s",code));
                        });
                        //关闭房间信令
                        RtWhaleCloud.getInstance().stopGame(MainActivity.this);
                        break;
                    case RtConstants.TYPE_JOIN_ROOM_FAIL:
                        MainHandler.getInstance().post(()->{
                            loadGameDialog.cancel();
                            ToastUtil.Toast(MainActivity.this, String.format(getResources().getString(R.string.text_71)+" code = %s",code));
                        });
                        break;
                    case RtConstants.TYPE_REMOTE_PSW_VERIFY_PSW_FAIL:
                        MainHandler.getInstance().post(()->{
                            ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_72));
                        });
                        break;
                    default:
                        break;
                }
            }

        });

    }

    /**
     * Routes navigations through OnChromeListener. Login and payment-page URLs return false after
     * starting their native step, the weixin and alipays app schemes and every unmatched URL
     * return true.
     */
    private void ChromeWebListener() {
        LogUtil.d("ChromeWebListener ");
        super.setOnChromeListener(new OnChromeListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.d("ChromeWebListener url:" + url);
                // Only the URL without its query is compared, so the provider's login pages match
                // whatever parameters the page adds.
                String urlWithoutParams = HtmlUtil.getUrlWithoutParams(url);
                if (BaseUtil.equals(urlWithoutParams, "https://accounts.google.com/o/oauth2/auth")) {
                    // Google login: redirect_uri and state are read from the intercepted URL
                    // before the native sign-in starts, and the callback closes over them.
                    GoogleUtil.init((Activity) mContext);
                    // google 第三方登录
                    String googleRedirectUri = HtmlUtil.getParamsValue(url, "redirect_uri");
                    String googleLoginState = HtmlUtil.getParamsValue(url, "state");
                    LogUtil.d("google state:" + googleLoginState);
                    LogUtil.d("google googleRedirectUri:" + googleRedirectUri);
                    GoogleUtil.Login((Activity) mContext, new GoogleUtil.OnGoogleListener() {
                        @Override
                        public void onSucc(String accessToken, String idToken) {
                            LogUtil.d("google IdToken:" + idToken);
                            String url = null;
                            try {
                                // Unlike WeChat and QQ, the decoded redirect gets
                                // "?state=...&code=..." appended, so it must not already contain a
                                // query; the code carried is the ID token, not the access token.
                                url = String.format("%s?state=%s&code=%s", URLDecoder.decode(googleRedirectUri, "utf-8"), googleLoginState, idToken);
                                LogUtil.d("google url:" + url);
                                cwvMain.loadUrlOrHtml(url);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });

                    return false;
                } else if (BaseUtil.equals(urlWithoutParams, "https://open.weixin.qq.com/connect/qrconnect")) {
                    // WeChat login: the redirect is stored for onWeChatCode and native
                    // authorization starts instead of the QR page.
                    wxRedirectUri = HtmlUtil.getParamsValue(url, "redirect_uri");
                    WeChatUtil.gotoWeChatAuth();
                    return false;
                } else if (BaseUtil.equals(urlWithoutParams, "https://graph.qq.com/oauth2.0/authorize")) {
                    qqRedirectUri = HtmlUtil.getParamsValue(url, "redirect_uri");
                    ApiRequest.getInstance().report("android_log","qqRedirectUri:" + qqRedirectUri);
                    QQUtil.login(MainActivity.this);
                    return false;
                } else if (url.contains("wx.tenpay.com")) {
                    boolean appInstalled = AppUtil.isAppInstalled(MainActivity.this, "com.tencent.mm");
                    if (!appInstalled) {
                        CMd.Syo("未安装微信跟踪===2");
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_66));
                    }
                    return false;
                } else if(url.contains("openapi.alipay.com")) {
                    boolean appInstalled = AppUtil.isAppInstalled(MainActivity.this, "com.eg.android.AlipayGphone");
                    if (!appInstalled) {
                        ToastUtil.Toast(MainActivity.this,getResources().getString(R.string.text_73));
                    }
                    return false;
                }
                else if (url.startsWith("weixin://wap/pay?")) {
                    boolean appInstalled = AppUtil.isAppInstalled(MainActivity.this, "com.tencent.mm");
                    if (appInstalled) {
                        CMd.Syo("未安装微信跟踪===1232");
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                        return true;
                    }
                } else if (url.startsWith("alipays://platformapi/startApp")) {
                    // The alipays scheme returns true whether or not Alipay is installed; it is
                    // only opened when installed.
                    boolean appInstalled = AppUtil.isAppInstalled(MainActivity.this, "com.eg.android.AlipayGphone");
                    if (appInstalled) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        MainActivity.this.startActivity(intent);
                    }
                    return true;
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Cookies for the URL are synced as each page starts loading; the sync result is
                // only logged.
                LogUtil.d("onPageStarted syncCookie:" + ChromeWebView.syncCookie(url));
            }

            @Override
            public void onProgressChanged(int newProgress) {
                // Only the 0 and 100 marks change the spinner, so values in between leave it as it
                // is.
                if (newProgress == 0) {
                    iv_loading.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    iv_loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d("onPageFinished:" + url);
                // Guarded because a page-finished callback could otherwise throw on the spinner
                // view.
                try {
                    iv_loading.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onUrlLoadFail(WebView view, int reuqestCode, CharSequence responesString) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        if((getIntent().getFlags()&Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
            finish();
        return R.layout.activity_main;
    }

    @Override
    protected ChromeWebView initView() {

        StatusBarUtil.setTransucentStatus(this,true);
        HolderUtil.getRootLayout(this).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        cwvMain = findViewById(R.id.cwv_main);

        // 获取 ImageView 控件
        iv_loading = findViewById(R.id.iv_loading);
        // 启动旋转动画
        CMd.startRotationAnimation(iv_loading);

        // Lets the web view ask hasNetWork for its error-view state.
        cwvMain.setGetNetWorkState(this);

        return cwvMain;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("onResume");
        CMd.Syo("关于悬浮窗===接收广播=onResume");
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Re-requests portrait every 500 ms until the screen reports portrait, then cancels the
        // shared timer, covering returns from landscape game screens.
        RxTimerTool rxTimerTool = RxTimerTool.getInstance();
        rxTimerTool.interval(500, number -> {
            if (!AppTopUtils.isScreenPortrait(this)) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else {
                rxTimerTool.cancel();
            }
        });
        HolderUtil.getRootLayout(this).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        // Refreshes user info and ad config only when the stored auth flag is true.
        if ((boolean) SPUtil.getSP(AppContext.getContext(), "auth", false)){
            requestUserInfo();
            requestAdConfig();
        }
        // 云游、房间、设备，自动退出
        if (RtConstants.gameMode.equals(RtConstants.GAME_MODE_DEVICE) || RtConstants.gameMode.equals(RtConstants.GAME_MODE_ROOM) || (RtConstants.gameMode.equals(RtConstants.GAME_MODE_CLOUD) && !RtActivityManager.get().isContainActivity(CloudGameActivity.class))) {
            JavaScriptMethod.gameOut(RtConstants.gameMode,RtConstants.sc_id);
        }
        // A queue success that arrived while another screen was in front is consumed here: the
        // flag is cleared first so a second resume does not start the game twice.
        if (CloudGameQueService.isQueSucc && play_queue_id != 0) {
            CloudGameQueService.isQueSucc =false;
            LogUtil.d("onResume："+"开始游戏");
            playCloudGameInternal(play_queue_id);
        }

        if (!this.isFinishing()) {
            // Without a dialog or its content view, the server is asked again; otherwise update
            // info stashed by requestCheckUpdateApp is shown, if there is any, once this app and
            // screen are in front.
            if (appUpdateDialog == null || appUpdateDialog.getTvUpdateContent() == null) {
                requestCheckUpdateApp();
            } else {
                if (AppTopUtils.isTopApp(this) && RtActivityManager.get().getCurrentActivity() instanceof MainActivity) {
                    AppUpdateInfoBean bean = (AppUpdateInfoBean) appUpdateDialog.getTvUpdateContent().getTag(R.id.tag_first);
                    if (bean != null) {
                        appUpdateDialog.show(bean.getIs_force_upgrade() == 1, bean.getVersion_name(), BuildConfig.VERSION_CODE, bean.getVersion_code(), bean.getContent(), bean.getVersion_url(), bean.getMd5());
                    }
                }
            }
        }

        LogUtil.d("[mainpage]resume !!!!");
        // 执行跳转云游游戏界面功能
        showEnterCloudGamePageDialog();
    }

    AlertDialog enterCloudGameAlertDialog;

    /**
     * Offers to reopen a minimised cloud game. It needs launch extras, a running
     * CloudGameMinimizeService, a START_GAME_MODE extra, showSplash true and a live
     * CloudGameActivity. Failing checks after the service check clear the intent so the offer is
     * not repeated on the next resume.
     */
    private void showEnterCloudGamePageDialog() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        if (!CloudGameMinimizeService.isServiceWork(this, CloudGameMinimizeService.class.getName())) {
            return;
        }
        JyConfig.START_GAME_MODE start_game_mode = (JyConfig.START_GAME_MODE) bundle.getSerializable("start_game_mode");
        if (start_game_mode == null) {
            resetIntentNull();
            return;
        }

        boolean isShowSplash = bundle.getBoolean("showSplash", false);
        if (!isShowSplash) {
            resetIntentNull();
            return;
        }
        Activity activity = RtActivityManager.get().getAppointActivity(CloudGameActivity.class);
        if (activity == null || activity.isFinishing()) {
            resetIntentNull();
            return;
        }
        // A second call while the prompt is open closes it instead of stacking another copy.
        if (enterCloudGameAlertDialog != null && enterCloudGameAlertDialog.isShowing()) {
            enterCloudGameAlertDialog.cancel();
            return;
        }
        // 弹框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.text_74)+"？");
        builder.setMessage(sb.toString());
        // Either button clears the intent first, so neither choice brings the prompt back on the
        // next resume.
        builder.setNegativeButton(R.string.dialog_que_succ_cancel, (dialog, id) -> {
            resetIntentNull();
            dialog.cancel();
            enterCloudGameAlertDialog = null;
        });
        builder.setPositiveButton(R.string.dialog_que_succ_ok, (dialog, id) -> {
            // 跳转云游游戏界面
            resetIntentNull();
            dialog.cancel();
            Intent intent = new Intent(MainActivity.this, CloudGameActivity.class);
            // The original extras, including start_game_mode, go to CloudGameActivity so it can
            // resume the same session.
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(intent);
            // 通知停止最小化界面
            Map<String, Object> map = new HashMap<>();
            map.put("stop_cloud_game_mini_server", true);
            EventBus.getDefault().post(map);
            CloudGameMinimizeService.stop(MainActivity.this.getApplicationContext());
            enterCloudGameAlertDialog = null;
        });

        enterCloudGameAlertDialog = builder.create();
        enterCloudGameAlertDialog.setCanceledOnTouchOutside(false);
        enterCloudGameAlertDialog.show();
    }

    /**
     * The replacement intent holds an empty bundle rather than none, so getExtras stays non-null
     * and showEnterCloudGamePageDialog exits at the start_game_mode check.
     */
    private void resetIntentNull() {
        // 防止弹框二次显示
        Intent emptyIntent = new Intent();
        emptyIntent.putExtras(new Bundle());
        setIntent(emptyIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.e("==============================onNewIntent被调用");
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void requestUserInfo() {
        // Skipped when no token is set; the request's reply is handled on whatever thread
        // OpenApiRequest calls back on.
        if(BaseUtil.isEmptyStr(RtConstants.userToken)){
            return;
        }
        OpenApiRequest.requestUserInfo(new HttpResultListener() {
            @Override
            public void onResponse(String content, int flag, String msg) {
                LogUtils.d( "requestUserInfo onResponse===" + content+",code===" + flag+",msg===" + msg);
                if (!BaseUtil.isEmptyStr(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        // Only a status of 200 updates storage; a 200 reply is expected to contain
                        // a data object.
                        if (status == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");

                            String user_key =  data.optString("user_key");
                            String nickname = data.optString("nickname");
                            // The key is written, and the crash-report user id set, only when it
                            // differs from the stored one; an empty stored key always counts as
                            // different.
                            if (!BaseUtil.isEmptyStr(user_key)) {
                                String userKey = (String) SPUtil.getSP(AppContext.getContext(), "userKey", "");
                                // 保存用户key到sp
                                if(BaseUtil.isEmptyStr(userKey) || !userKey.equals(user_key)){
                                    CrashReport.setUserId(AppContext.getContext(), user_key);
                                    SPUtil.setSP(AppContext.getContext(), "userKey", user_key);
                                }
                            }
                            // Same rule for the nickname: an empty reply value leaves the stored
                            // nickname untouched.
                            if (!BaseUtil.isEmptyStr(nickname)) {
                                String userNickname = (String) SPUtil.getSP(AppContext.getContext(), "userNickname", "");
                                // 保存用户昵称到sp
                                if(BaseUtil.isEmptyStr(userNickname) || !userNickname.equals(nickname)){
                                    SPUtil.setSP(AppContext.getContext(), "userNickname", nickname);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        LogUtils.e( "请求分享数据解析发生异常===" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Saves the server's "firm" value as adConfig, which init reads on a later launch; the current
     * session's ad set-up is not redone.
     */
    private void requestAdConfig(){
        LogUtils.d("准备请求requestAdConfig===");
        OpenApiRequest.requestAdConfig(new HttpResultListener() {
            @Override
            public void onResponse(String content, int flag, String msg) {
                CMd.Syo("广告接口数据===requestAdConfig onResponse===" + content+",code===" + flag+",msg===" + msg);
                LogUtils.d("requestAdConfig onResponse===" + content+",code===" + flag+",msg===" + msg);
                if (!BaseUtil.isEmptyStr(content)) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        if (status == 200) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            LogUtil.d("Build.MODEL : " + Build.MODEL);

                            // One device model always gets 0, so that model never loads ads
                            // whatever the server says.
                            if (Build.MODEL.equals("jingyun")) {
                                SPUtil.setSP(MainActivity.this,"adConfig",0);
                            } else {
                                SPUtil.setSP(MainActivity.this,"adConfig",data.optInt("firm"));
                            }

                            LogUtil.d("requestAdConfig adConfig:" + data.optInt("firm"));
                        }
                    } catch (JSONException e) {
                        LogUtils.e( "requestAdConfig 请求广告配置数据解析发生异常===" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("请求广告配置失败===" + e.getMessage());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    // 手机返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebBackForwardList webBackForwardList = cwvMain.copyBackForwardList();
            if (webBackForwardList.getCurrentItem() != null) {
                String currentUrl = webBackForwardList.getCurrentItem().getUrl();
                CMd.Syo("返回键===url==="+currentUrl);
                // 首页类页面或登录页上按返回键走双击退出，其余页面网页后退
                if (!TextUtils.isEmpty(currentUrl) && currentUrl.contains("#")){

                    CMd.Syo("返回键===456===");
                    // htmlFace runs from the first "#" to the end. htmlUrl runs from the first "?"
                    // to the end, or is the whole URL when there is no "?". For example
                    // "h/mh/#/mgcont/set" gives htmlFace "#/mgcont/set" and htmlUrl the whole
                    // string.
                    String htmlFace = currentUrl.substring(currentUrl.indexOf("#"));

                    CMd.Syo("返回键===789===");
                    String htmlUrl = null;
                    if (currentUrl.contains("?")) {
                        htmlUrl = currentUrl.substring(currentUrl.indexOf("?"));
                    } else {
                        htmlUrl = currentUrl;
                    }

                    CMd.Syo("返回键===htmlFace==="+htmlFace);
                    CMd.Syo("返回键===htmlUrl==="+htmlUrl);
                    LogUtil.d("onKeyDown htmlUrl:" + htmlUrl);

                    // Exit pages are the game index route, partner, VIP centre, settings, any URL
                    // containing "login" and a URL ending in "/#/"; for "h/mh/#/", htmlUrl is the
                    // whole URL and ends in "/#/".
                    if (htmlFace.contains("#/mgcont/cloudgame/gameindex") || htmlFace.equals("#/mgcont/partner")
                            || htmlFace.equals("#/mgcont/vipcenterpage") || htmlFace.equals("#/mgcont/set") || htmlUrl.contains("login")
                            || htmlUrl.endsWith("/#/")) {
                        // Two presses are needed: the first shows a toast, the second closes the
                        // cloud-game activity, clears the device on the server and exits the
                        // process only when that request calls back.
                        ClickUtil.build(2).isExit(keyCode, new ClickUtil.ClickSumListener() {
                            @Override
                            public void onSingleClick() {
                                ToastUtil.Toast(MainActivity.this, getResources().getString(R.string.text_click_exit));
                            }

                            @Override
                            public void onDoubleClick() {
                                EventBusManager.closeCloudGameActivity();
                                ApiRequest.getInstance().clearDevice(i -> System.exit(0));
                            }
                        });

                        isExit = true;
                    }
                }

                CMd.Syo("返回键===123===");
                if (!isExit) {
                    CMd.Syo("返回键===执行了网页返回===");
                    cwvMain.goBack();
                }

                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called by the page with the login token. It runs only when the token is empty or differs
     * from the last one seen, and then repeats post-login start-up, restores a pending queue,
     * refreshes user info and initialises the cloud SDK.
     */
    public void getCloudToken(String token) {
        LogUtil.d("oldToken:" + RtConstants.userTokenOld);
        if (BaseUtil.isEmptyStr(token) || !token.equals(RtConstants.userTokenOld)) {
            afterLoginInit();
            reqMyQue();
            requestUserInfo();
            // The old token is updated before the network call, so a failed getToken is not
            // retried for the same token.
            RtConstants.userTokenOld =token;
            // The serial is kept when already set and generated only when missing; without the
            // auth flag it is cleared to "". For example, authed with an empty serial, a new one
            // is generated.
            CloudGameConfig.sn = (boolean) SPUtil.getSP(AppContext.getContext(), "auth", false) ? (BaseUtil.isEmptyStr(CloudGameConfig.sn) ? CommonUtil.generateSN((Application) AppContext.getContext()) : CloudGameConfig.sn) : "";
            LogUtil.d("getCloudToken: " + token);
            LogUtil.d("getCloudToken sn: " + CloudGameConfig.sn);

            OpenApiRequest.getToken("https://play.playbox.example/jyapi/getToken", new OnApiRequestListener() {
                @Override
                public void onResponse(String body, int code, String msg) {
                    LogUtil.d("getToken body: " + body);
                    LogUtil.d("getToken code: " + code);
                    LogUtil.d("getToken msg: " + msg);

                    // Two checks must pass before the SDK starts: an HTTP-level code of 200 and a
                    // body status of 200; each failure shows a different toast with the raw body
                    // or message.
                    if (code == 200) {
                        Gson gson = new Gson();
                        try {
                            getTokenEntity resp = gson.fromJson(body, getTokenEntity.class);
                            if (resp != null && resp.status == 200) {
                                LogUtil.d("OpenApiRequest.getToken 获取 token: " + resp.data.token);
                                initCloudSdk("https://play.playbox.example/", "", resp.data.token, CloudGameConfig.sn);
                            } else {
                                MainHandler.getInstance().post(() -> {
                                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_75)+" | " + body);
                                });
                                LogUtil.d("OpenApiRequest.getToken 获取token失败|" + body);
                            }
                        } catch (JsonSyntaxException e) {
                            MainHandler.getInstance().post(() -> {
                                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_75)+"！|"+ getResources().getString(R.string.text_76) +" | " + body);
                            });
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.w("获取token失败！|" + code + "|" + msg);
                        MainHandler.getInstance().post(() -> {
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_77) + "！ | " + body);
                        });
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_77) + "！ | " + e.getMessage());
                    });
                }
            });
        }
    }

    /**
     * Asks the server whether this user is already queued. Only a 201 reply acts: the queue id and
     * position are copied into CloudGameConfig, the queue is restarted over EventBus and the
     * prompt and toast are shown.
     */
    private void reqMyQue() {
        OpenApiRequest.requestMyQueue(new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                Gson gson = new Gson();
                try {
                    playGameEntity resp = gson.fromJson(body, playGameEntity.class);
                    if (resp == null) {
                        return;
                    }
                    if (resp.status == 201) {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        int queue_pos = jsonData.optInt("queue_pos");
                        int play_queue_id = jsonData.optInt("play_queue_id");
                        String game_icon = jsonData.optString("game_icon");
                        CloudGameConfig.play_queue_id = play_queue_id;
                        CloudGameConfig.queue_pos = queue_pos;
                        sendStartQue(play_queue_id, play_queue_id, RtConstants.gameName, game_icon);
                        MainHandler.getInstance().post(() -> {
                            // The server position is zero-based while the display is one-based, so
                            // position 0 shows as 1.
                            queNum=queue_pos+1;
                            showCloudGameQuePromptDialog(jsonData.optJSONObject("queue_object"), queNum);
                            CMd.isQueFirst=true;
                            CMd.Syo("排队===toast1141==="+queNum);
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_52)+" " + queNum + getResources().getString(R.string.text_53),2000);
                        });
                    }
                } catch (Exception e) {
                    LogUtil.e("reqMyQue JsonSyntaxException:" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * The callback string passed in is empty, and logging is switched on before loading; on
     * success the configured render type is copied into JyConfig.
     */
    private void initCloudSdk(String baseUrl, String callback, String token, String sn) {
        WhaleCloud.getInstance().isShowLog(true);
        WhaleCloud.getInstance().sdkLoading(getApplication(), callback, baseUrl, token, sn, new WhaleCloud.OnSdkListener() {
            @Override
            public void onSdkFail(int code, String msg) {
                LogUtil.d("SDK 初始化失败|" + code + "|" + msg);
                MainHandler.getInstance().post(() -> {
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_78)+"|" + code + "|" + msg);
                });
            }

            @Override
            public void onSdkSucc() {
                LogUtil.d("SDK 初始化成功");
                JyConfig.getInstance().bs_render_type = RtConstants.bs_render_type;
            }
        });
    }

    private void getCloudGameSettings() {
        // The cached level must be numeric; Integer.valueOf throws NumberFormatException
        // otherwise, which ends the calling start path.
        String display_grade = CacheManager.getFaceLevel();
        CloudGameConfig.gamePara.display_grade = Integer.valueOf(display_grade);
    }

    private void playEmulatorGame(jsPlayGameEntity para) {
        // A null entity starts nothing; the ad flag becomes true only for ad == 1.
        if (para != null) {
            GamePara gamePara = new GamePara();
            gamePara.game_key = para.game_key;
            gamePara.showAd = (para.ad == 1);
            playEmulatorGameInternal(gamePara);
        }
    }

    private void playH5Game(jsPlayGameEntity para) {
        if (para != null) {
            GamePara gamePara = new GamePara();
            gamePara.game_key = para.game_key;
            gamePara.showAd = (para.ad == 1);

            playH5GameInternal(gamePara);
        }
    }

    /**
     * Entry point from the page for starting a game. The ad flag and handle image are stored
     * first, then type 2 goes to the emulator, type 3 to the H5 path and every other type,
     * including a missing one, to the cloud path. Malformed JSON is only logged.
     */
    public void playGame(String json) {
        LogUtil.d("playCloudGame: " + json);
        try {
            Gson gson = new Gson();
            jsPlayGameEntity resp = gson.fromJson(json, jsPlayGameEntity.class);
            if (resp != null) {
                CloudGameConfig.is_show_ad = resp.ad;
                CloudGameConfig.game_handle_img = resp.game_handle_img;
                LogUtils.i("resp.ad===="+ resp.ad);
                if (resp.type == 2) {
                    LogUtil.d("启动模拟器游戏");
                    playEmulatorGame(resp);
                } else if (resp.type == 3) {
                    LogUtil.d("启动H5游戏");
                    playH5Game(resp);
                } else {
                    LogUtil.d("启动云游戏");
                    playCloudGame(resp);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
    private void onTestXiao(){
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小游戏原始 id
        req.path = "/pages/index/index";               // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW; // 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 启动云游游戏
     *
     * @param para 游戏参数
     */
    public void playCloudGame(jsPlayGameEntity para) {
        LogUtil.d("playGame: " + para.toString());
        getCloudGameSettings();
        CloudGameConfig.gamePara.showAd = (para.ad == 1);
        CloudGameConfig.gamePara.game_key = para.game_key;
        RtConstants.gameName=CloudGameConfig.gamePara.game_key;
        if(para.room_id!=null){
            LogUtil.d("room_id:"+para.room_id);
            CloudGameConfig.gamePara.room_id = Integer.valueOf(para.room_id);
        }else {
            CloudGameConfig.gamePara.room_id = 0;
        }
        // 存档相关参数
        if(para.save_time!=null){
            LogUtil.d("save_time:"+para.save_time);
            CloudGameConfig.gamePara.save_time = para.save_time;
        }else {
            CloudGameConfig.gamePara.save_time = "";
        }
        if(para.save_from!=null){
            LogUtil.d("save_from:"+para.save_from);
            CloudGameConfig.gamePara.save_from = para.save_from;
        }else {
            CloudGameConfig.gamePara.save_from = "";
        }
        if(para.archive_id!=null){
            LogUtil.d("archive_id:"+para.archive_id);
            CloudGameConfig.gamePara.archive_id = Integer.valueOf(para.archive_id);
        }else {
            CloudGameConfig.gamePara.archive_id = 0;
        }
        if(para.room_user_id!=null){
            LogUtil.d("archive_id:"+para.archive_id);
            CloudGameConfig.gamePara.room_user_id = Integer.valueOf(para.room_user_id);
        }else {
            CloudGameConfig.gamePara.room_user_id = 0;
        }
        // A fresh request always starts with queue id 0, and the queue id returned by a 201 reply
        // replaces it.
        CloudGameConfig.play_queue_id = 0;
        LogUtil.d("playCloudGame game_key: " + CloudGameConfig.gamePara.game_key);
        // While a queue is active the user chooses: for the same game, cancel stops the queue and
        // the other button keeps waiting; for a different game, confirm stops the queue and starts
        // the new request at once.
        if (CloudGameQueService.isQue) {//排队中
            //先判断是否同一个游戏
            if(CloudGameQueService.game_key.equals(RtConstants.gameName)){
                // The dialogs are built inside runOnUiThread, so this method can be called from a
                // non-UI thread such as the JavaScript bridge.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.dialog_que_continue);
                        builder.setNegativeButton(R.string.dialog_que_continue_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LogUtil.d("取消当前游戏排队:" + RtConstants.gameName);
                                sendStopQue(RtConstants.gameName);
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_que_succ_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LogUtil.d("继续当前游戏排队:" + RtConstants.gameName);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setMessage(R.string.dialog_que_change);
                        builder.setNegativeButton(R.string.dialog_que_change_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LogUtil.d("继续老游戏排队:" + CloudGameQueService.game_key);
                            }
                        });
                        builder.setPositiveButton(R.string.dialog_que_change_confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                LogUtil.d("停止老的游戏排队:" + CloudGameQueService.game_key + "开始新游戏：" + RtConstants.gameName);
                                sendStopQue(RtConstants.gameName);
                                playCloudGameInternal(0);
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }
        } else {
            playCloudGameInternal(0);
        }
    }

    /**
     * Take-over of an existing session: the handle image is cleared first so a failed parse leaves
     * no stale image, then sc_id and the ad flag are copied and takePlayCloudGameInternal makes
     * the request.
     */
    public void takePlayCloudGame(String json) {
        CloudGameConfig.game_handle_img = null;
        LogUtil.d("takePlayCloudGame: " + json);
        getCloudGameSettings();

        try {
            Gson gson = new Gson();
            jsTakePlayGameEntity resp = gson.fromJson(json, jsTakePlayGameEntity.class);
            CloudGameConfig.as_sc_id = resp.sc_id;
            CloudGameConfig.is_show_ad = resp.ad;
            CloudGameConfig.game_handle_img = resp.game_handle_img;

            LogUtil.d("takePlayCloudGame as_sc_id: " + CloudGameConfig.as_sc_id);
            LogUtil.d("CloudGameConfig.game_handle_img:"+CloudGameConfig.game_handle_img);
            LogUtil.d("takePlayCloudGame as_sc_id: " + CloudGameConfig.as_sc_id);
            takePlayCloudGameInternal();
        } catch (JsonSyntaxException e) {
            MainHandler.getInstance().post(() -> {
                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_79)+"|"+ getResources().getString(R.string.text_76)+ " | " + json);
            });
            // The dialog is cancelled here even though it is only shown later by
            // takePlayCloudGameInternal, which keeps it closed after a parse error.
            MainHandler.getInstance().post(loadGameDialog::cancel);
            e.printStackTrace();
        }
    }

    /**
     * Reconnect counterpart of takePlayCloudGame with the same parsing; on a parse error only a
     * toast is shown, since reconCloudGameInternal, which shows the dialog, has not run yet.
     */
    public void reconCloudGame(String json) {
        CloudGameConfig.game_handle_img = null;
        LogUtil.d("reconCloudGame: " + json);
        getCloudGameSettings();

        try {
            Gson gson = new Gson();
            jsTakePlayGameEntity resp = gson.fromJson(json, jsTakePlayGameEntity.class);

            CloudGameConfig.as_sc_id = resp.sc_id;
            CloudGameConfig.is_show_ad = resp.ad;
            CloudGameConfig.game_handle_img = resp.game_handle_img;

            LogUtil.d("CloudGameConfig.is_show_ad:"+CloudGameConfig.is_show_ad);
            LogUtil.d("CloudGameConfig.game_handle_img:"+CloudGameConfig.game_handle_img);
            LogUtil.d("reconCloudGame as_sc_id: " + CloudGameConfig.as_sc_id);
            reconCloudGameInternal();
        } catch (JsonSyntaxException e) {
            MainHandler.getInstance().post(() -> {
                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_80)+"|"+ getResources().getString(R.string.text_76)+ " | " + json);
            });
            e.printStackTrace();
        }
    }

    /**
     * Shared by the reconnect and take-over paths. It returns false for a null reply, a status
     * other than 200, a failed or null decryption or any later exception, and true once the
     * decrypted session parses, whether or not a game was launched.
     */
    private boolean startCloudGame(String body, JyConfig.START_GAME_MODE start_game_mode) {
        LogUtil.d("startCloudGame mode:" + start_game_mode);
        try {
            Gson gson = new Gson();
            playGameEntity resp = gson.fromJson(body, playGameEntity.class);
            if (resp == null || resp.status != 200) {
                return false;
            }
            String result = null;
            try {
                result = resp.data.result;
                result = AESCBCUtil.decrypt(result);
                if (result == null) {
                    return false;
                }
                CloudGameConfig.gameString = result;
                LogUtil.d("startCloudGame decode gameString -|" + CloudGameConfig.gameString);
            } catch (Exception e) {
                LogUtil.e("startCloudGame decode gameString fail" + e.getMessage());
                MainHandler.getInstance().post(() -> {
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_81));
                });
                e.printStackTrace();
                return false;
            }

            // The decrypted text is JSON with enable_restart, sc_id, record_id and game_icon;
            // missing ints read as 0 through optInt.
            result =CloudGameConfig. gameString;
            JSONObject jsonObjects = new JSONObject(result);
            int enableRestart = jsonObjects.optInt("enable_restart");
            LogUtil.d("enableRestart: " + enableRestart);
            // 接管服务端分配活动id
            int as_sc_id = jsonObjects.optInt("sc_id");
            // 重连接管 会话ID
            int record_id = jsonObjects.optInt("record_id");
            // 游戏图标
            String game_icon = jsonObjects.optString("game_icon");
            CloudGameConfig.as_sc_id = as_sc_id;
            CloudGameConfig.record_id = record_id;
            LogUtil.d("startCloudGame  as_sc_id :" + CloudGameConfig.as_sc_id);
            CloudGameConfig.handle_custom_id=resp.data.handle_custom_id;
            LogUtil.d("startCloudGame  handle_custom_id :" + CloudGameConfig.handle_custom_id);
            // The shared session id and cloud mode are set before the sc_id check, so onResume
            // sees cloud mode even when no game starts.
            RtConstants.sc_id = String.valueOf(CloudGameConfig.as_sc_id);
            RtConstants.gameMode = RtConstants.GAME_MODE_CLOUD;
            // A session id of 0 or less is reported to the server log and shown as a toast instead
            // of launching; otherwise Play.cloudGame starts the given mode, with enable_restart of
            // 1 meaning restart.
            if (as_sc_id <= 0) {
                ApiRequest.getInstance().report("android_log","sc_id error| startCloudGame 会话ID <=0,JyConfig.START_GAME_MODE:"+start_game_mode);
                MainHandler.getInstance().post(()->{
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_82));
                });
            } else {
                //启动游戏
                Play.PlayInfo para = new Play.PlayInfo(game_icon, as_sc_id
                        , CloudGameConfig.is_show_ad==1);
                para.setHandle_custom_id(resp.data.handle_custom_id);
                Play.cloudGame(this, start_game_mode, para, enableRestart==1);
            }
        } catch (Exception e) {
            LogUtil.d("startCloudGame fail json:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Shows the dialog through MainHandler, requests a reconnect for the stored session id and
     * display grade, and cancels the dialog on every reply or failure.
     */
    private void reconCloudGameInternal() {
        MainHandler.getInstance().post(loadGameDialog::show);
        OpenApiRequest.reconPlayGame(CloudGameConfig.as_sc_id, CloudGameConfig.gamePara.display_grade, new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("reconCloudGameInternal -|" + body);
                LogUtil.d("reconCloudGameInternal -|" + code + "|" + msg);
                boolean isOk = startCloudGame(body, JyConfig.START_GAME_MODE.GAME_MODE_RECONNECT);
                if (isOk) {
                    LogUtil.d("重连游戏启动中");
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(),getResources().getString(R.string.text_83));
                    });
                } else {
                    LogUtil.d("重连游戏失败");
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(),getResources().getString(R.string.text_80));
                    });
                }
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }

            @Override
            public void onFailure(Exception e) {
                MainHandler.getInstance().post(() -> {
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_84));
                });
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }
        });
    }

    /**
     * Same sequence as the reconnect path, but in take-over mode; a network failure cancels the
     * dialog without a toast.
     */
    private void takePlayCloudGameInternal() {
        MainHandler.getInstance().post(loadGameDialog::show);
        OpenApiRequest.takePlayGame(CloudGameConfig.as_sc_id, CloudGameConfig.gamePara.display_grade, new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("takePlayCloudGameInternal -|" + body);
                LogUtil.d("takePlayCloudGameInternal -|" + code + "|" + msg);
                boolean isOk = startCloudGame(body, JyConfig.START_GAME_MODE.GAME_MODE_TAKEOVER);
                if (isOk) {
                    LogUtil.d("接管游戏启动中");
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(),getResources().getString(R.string.text_85));
                    });
                } else {
                    LogUtil.d("接管游戏失败");
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(),getResources().getString(R.string.text_79));
                    });
                }
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("接管游戏出错");
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }
        });
    }

    /**
     * Starts an H5 game: it requests a session with queue id 0, decrypts the reply, downloads the
     * zip with its MD5 and unzips it into the files directory, then opens the top folder's
     * index.html. The dialog is shown directly rather than posted, so this must be entered on the
     * UI thread.
     */
    private void playH5GameInternal(GamePara gamePara) {
        if (loadGameDialog != null) {
            loadGameDialog.show();
        }

        OpenApiRequest.playGame("https://play.playbox.example/jyapi/playGame", gamePara, 0, new OnApiRequestListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtils.d("startPlayH5Game -|" + body);
                LogUtils.d("startPlayH5Game -|" + code + "|" + msg);
                Gson gson = new Gson();
                playGameEntity resp = gson.fromJson(body, playGameEntity.class);
                if (resp == null || resp.status != 200) {
                    // A null reply or a status other than 200 shows the server message and closes
                    // the dialog without downloading.
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_87) + " | " + msg);
                    if (!isFinishing() && loadGameDialog != null) {
                        if (loadGameDialog.isShowing()) {
                            loadGameDialog.dismiss();
                        }
                    }
                    return;
                }
                try {
                    String data = AESCBCUtil.decrypt(resp.data.result);
                    JSONObject jsonObject = new JSONObject(data);
                    String game_key = jsonObject.optString("game_key");
                    String version = jsonObject.optString("version");
                    String md5 = jsonObject.optString("md5");
                    String down_link = jsonObject.optString("down_link");
                    int sc_id = jsonObject.optInt("sc_id");
                    // The MD5 from the reply is passed to the download; progress updates the
                    // dialog hint, and the hint is reset before success and error handling.
                    ZipUtils.downloadZip(getApplicationContext(), down_link, md5, new DownloadZipListener() {
                        @Override
                        public void onSuccess(File file, String topFolder) {
                            if (loadGameDialog != null) {
                                loadGameDialog.setHint(getResources().getString(R.string.text_64));
                            }
                            LogUtils.i("download onSuccess:" + file.length());
                            try {
                                String filesPath = FileUtil.getFilesPath(getApplicationContext(), "");
                                ZipUtils.UnZipFolder(file.getAbsolutePath(), filesPath);
                                // 解压成功后执行后续操作
                                String h5Path = "file:" + filesPath + topFolder + File.separator + "index.html";
                                // 进入H5游戏
                                Play.h5Game(MainActivity.this,new Play.PlayInfo(h5Path, game_key, sc_id, gamePara.showAd));

                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_87));
                            }
                            if (!isFinishing() && loadGameDialog.isShowing()) {
                                loadGameDialog.dismiss();
                            }
                        }

                        @Override
                        public void onLoading(int progress) {
                            LogUtils.i("download onLoading:" + progress);
                            if (loadGameDialog != null) {
                                loadGameDialog.setHint(getResources().getString(R.string.text_86)+"："+ progress + "%");
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            LogUtils.e("download exception:" + error.getMessage());
                            loadGameDialog.setHint(getResources().getString(R.string.text_64));
                            if (!isFinishing() && loadGameDialog != null) {
                                if (loadGameDialog.isShowing()) {
                                    loadGameDialog.dismiss();
                                }
                            }
                        }
                    });

                    LogUtils.i("result.data :" + jsonObject.toString());
                } catch (Exception e) {
                    LogUtils.e("OpenApiRequest.playGame fail" + e.getMessage());
                    e.printStackTrace();
                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_87));
                    if (!isFinishing() && loadGameDialog != null) {
                        if (loadGameDialog.isShowing()) {
                            loadGameDialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_88));
                LogUtils.d("startPlayH5Game onFailure|" + e.getMessage());
                if (!isFinishing() && loadGameDialog != null) {
                    if (loadGameDialog.isShowing()) {
                        loadGameDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Last one-based queue position shown; set on the UI thread by queue replies, and
     * showCloudGameQuePromptDialog prefers it over its own argument when it is non-zero.
     */
    private int queNum=0;

    /**
     * Sends the cloud play request. Queue id 0 asks for a new session, and a non-zero id claims
     * the slot after a queue success. A 200 reply launches the game in normal mode, 201 starts
     * queueing and any other status shows an error.
     */
    private void playCloudGameInternal(int play_queue_id) {
        // Any open queue prompt is closed before the loading dialog appears, both on the UI
        // handler.
        MainHandler.getInstance().post(()->{
            if(rtCloudGameQuePromptDialog!=null){
                try {
                    rtCloudGameQuePromptDialog.cancel();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(loadGameDialog!=null){
                loadGameDialog.show();
            }
        });
        // Cleared up front so that onResume cannot replay this queue success while the request is
        // in flight.
        CloudGameQueService.isQueSucc=false;

        OpenApiRequest.playGame("https://play.playbox.example/jyapi/playGame", CloudGameConfig.gamePara, play_queue_id, new OnApiRequestListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("playCloudGameInternal -|" + body);
                LogUtil.d("playCloudGameInternal -|" + code + "|" + msg);
                Gson gson = new Gson();
                try {
                    playGameEntity resp = gson.fromJson(body, playGameEntity.class);
                    if (resp == null) {
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                        return;
                    }
                    if (resp.status == 200) {
                        // Clears the parked queue id only on success, so a failed claim can still
                        // be retried from onResume.
                        MainActivity.this.play_queue_id = 0;
                        String result = null;
                        LogUtil.d("OpenApiRequest.playGame result.data :" + CloudGameConfig.gameString);
                        try {
                            CloudGameConfig.gameString = result = AESCBCUtil.decrypt(resp.data.result);
                            LogUtil.d("OpenApiRequest.playGame decode gameString -|" + CloudGameConfig.gameString);
                        } catch (Exception e) {
                            LogUtil.e("OpenApiRequest.playGame decode gameString fail" + e.getMessage());
                            MainHandler.getInstance().post(() -> {
                                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_81));
                            });
                            e.printStackTrace();
                            MainHandler.getInstance().post(loadGameDialog::cancel);
                            return;
                        }

                        // 是否要重新启动游戏
                        boolean enableRestart = false;

                        // enable_restart of 1 turns on restart; any other value, or a missing one,
                        // leaves it off.
                        JSONObject jsonObjects = new JSONObject(result);
                        int value = jsonObjects.optInt("enable_restart");
                        LogUtil.d("enableRestart: " + value);
                        if (value == 1) {
                            enableRestart = true;
                        }

                        // 接管服务端分配活动id
                        int as_sc_id = jsonObjects.optInt("sc_id");
                        // 重连接管 会话ID
                        int record_id = jsonObjects.optInt("record_id");
                        int gameType = jsonObjects.optInt("game_type");
                        // 游戏图标
                        String game_icon = jsonObjects.optString("game_icon");
                        RtConstants.gameMode = RtConstants.GAME_MODE_CLOUD;
                        LogUtil.d("OpenApiRequest.playGame  game_type :" + RtConstants.gameMode);
                        CloudGameConfig.as_sc_id = as_sc_id;
                        RtConstants.sc_id = String.valueOf(as_sc_id);
                        LogUtil.d("OpenApiRequest.playGame  as_sc_id :" + RtConstants.sc_id);
                        CloudGameConfig.handle_custom_id=resp.data.handle_custom_id;
                        LogUtil.d("OpenApiRequest.playGame  handle_custom_id :" + CloudGameConfig.handle_custom_id);
                        CloudGameConfig.record_id = record_id;

                        // A session id of 0 or less is reported and shown instead of launching,
                        // but the shared mode and ids above have already been updated.
                        if (as_sc_id <= 0) {
                            ApiRequest.getInstance().report("android_log","sc_id error| playCloudGameInternal 会话ID <=0,");
                            MainHandler.getInstance().post(() -> {
                                ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_82));
                            });
                        } else {
                            Play.PlayInfo para = new Play.PlayInfo(game_icon, as_sc_id
                                    , CloudGameConfig.is_show_ad==1);
                            para.setHandle_custom_id(resp.data.handle_custom_id);
                            Play.cloudGame(MainActivity.this, JyConfig.START_GAME_MODE.GAME_MODE_NORMAL, para, enableRestart);
                        }
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                    } else if (resp.status == 201) {
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                        JSONObject jsonObject = new JSONObject(body);
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        LogUtils.e("data==="+jsonData.toString());
                        int queue_pos = jsonData.optInt("queue_pos");
                        int play_queue_id = jsonData.optInt("play_queue_id");
                        String game_icon = jsonData.optString("game_icon");
                        CloudGameConfig.play_queue_id = play_queue_id;
                        CloudGameConfig.queue_pos = queue_pos;
                        sendStartQue(play_queue_id, play_queue_id, RtConstants.gameName,game_icon);
                        MainHandler.getInstance().post(() -> {
                            // Position shown is queue_pos + 1, stored in queNum before the prompt
                            // is built so the prompt uses it.
                            queNum=queue_pos+1;
                            showCloudGameQuePromptDialog(jsonData.optJSONObject("queue_object"),queNum);
                            CMd.isQueFirst=true;
                            CMd.Syo("排队===toast1727==="+queNum);
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_52)+" " + queNum + getResources().getString(R.string.text_53),2000);
                        });
                    } else {
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                        MainHandler.getInstance().post(() -> {
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_87)+"|" + resp.status + " | " + resp.msg);
                        });
                    }
                } catch (Exception e) {
                    MainHandler.getInstance().post(loadGameDialog::cancel);
                    MainHandler.getInstance().post(() -> {
                        ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_87)+"|" + e.getMessage() + " | ");
                    });
                    LogUtil.e("JsonSyntaxException:" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                MainHandler.getInstance().post(() -> {
                    ToastUtil.Toast(getApplicationContext(), "playGame onFailure|" + e.getMessage());
                });
                LogUtil.d("as_playGame onFailure|" + e.getMessage());
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }
        });
    }

    /**
     * Starts an emulator game: it requests a session with queue id 0, decrypts the reply,
     * downloads the ROM, waits for any previous emulator to exit and then starts Play.emulator.
     * Every failure that reaches the outer handlers closes the dialog.
     */
    private void playEmulatorGameInternal(GamePara gamePara) {
        MainHandler.getInstance().post(loadGameDialog::show);
        OpenApiRequest.playGame("https://play.playbox.example/jyapi/playGame", gamePara, 0, new OnApiRequestListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("playEmulatorGameInternal -|" + body);
                LogUtil.d("playEmulatorGameInternal -|" + code + "|" + msg);
                try {
                    Gson gson = new Gson();
                    playGameEntity resp = gson.fromJson(body, playGameEntity.class);

                    if (resp == null || resp.status != 200) {
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                        MainHandler.getInstance().post(() -> {
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_90)+"|" + (resp == null ? code + " | " + msg : resp.status + " | " + resp.msg));
                        });
                        return;
                    }

                    LogUtil.d("playEmulatorGameInternal result.data :" + CloudGameConfig.gameString);
                    String result = AESCBCUtil.decrypt(resp.data.result);
                    CloudGameConfig.gameString = result;
                    LogUtil.d("playEmulatorGameInternal decode gameString -|" + CloudGameConfig.gameString);
                    // An empty decrypted result stops here with a toast, before any JSON parsing.
                    if(BaseUtil.isEmptyStr(result)){
                        MainHandler.getInstance().post(() -> {
                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_81));
                        });
                        MainHandler.getInstance().post(loadGameDialog::cancel);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int sc_id = jsonObject.optInt("sc_id");
                        CloudGameConfig.as_sc_id = sc_id;
                        LogUtil.d("playEmulatorGameInternal  game_type :" + RtConstants.gameMode);
                        RtConstants.sc_id = String.valueOf(sc_id);
                        LogUtil.d("playEmulatorGameInternal  as_sc_id :" + RtConstants.sc_id);
                        // These fields use getInt and getString, so each must be present; a
                        // missing one throws JSONException, which the inner catch only logs.
                        int game_type = jsonObject.getInt("game_type");
                        int record_id = jsonObject.getInt("record_id");
                        String version = jsonObject.getString("version");
                        String down_link = jsonObject.getString("down_link");
                        String md5 = jsonObject.getString("md5");
                        String game_key = jsonObject.getString("game_key");
                        RtConstants.gameName=game_key;
                        LogUtil.d("playEmulatorGameInternal  game_type :" + RtConstants.gameMode);
                        MameDownLoadUtil mameDownLoad = new MameDownLoadUtil(mContext);
                        mameDownLoad.downloadRom(mContext, down_link, game_key, md5, new MameDownLoadUtil.Listener() {
                            @Override
                            public void onSuccess(String fullPath, String romKey) {
                                LogUtil.d("downloadRom succ:" + fullPath);
                                // The heartbeat timer takes this session's id and game key now, so
                                // later heartbeats charge the new session.
                                if (emulatorHeartBeatTimer != null) {
                                    emulatorHeartBeatTimer.setAcId(sc_id);
                                    emulatorHeartBeatTimer.setGameKey(game_key);
                                }
                                // Runs on its own thread because it sleeps: it polls up to 30
                                // times at 100 ms, about 3 s in all, for the previous emulator to
                                // exit. If one is still running, a toast is shown instead of
                                // starting.
                                new Thread(() -> {
                                    // 等待上一个模拟器退出，最多约3秒
                                    for (int i = 0; i < 30; i++) {
                                        LogUtil.d("等待模拟器销毁完成");

                                        if (Emulator.isInMAME()) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                    if (Emulator.isInMAME()) {
                                        MainHandler.getInstance().post(() -> {
                                            ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_89));
                                        });
                                    } else {
                                        Play.emulator(mContext, new Play.PlayInfo(game_key, gamePara.showAd));
                                    }
                                    MainHandler.getInstance().post(loadGameDialog::cancel);
                                }).start();
                            }

                            @Override
                            public void onProgress(long total, long currentLength) {
                                // Computed in float: 512 of 2048 bytes gives "25%". With a total
                                // of 0 the division gives infinity or NaN, which the int cast
                                // turns into Integer.MAX_VALUE or 0.
                                String progress = (int) ((float) currentLength / total * 100) + "%";
                                LogUtil.d("downloadRom onProgress:" + progress);
                            }

                            @Override
                            public void onFail() {
                                MainHandler.getInstance().post(() -> {
                                    ToastUtil.Toast(getApplicationContext(), getResources().getString(R.string.text_90));
                                });
                                MainHandler.getInstance().post(loadGameDialog::cancel);
                            }
                        });

                    } catch (JSONException e) {
                        LogUtil.e(" playEmulatorGameInternal json fail:" + RtConstants.gameMode);
                    }

                } catch (Exception e) {
                    MainHandler.getInstance().post(loadGameDialog::cancel);
                    LogUtil.e("JsonSyntaxException:" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("as_playGame onFailure|" + e.getMessage());
                MainHandler.getInstance().post(loadGameDialog::cancel);
            }
        });
    }

    /**
     * 启动排队服务
     */
    public void startCloudGameQueService() {
        // 如果已经启动
        if(CloudGameQueService.isStarted){
            return;
        }
        // From Android 6.0, drawing over other apps needs user consent. Without it, a toast is
        // shown and the system settings screen opens, but the service is started either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                LogUtil.d("未授权");
                try {
                    ToastUtil.Toast(this,getResources().getString(R.string.text_91),3000);
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + this.getPackageName()));
                    this.startActivityForResult(intent, 0);
                } catch (ActivityNotFoundException e) {
                    LogUtil.e("无法打开系统设置来授予权限");
                }
            } else {
                LogUtil.d("已授权");
            }

        }


        Intent intent = new Intent(this, CloudGameQueService.class);
        // Android 8.0 and later require startForegroundService for a service started while the app
        // may be in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
    }

    /**
     * Set by shouldOverrideUrlLoading when the page opens QQ login, and read by onQQAccessToken.
     */
    private String qqRedirectUri;

    public void joinQQGroup(String json) {
        LogUtil.d("joinQQGroup: " + json);
        // The display grade is refreshed from the cache before parsing, as in the other page entry
        // points.
        getCloudGameSettings();

        try {
            Gson gson = new Gson();
            jsJoinQQGroupEntity resp = gson.fromJson(json, jsJoinQQGroupEntity.class);
            LogUtil.d("joinQQGroup url: " + resp.url);
            LogUtil.d("joinQQGroup key: " + resp.key);
            // The url and key from the page are passed on as they are; malformed JSON gives a
            // toast with the raw text.
            QQUtil.joinQQGroup(this.mContext, resp.url, resp.key);
        } catch (JsonSyntaxException e) {
            MainHandler.getInstance().post(() -> {
                ToastUtil.Toast(this.mContext, "joinQQGroup|"+ getResources().getString(R.string.text_76) + " | " + json);
            });
            e.printStackTrace();
        }
    }

    public void stopEmulator() {
        // Tells the server the emulator session in CloudGameConfig.as_sc_id has ended; the reply
        // is only logged.
        OpenApiRequest.stopGameEmulator(CloudGameConfig.as_sc_id, 2, new OnApiRequestListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("stopEmulator:" + body);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * One billing heartbeat for an emulator session, sent by EmulatorHeartBeatTimer; the reply is
     * only logged and failures are ignored.
     */
    public void costEmulator(int acId, String gameKey) {
        LogUtil.d("as_sc_id:" + acId);
        LogUtil.d("RtConstants.gameName:" + gameKey);
        OpenApiRequest.costEmulator(acId, 2, gameKey, new OnApiRequestListener() {
            @Override
            public void onResponse(String body, int code, String msg) {
                LogUtil.d("costEmulator resp:" + body);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Posts a QUE_START command on EventBus for the QueCmd subscriber; the caller passes the queue
     * id for both the id and the grade.
     */
    public void sendStartQue(int play_queue_id, int queue_grade, String game_key,String gameIcon) {
        QueCmd queCmd = new QueCmd();
        queCmd.id = QueCmd.QUE_START;
        queCmd.play_queue_id = play_queue_id;
        queCmd.queue_grade = queue_grade;
        queCmd.game_key = game_key;
        queCmd.gameIcon = gameIcon;
        EventBus.getDefault().post(queCmd);
    }

    /**
     * Posts a QUE_STOP command naming a game key on EventBus.
     */
    public void sendStopQue(String game_key) {
        QueCmd queCmd = new QueCmd();
        queCmd.id = QueCmd.QUE_STOP;
        queCmd.game_key = game_key;
        EventBus.getDefault().post(queCmd);
    }

    /**
     * Asks the current tracked activity to close by naming its class in a StopActivityEvent, so
     * the user comes back here and onResume can start a queued game.
     */
    public void sendExitActivity() {
        Activity currentActivity = RtActivityManager.get().getCurrentActivity();
        if (currentActivity != null) {
            StopActivityEvent stopActivityEvent=new StopActivityEvent();
            stopActivityEvent.activityName=currentActivity.getClass().getName();
            EventBus.getDefault().post(stopActivityEvent);
        }
    }

    /**
     * If a prompt is already showing, this call only closes it. A null queue object shows nothing.
     * When the app is in the background, it is brought to the front and the dialog follows 300 ms
     * later with the given count.
     */
    private void showCloudGameQuePromptDialog(JSONObject data, int queNum) {
        if (rtCloudGameQuePromptDialog != null && rtCloudGameQuePromptDialog.isShowing()) {
            rtCloudGameQuePromptDialog.cancel();
            return;
        }
        LogUtils.i("===========showCloudGameQuePromptDialog queue=========================="+data);
        if(data==null){
            return;
        }
        // 前台显示
        if (!AppTopUtils.isTopApp(AppContext.getContext())) {
            AppTopUtils.bring2Front(AppContext.getContext());
            CMd.Syo("排队===showQueDialog=2010==="+queNum);
            MainHandler.getInstance().postDelayed(() -> showQueDialog(data,queNum), 300);
        } else {
            CMd.Syo("排队===showQueDialog=2012==="+this.queNum);
            // In the foreground the stored queNum wins whenever it is non-zero, so the position
            // set by the latest reply is used.
            showQueDialog(data,this.queNum!=0?this.queNum:queNum);
        }
    }

    private void showQueDialog(JSONObject data, int queNum) {
        // Hosts the dialog on the tracked current activity, falling back to AppTopUtils, so it can
        // appear above a game screen; with neither, no dialog is shown.
        Activity currentActivity = (RtActivityManager.get().getCurrentActivity() == null) ? AppTopUtils.getCurrentActivity() : RtActivityManager.get().getCurrentActivity();
        if (currentActivity == null) {
            return;
        }
        (rtCloudGameQuePromptDialog=RtCloudGameQuePromptDialog.build(currentActivity, data,queNum, new RtCloudGameQuePromptDialog.JumpWebListener() {
            @Override
            public void onJump(String url) {
                // A jump from the prompt loads the given path under the app's host in the main web
                // view.
                cwvMain.loadUrlOrHtml("https://play.playbox.example/" + url);
            }

            @Override
            public void onCancel() {
                LogUtil.d("取消当前游戏排队:" + RtConstants.gameName);
                sendStopQue(RtConstants.gameName);
            }
        })).show();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onQueEvent(QueEvent queEvent) {
        LogUtil.d("event.id:" + queEvent.id);
        if (queEvent.id == QueEvent.QUE_EVENT_SUCC) {
            MainHandler.getInstance().post(()->{
                if(rtCloudGameQuePromptDialog!=null){
                    try {
                        rtCloudGameQuePromptDialog.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    rtCloudGameQuePromptDialog=null;
                }
            });
            LogUtil.d("排队成功");
            if (RtActivityManager.get().getCurrentActivity() instanceof MainActivity) {
                play_queue_id = 0;
                playCloudGameInternal(queEvent.play_queue_id);
            } else {
                play_queue_id = queEvent.play_queue_id;
                sendExitActivity();
            }
        } else if (queEvent.id == QueEvent.QUE_EVENT_STOP) {
            LogUtil.d("排队停止");
        }
    }

    /**
     * 模拟器产生的心跳消费
     */
    class EmulatorHeartBeatTimer extends TimerUtil {
        int acId;
        String gameKey;

        public void setGameKey(String gameKey) {
            this.gameKey = gameKey;
        }

        public void setAcId(int acId) {
            this.acId = acId;
        }

        @Override
        public void runnable() {
            if (RtActivityManager.get().getCurrentActivity() instanceof MAME4droid) {
                // 心跳消费
                costEmulator(acId, gameKey);
            }
        }
    }

    /**
     * Dispatches map events by key, main thread. Only the first matching key in the chain is
     * handled, so a map with several known keys triggers just one branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Map<String, Object> event) {
        if (event.containsKey(MAME4droid.SKIP_AD_PAGE)) {
            // The ad screen is opened from the current activity with request code 10001, so the
            // result goes back to that activity rather than to this one.
            Activity activity = RtActivityManager.get().getCurrentActivity();
            if (activity != null) {
                LogUtils.d( "准备跳转至广告页面currentActivity===="+activity.getClass().getName());
                Intent intent = new Intent(activity, FullAdActivity.class);
                activity.startActivityForResult(intent, 10001);
                activity.overridePendingTransition(0, 0);
            }
        } else if (event.containsKey(MAME4droid.START_MAME)) {
            if (emulatorHeartBeatTimer != null) {

                emulatorHeartBeatTimer.start(1000, 30000);

            }
        } else if (event.containsKey(MAME4droid.END_MAME)) {
            // 停止心跳消费
            stopEmulator();
            if (emulatorHeartBeatTimer != null) {
                emulatorHeartBeatTimer.stop();
            }
        }else if (event.containsKey("show_prompt_dialog")) {
            // Both values are cast directly: the first must be a JSONObject and the second an
            // Integer, since a missing count fails when it is unboxed to int.
            showCloudGameQuePromptDialog((JSONObject) event.get("show_prompt_dialog"),(int)event.get("show_prompt_dialog_num"));
        } else if (event.containsKey("load_address")) {
            if(cwvMain!=null){
                String address= (String) event.get("load_address");
                cwvMain.loadUrlOrHtml("https://play.playbox.example/"+address);
            }

        }else if (event.containsKey("skip_game_cloud")) {
            // Opens CloudGameActivity in a new task, passing the event's bundle as extras when
            // present.
            Intent intent = new Intent(MainActivity.this, CloudGameActivity.class);
            Bundle bundle= (Bundle) event.get("skip_game_cloud");
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CmdMessage cmd) {
        CMd.Syo("排队===onEvent接收1==="+cmd.toString());
        if(cmd.id.equals(CmdMessage.QUE_NUM_SERVICE)){
            int code=cmd.code;
                if (rtCloudGameQuePromptDialog != null && rtCloudGameQuePromptDialog.isShowing() && rtCloudGameQuePromptDialog.getTvQueNum()!=null) {
                    CMd.Syo("排队===onEvent接收===修改值");
                    rtCloudGameQuePromptDialog.getTvQueNum().setText(getResources().getString(R.string.text_114) + getResources().getString(R.string.text_115) + code+getResources().getString(R.string.text_53));
                }
        }else if(cmd.id.equals(CmdMessage.QUE_SUCCESS_SERVICE)){
            if (rtCloudGameQuePromptDialog != null && rtCloudGameQuePromptDialog.isShowing()) {
                rtCloudGameQuePromptDialog.cancel();
            }
        }else if(cmd.id.equals(CmdMessage.TEST_TOP)){

        }
    }

    /**
     * ui更新广播接收
     */
    private BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            CMd.Syo("关于悬浮窗===接收广播=action");
            if ("com.example.broadcast.UPDATE_UI".equals(action)) {
                String gameIcon = intent.getStringExtra("gameIcon");
                showFloatingWindow(gameIcon);
            }else if("com.example.broadcast.CLOSE_FLOATING_WINDOW".equals(action)){
                hideFloatBox();
            }
        }
    };
    /**
     * Makes the floating icon draggable. Moves are scaled to a third, so a 30 px finger move
     * shifts the window by 10 px. When the finger lifts, a total move of at most 20 px on both
     * axes counts as a tap.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        float lastX, lastY;
        int oldOffsetX, oldOffsetY;
        int tag = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();

            float x = event.getX();
            float y = event.getY();
            // The starting offset is captured only while tag is 0, and tag returns to 0 only after
            // a drag longer than the tap limit.
            if (tag == 0) {
                oldOffsetX = windowParams.x;
                oldOffsetY = windowParams.y;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                lastX = x;
                lastY = y;
            } else if (action == MotionEvent.ACTION_MOVE) {
                windowParams.x += (int) (x - lastX) / 3;
                windowParams.y += (int) (y - lastY) / 3;
                tag = 1;
                windowManager.updateViewLayout(v, windowParams);
            } else if (action == MotionEvent.ACTION_UP) {
                int newOffsetX = windowParams.x;
                int newOffsetY = windowParams.y;

                if (Math.abs(oldOffsetX - newOffsetX) <= 20 && Math.abs(oldOffsetY - newOffsetY) <= 20) {
                    // 视为点击，通知关闭悬浮窗
                    sendCloseFloatingWindowBroadcast();
                } else {
                    tag = 0;
                }
            }
            // Always consumed, so the icon receives the whole gesture.
            return true;
        }
    };


    /**
     * 发送悬浮框点击广播
     */
    private void sendCloseFloatingWindowBroadcast(){
        Intent intent = new Intent("com.example.broadcast.MAINACTIVITY_CLICK");
        sendBroadcast(intent);
    }
    /**
     * 显示悬浮窗
     */
    private void showFloatingWindow(String gameLogo) {
        CMd.Syo("关于悬浮窗===执行了=showFloatingWindow 0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                CMd.Syo("关于悬浮窗===执行了=showFloatingWindow 1");
                synchronized (MainActivity.this) {
                    if(windowManager!=null){
                        return;
                    }
                    CMd.Syo("关于悬浮窗===执行了=showFloatingWindow");
                    // 初始化窗口管理器
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                }

                // 创建窗口参数
                windowParams = new WindowManager.LayoutParams();

                int LAYOUT_FLAG;
                // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; earlier
                // versions use TYPE_PHONE, and both need the permission requested in
                // startCloudGameQueService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
                }

                // 设置悬浮窗类型
                windowParams.type = LAYOUT_FLAG ;

                // 设置悬浮窗属性
                windowParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                windowParams.format = PixelFormat.TRANSLUCENT;

                // 设置悬浮窗大小
                windowParams.width = ScreenUtil.dip2px(getApplicationContext(), 60);
                windowParams.height = ScreenUtil.dip2px(getApplicationContext(), 60);

                // 设置悬浮窗位置
                windowParams.gravity = Gravity.TOP;
                // The window starts at the top with x set to the screen width in pixels.
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                windowParams.x = screenWidth;
                windowParams.y = 0;

                labelImageView=new LabelImageView(getApplicationContext());
                labelImageView.setOnTouchListener(onTouchListener);

                if (windowManager != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 加载图片到ImageView
                            RequestOptions requestOptions = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.mipmap.icon_logo);
                            // Glide shows the placeholder until the game icon loads and caches
                            // both original and transformed images on disk.
                            Glide.with(getApplicationContext())
                                    .load(gameLogo)
                                    .apply(requestOptions)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(labelImageView);

                            windowManager.addView(labelImageView, windowParams);
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Removes the overlay and clears both fields, so the next UPDATE_UI broadcast can show it
     * again; when nothing is shown it only logs.
     */
    public void hideFloatBox() {
        // 当窗口管理器不为空的是时候，执行移除悬浮窗的操作
        if (windowManager != null && labelImageView != null) {
            CMd.Syo("关于悬浮窗===执行了=hideFloatBox");
            windowManager.removeView(labelImageView);
            windowManager = null;
            labelImageView = null;
        }else{
            CMd.Syo("关于悬浮窗===执行了=hideFloatBox  else");
        }
    }
}
