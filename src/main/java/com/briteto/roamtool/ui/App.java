/*
 * Sets up process-wide state when the app starts, before any activity runs. It sets up crash
 * reporting, works out the device language, and builds the HTTP user agent and the public request
 * parameters. It also reads cached settings into vibration, rumble and controller globals, and
 * starts the ad SDKs once a user token exists. Static fields such as context, lang and sn are
 * shared with the rest of the app once onCreate has filled them. A lifecycle observer tracks every
 * activity and ties the network callback's registration to MainActivity's creation and
 * destruction.
 */
package com.briteto.roamtool.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.common.ad.baiduMob.BdMobAdInitManager;
import com.common.ad.bloomad.BloomAdInitManager;
import com.common.ad.pangolin.PgLAdInitManager;
import com.common.ad.smaato.SmaatoAdInitManager;
import com.common.ad.utils.LogUtils;
import com.matchhub.gamestore.qqapi.QQUtil;
import com.matchhub.gamestore.wxapi.WeChatUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.okhttplib.OkhttpRequest;
import com.miretix.util.ACache;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.LogUtil;
import com.miretix.util.SPUtil;
import com.miretix.util.SpUtils;
import com.miretix.util.ToastUtil;
import com.miretix.util.VibratorUtil;
import com.briteto.common.util.CommonUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.jyengine.utils.SharePreUtil;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.handler.ControllerProtocol;
import com.briteto.roamtool.manager.AdsManager;
import com.briteto.roamtool.manager.RtActivityManager;
import com.briteto.roamtool.rt.AccountManager;
import com.briteto.roamtool.rt.misc.ControllerRumbleManager;
import com.briteto.roamtool.utils.ChannelUtil;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class App extends Application {
    /**
     * Assigned in onCreate, so it is null for any code that reads it earlier, such as the static
     * initializer below.
     */
    public static Context context;
    private String TAG = "Application";
    ConnectivityManager connMgr;
    NetworkCallbackImpl networkCallback;

    static {
        // Runs when the class loads, before onCreate, so response handling is registered before
        // any request is sent.
        ApiRequest.getInstance().registerResponseResult();

    }
    //存储手柄键位和按键的对应关系
    public static SparseArray<Integer> keycodeMap = new SparseArray<>();
 
    /**
     * Built as language plus "-" plus country by _getLanguage, e.g. locale zh_CN gives "zh-CN"; a
     * locale with no country gives "en-".
     */
    public static String lang;
    /**
     * Stays empty unless the stored "auth" flag is true, and is then sent as the "sn" public
     * parameter.
     */
    public static String sn;
    public static String app_market = "cloudbay";
    public static String UA = "Playdeck";
    public static boolean isShowQos = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        AppContext.setContext(this);
        initBugly();
        // Must run before setOkHttpUserAgent and before the "language" parameter is added, because
        // both read lang.
        _getLanguage();
        setOkHttpUserAgent();
        // Clears the guard so the first initAd call in this process starts the ad SDKs.
        isInit=false;
        String model = Build.MODEL;
        // Without the stored "auth" flag, both model and sn go out as empty strings.
        boolean auth = (boolean) SPUtil.getSP(AppContext.getContext(), "auth", false);
        if (!auth) {
            model = "";
            sn = "";
        } else {
            sn = CommonUtil.generateSN(this);
        }

        // The model value is sent both as "model" and as "device_name".
        loadAgreeProtocol(sn, model);

        OkhttpParam.addPublicParam("os","Android");
        OkhttpParam.addPublicParam("version_code", String.valueOf(BuildConfig.VERSION_CODE));
        OkhttpParam.addPublicParam("version_name", BuildConfig.VERSION_NAME);
        OkhttpParam.addPublicParam("pixel", "0x0");
        OkhttpParam.addPublicParam("language", lang);
        OkhttpParam.addPublicParam("app_market", app_market);
        // 获取渠道值
        String channel = ChannelUtil.getChannel(this);
        OkhttpParam.addPublicParam("ChannelKey", channel);

        // CacheManager.init has to come before the getConfig/getGameSet reads below and before
        // initGlobalConfig.
        SharePreUtil.getInstance(this);
        CacheManager.init(this);
        VibratorUtil.init(this);
        // Vibration is on only when the stored value is exactly "on"; null or any other value
        // turns it off.
        VibratorUtil.setIsEnable("on".equals(CacheManager.getConfig(CacheManager.KEY_VIBERATE)));

        //移除手柄按键的编码的旧版本的数据
        if(!CacheManager.getGameSet(CacheManager.IS_REMOVE,false)){
            ACache.get(this,"Layout").clear();
            CacheManager.putGameSet(CacheManager.IS_REMOVE,true);
        }

        String rumble = CacheManager.getConfig(CacheManager.KEY_RUMBLE);
        Log.d("App", "KEY_RUMBLE:" + rumble);
        ControllerRumbleManager.setIsEnable("on".equals(rumble));

        initGlobalConfig();

        JyConfig.getInstance().mApplication = this;

        Log.d(TAG, "onCreate: release");
        LogUtil.tag("rtCloudbay", !CMd.isRelease);

        WeChatUtil.init(this);
        QQUtil.init(this);

        // Ads start here only for a stored non-empty user token; otherwise they wait for a later
        // initAd call.
        if(!BaseUtil.isEmptyStr((String) SPUtil.getSP(this, "userToken", ""))) {
            initAd();
        }

        SpUtils.setContext(this);

        initLifeCycle();
        // NetworkRequest and registerNetworkCallback need API 21, hence the version check here and
        // in the lifecycle and unregister code.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            registerNetListener();
        }
        AccountManager.getInstance().init(this);
        AdsManager.init(this);
    }

    boolean isInit;

    public void loadAgreeProtocol(String sn, String model) {
        OkhttpParam.addPublicParam("sn", sn);
        OkhttpParam.addPublicParam("model", model);
        OkhttpParam.addPublicParam("device_name", model);
    }
    /**
     * The isInit flag makes repeated calls start the four ad SDKs only once per process.
     */
    public void initAd(){
        if(!isInit) {
            PgLAdInitManager.init(this);
            BdMobAdInitManager.init(this,true);
            SmaatoAdInitManager.init(this);
            BloomAdInitManager.init(this);
            isInit=true;
        }
    }
    /**
     * Returns null before registration, below API 21, when no ConnectivityManager was found, or
     * after MainActivity was destroyed.
     */
    public NetworkCallbackImpl getNetworkCallbackImpl(){
        return networkCallback;
    }

    private void registerNetListener() {
        // A request built with no added criteria, passed with the stored callback so the same
        // object can later be unregistered.
        NetworkRequest request = new NetworkRequest.Builder().build();
        connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connMgr!=null){
            networkCallback = new NetworkCallbackImpl();
            connMgr.registerNetworkCallback(request,networkCallback);
        }
    }

    /**
     * Calls the callback's onDestroy before unregistering, then nulls both fields so
     * onActivityCreated sees null and registers again.
     */
    private void unregisterNetworkCallback(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if (connMgr != null) {
                if (null != networkCallback) {
                    networkCallback.onDestroy();
                    connMgr.unregisterNetworkCallback(networkCallback);
                    connMgr = null;
                    networkCallback = null;
                }
            }
        }
    }

    private void initBugly() {
        LogUtil.d("initBugly");
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = CommonUtil.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are uploaded only from the main process, whose name equals the package name; an
        // unknown (null) name counts as main.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        //获取用户信息
        CrashReport.setUserId(context, (String) SPUtil.getSP(AppContext.getContext(), "userKey", "还未登录"));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                LogUtils.e("...........bugly_CrashHandleCallback");
                // ToastUtil posts to the main thread when this runs on a thread without a Looper.
                ToastUtil.Toast(getApplicationContext(), App.this.getResources().getString(R.string.text_58) + "~", Toast.LENGTH_LONG);
                // These key/value pairs go with each crash report so it can be matched to the
                // stored user key and nickname.
                LinkedHashMap<String, String> map = new LinkedHashMap();
                String userKey = (String) SPUtil.getSP(AppContext.getContext(), "userKey", "还未登录");
                String userNickname = (String) SPUtil.getSP(AppContext.getContext(), "userNickname", "还未登录");
                map.put("userKey", userKey);
                map.put("userNickname", userNickname);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                LogUtil.e("...........onCrashHandleStart2GetExtraDatas errorMessage：" + errorMessage);
                try {
                    // Fixed extra payload; if the encoding lookup throws, no extra data is
                    // attached.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        // 初始化Bugly
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }
    private void initLifeCycle() {
        // Every created activity is added to RtActivityManager and removed again when destroyed.
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A recreated MainActivity registers the network callback its last destroy removed.
                if (activity instanceof MainActivity && networkCallback == null && Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    registerNetListener();
                }
                RtActivityManager.get().addCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The network callback lives as long as MainActivity; destroying MainActivity
                // unregisters it, and creating it again registers it again.
                if (activity instanceof MainActivity) {
                    unregisterNetworkCallback();
                }
                RtActivityManager.get().removeCurrentActivity(activity);
            }
        });
    }

    private void initGlobalConfig() {
        // The stored delicacy must be an integer string, since parseInt throws
        // NumberFormatException otherwise.
        RtConstants.rightJoyStickDelicacy = Integer.parseInt(CacheManager.getConfig(CacheManager.KEY_RIGHT_JOYSTICK_DELICACY));
        // The right stick acts as a joystick only when the stored value is exactly "joystick".
        RtConstants.rightJoyStick = "joystick".equals(CacheManager.getConfig(CacheManager.KEY_RIGHT_JOYSTICK));
        ControllerProtocol.setMouseDelicacy(CacheManager.getMouseDelicacy());
    }

    private void _getLanguage() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24+ takes the first entry of the locale list; older versions read the single
            // configuration locale.
            locale=this.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale=this.getResources().getConfiguration().locale;
        }

        lang = locale.getLanguage() +
                "-" +locale.getCountry();
        Log.d(TAG, "_getLanguage: devtag lang:" + lang);
    }

    private void setOkHttpUserAgent() {
        // Appends " Language/<lang> Playdeck/Android/<versionCode> <versionName>
        // ChannelKey/<channel> MainPage" to the WebView default user agent, so lang must already
        // be set.
        String uaFlag = String.format(Locale.getDefault(), " Language/%s Playdeck/Android/%s %s %s MainPage", lang, String.valueOf(BuildConfig.VERSION_CODE), BuildConfig.VERSION_NAME,"ChannelKey/"+ChannelUtil.getChannel(this));
        CMd.Syo("渠道添加信息===uaFlag="+uaFlag);

        OkhttpRequest.setUserAgent(WebSettings.getDefaultUserAgent(this) + uaFlag);
    }

}
