/*
 * Shows the in-game settings panel as a dialog hosting a web page, and bridges that page to native
 * game settings. Page script calls the object registered as "interactObj". setData parses a JSON
 * message, stores the new value through CacheManager, applies it (vibration, rumble, mouse
 * sensitivity, service level) and forwards it to the OnGameWebSettingListener or an EventBus call.
 * getData returns the stored values as one JSON snapshot for the page to render. The bridge is
 * registered and the page loaded in a posted runnable, with the interface added first so the page
 * can reach it.
 */
package com.briteto.roamtool.rt.dialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.miretix.chrome.ChromeWebView;
import com.miretix.chrome.OnWebViewClientListener;
import com.miretix.dialog.ViewDialog;
import com.miretix.manager.EventBusManager;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.JsonUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.ToastUtil;
import com.miretix.util.VibratorUtil;
import com.miretix.widget.RoundProgressBar;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.R;
import com.briteto.roamtool.SettingPageJavaScriptMethod;
import com.briteto.roamtool.bean.info.SettingPageInfo;
import com.briteto.roamtool.handler.ControllerProtocol;
import com.briteto.roamtool.rt.CloudGameConfig;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt.entity.displayGradeEntity;
import com.briteto.roamtool.rt.misc.ControllerRumbleManager;
import com.briteto.roamtool.ui.App;
import com.briteto.roamtool.utils.CMds;
import com.briteto.roamtool.utils.ChannelUtil;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Dialog whose content view is the inflated settings layout; the web view inside it does the work,
 * while onClick handles two native buttons if the layout wires them to this listener.
 */
public class RtGameDefaultWebSettingDialog extends ViewDialog implements View.OnClickListener {

    /**
     * Set once in the constructor; every callback below except getData checks it for null before
     * use.
     */
    private OnGameWebSettingListener onGameWebSettingListener;

    /**
     * Callbacks through which the settings page changes the running game; most are invoked from
     * setData or the bridge methods in initUI.
     */
    public interface OnGameWebSettingListener {
        void onBtnAlpha(int btnValue);

        void onFaceScale(String faceScale);

        void onVirtualButton(boolean isShowVirtualButton);

        void onControl(boolean isMouse);

        void onShowRightJoyStick(boolean isShowJoystick);

        void onExitGame();

        /**
         * Receives true while the page is loading (progress below 100) and on every touch of the
         * dialog, and false once loading reaches 100.
         */
        void onTouchState(boolean isTouch);

        void onHangUp(int hangUpTimer);

        /**
         * Polled each time the page calls getData, and its result is sent to the page as
         * enable_restart.
         */
        boolean isEnableGameRestart();

        /**
         * Called after the dialog has been dismissed, with the raw string the page supplied.
         */
        void miniActivity(String data);
    }

    /**
     * The constructor is private, so this is the only way to create the dialog; it inflates the
     * settings layout with no parent and passes it in.
     */
    public static RtGameDefaultWebSettingDialog build(Activity activity, OnGameWebSettingListener onGameWebSettingListener) {
        View view = View.inflate(activity, R.layout.dialog_rt_game_x5_web_setting, null);
        return new RtGameDefaultWebSettingDialog(activity, view, onGameWebSettingListener);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public boolean isShowCtrlInfo() {
        return isShowCtrlInfo;
    }

    public boolean isShowChatInfo() {
        return isShowChatInfo;
    }

    public boolean isShowNetworkInfo() {
        return isShowNetworkInfo;
    }

    public boolean isShowFrameInfo() {
        return isShowFrameInfo;
    }

    /**
     * Seeds the two QoS flags from stored config before the page loads, so callers see the saved
     * state even if the page never sends an update.
     */
    private RtGameDefaultWebSettingDialog(Activity activity, View view, OnGameWebSettingListener onGameWebSettingListener) {
        super(activity, view);
        this.onGameWebSettingListener = onGameWebSettingListener;

        // Only the exact string "on" turns a flag on; a missing (null) or any other stored value
        // leaves it false.
        isShowNetworkInfo = "on".equals(CacheManager.getConfig("qosNetwork"));
        isShowFrameInfo = "on".equals(CacheManager.getConfig("qosGraphic"));
        // The back key can still cancel the dialog, but a tap outside it does not.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setBgTransparent().setFixed(0);
        // Clears the decor view padding so the layout fills the window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initUI(activity, view);
    }

    private boolean isShowCtrlInfo, isShowChatInfo;
    /**
     * Volatile because setData rewrites these flags in reply to page messages while other threads
     * may read them through the public getters.
     */
    volatile boolean isShowNetworkInfo, isShowFrameInfo;

    private void initUI(Activity activity, View view) {
        ChromeWebView chromeWebView = view.findViewById(R.id.web_setting);
        RoundProgressBar mRpbMain = view.findViewById(R.id.rpb_main);
        // Starts the progress ring at zero; onProgressChanged below drives it from then on.
        mRpbMain.setProgress(0);
        WebSettings webSettings = chromeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources instead of
            // blocking them all.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        chromeWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The ring is made visible only at exactly 0 and hidden only at exactly 100;
                // values in between change the progress but keep the current visibility.
                mRpbMain.setProgress(newProgress);
                if (onGameWebSettingListener != null) {
                    // Reports "touching" for the whole load, e.g. progress 40 sends true, and
                    // progress 100 sends false.
                    onGameWebSettingListener.onTouchState(newProgress < 100);
                }
                if (newProgress == 0) {
                    mRpbMain.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    mRpbMain.setVisibility(View.GONE);
                }
            }
        });
        chromeWebView.setWebViewClientListener(new OnWebViewClientListener() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                // Syncs cookies for each URL before it loads so the page request carries the app's
                // session.
                ChromeWebView.syncCookie(url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }

            @Override
            public void onUrlLoadFail(WebView webView, int errorCode, CharSequence description) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                // Returns true for every URL the page tries to navigate to.
                return true;
            }
        });
        webSettings.setSupportZoom(false);
        // Consuming every long click keeps the web view's default long-press handling from
        // appearing.
        chromeWebView.setOnLongClickListener(v -> true);

        // Posting defers registering the bridge and loading the URL until the view has been
        // attached and laid out.
        chromeWebView.post(new Runnable() {
            @Override
            public void run() {
                // Registered before loadUrlOrHtml below, because a JavaScript interface becomes
                // visible to a page only on a load that happens after it is added.
                chromeWebView.addJavascriptInterface(new SettingPageJavaScriptMethod(new SettingPageJavaScriptMethod.UserOperatingListener() {
                    @Override
                    public void setData(String json) {
                        // Messages look like {"column": key, "config": {...}}, and the value is
                        // normally read from config under the same name as the column.
                        CMd.Syo("右侧设置h5交互 物理手柄震动  原始数据=" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String key = jsonObject.optString("column");
                            // A message without a column is ignored before anything is stored.
                            if (BaseUtil.isEmptyStr(key))
                                return;
                            JSONObject config = jsonObject.optJSONObject("config");
                            // When the listener is null the whole switch is skipped, so nothing is
                            // stored or applied, not even settings that never touch the listener.
                            if (onGameWebSettingListener != null) {
                                switch (key) {
                                    case "opmode":
                                        String opmodeValue = config.optString("opmode");
                                        CacheManager.putConfig("opmode", opmodeValue);
                                        // Mouse mode is selected only by the exact value "mouse";
                                        // any other value, or a missing one, switches to gamepad
                                        // control.
                                        onGameWebSettingListener.onControl("mouse".equals(opmodeValue));
                                        break;
                                    case "right_joystick":
                                        String joystickValue = config.optString("right_joystick");
                                        CacheManager.putConfig("right_joystick", joystickValue);
                                        // The right joystick is shown only for "joystick";
                                        // anything else hides it.
                                        onGameWebSettingListener.onShowRightJoyStick("joystick".equals(joystickValue));
                                        break;
                                    case "virtualButtonShow":
                                        // optBoolean yields false when the key is missing, so a
                                        // malformed message hides the virtual buttons.
                                        boolean isShowVirtualButton = config.optBoolean("virtualButtonShow");
                                        CacheManager.putGameSet("virtualButtonShow", isShowVirtualButton);
                                        onGameWebSettingListener.onVirtualButton(isShowVirtualButton);
                                        break;
                                    case "viberate":
                                        String viberateconfig = config.optString("viberate");
                                        CMd.Syo("物理手柄震动  接收KEY_VIBERATE =" + viberateconfig);
                                        // Vibration is enabled only for "on", but the raw value is
                                        // stored as given, so getData echoes back exactly what the
                                        // page sent.
                                        VibratorUtil.setIsEnable("on".equals(viberateconfig));
                                        CacheManager.putConfig("viberate", viberateconfig);
                                        break;
                                    case "btn_alpha":
                                        // optInt yields 0 for a missing or non-numeric value, and
                                        // that 0 is stored and applied as the button alpha.
                                        int alpha = config.optInt("btn_alpha");
                                        CacheManager.putBtnAlpha(alpha);
                                        onGameWebSettingListener.onBtnAlpha(alpha);
                                        break;
                                    case "mouse_delicacy":
                                        int mouseDelicacy = config.optInt("mouse_delicacy");
                                        // Applied to the live input protocol first so it takes
                                        // effect immediately, then persisted for later sessions.
                                        ControllerProtocol.setMouseDelicacy(mouseDelicacy);
                                        CacheManager.putMouseDelicacy(mouseDelicacy);
                                        break;
                                    case "right_joystick_delicacy":
                                        int rightJoystickDelicacy = config.optInt("right_joystick_delicacy");
                                        // Stored as a decimal string, e.g. 5 becomes "5", which
                                        // getData parses back with Integer.parseInt.
                                        CacheManager.putConfig("right_joystick_delicacy", String.valueOf(rightJoystickDelicacy));
                                        break;
                                    case "show_face_scale":// 修改画面比例
                                        String faceScale = config.optString("show_face_scale");
                                        CacheManager.putFaceScale(faceScale);
                                        onGameWebSettingListener.onFaceScale(faceScale);
                                        break;
                                    case "show_face_level"://画面等级
                                        String faceLevel = config.optString("show_face_level");
                                        Log.i("logs", "faceLevel====" + faceLevel);

                                        // A non-numeric level makes parseInt throw here, before
                                        // any request is sent, and the catch below only logs it.
                                        // Example: level "2" calls displayGrade(0, 2, ...).
                                        OpenApiRequest.displayGrade(0, Integer.parseInt(faceLevel), new HttpResultListener() {
                                            @Override
                                            public void onResponse(String result, int status, String msg) {
                                                displayGradeEntity displayGradeEntity = null;
                                                boolean isOK = false;
                                                if (!TextUtils.isEmpty(result)) {
                                                    displayGradeEntity = new Gson().fromJson(result, displayGradeEntity.class);
                                                    LogUtil.d("画面等级切换:"+result);
                                                    // Success needs all of: a non-empty body, a parsed
                                                    // entity, status 200 and non-null data. A body with
                                                    // status 500 counts as failure.
                                                    isOK = displayGradeEntity != null && displayGradeEntity.status == 200 && displayGradeEntity.data != null;
                                                    if (isOK) {
                                                        // The new level is applied to the engine and
                                                        // persisted only on success, so after a failure
                                                        // getData still reports the previous level.
                                                        WhaleCloud.getInstance().setServiceLevel(displayGradeEntity.data.level_config);
                                                        CacheManager.putFaceLevel(faceLevel);
                                                    }
                                                }
                                                if(!isOK){
                                                    //失败 发送到js进行处理
                                                    MainHandler.getInstance().post(()-> {
                                                        // Asks the page to restore its own config so its
                                                        // controls match the level still in effect.
                                                        SettingPageJavaScriptMethod.ResetConfig(chromeWebView);
                                                        ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_48));
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onFailure(Exception e) {
                                                // A network or parse exception takes the same
                                                // reset-and-toast path as a rejected response.
                                                MainHandler.getInstance().post(()-> {
                                                    SettingPageJavaScriptMethod.ResetConfig(chromeWebView);
                                                    ToastUtil.Toast(getContext(), getContext().getResources().getString(R.string.text_48));
                                                });
                                            }
                                        });
                                        break;
                                    case "pixel"://画面清晰度
                                        String pixel = config.optString("pixel");
                                        switch (pixel) {
                                            case "720P":
                                                //标清
                                                break;
                                            case "1080P":
                                                //高清
                                                break;
                                            case "2K":
                                                //超清
                                                break;
                                            case "4K":
                                                //极清
                                                break;

                                        }
                                        break;
                                    case "fps"://帧率
                                        String fpsValue = config.optString("fps");
                                        // Only persisted; nothing here applies it to the running
                                        // stream.
                                        CacheManager.putConfig("fps", fpsValue);
                                        break;
                                    case "qosNetwork"://网络质量
                                        // getString throws when the key is missing, so the catch
                                        // logs it and both the flag and stored value stay
                                        // unchanged.
                                        String qosNetwork = config.getString("qosNetwork");
                                        isShowNetworkInfo = "on".equals(qosNetwork);
                                        CacheManager.putConfig("qosNetwork", qosNetwork);
                                        break;
                                    case "qosGraphic"://画面质量
                                        String qosGraphic = config.getString("qosGraphic");
                                        isShowFrameInfo = "on".equals(qosGraphic);
                                        CacheManager.putConfig("qosGraphic", qosGraphic);
                                        break;
                                    case "rumble": {
                                        String rumble = config.optString("rumble");
                                        CMd.Syo("物理手柄震动  KEY_RUMBLE =" + rumble);
                                        LogUtil.d("KEY_RUMBLE:"+rumble);
                                        // Rumble for physical controllers is enabled only for
                                        // "on", and the raw value is stored as sent.
                                        ControllerRumbleManager.setIsEnable("on".equals(rumble));
                                        CacheManager.putConfig("rumble", rumble);
                                        break;
                                    }
                                    case "layout":
                                        // Two reserved ids pick built-in modes: -1 is gamepad and
                                        // -2 is mouse, each stored and passed to onControl. Any
                                        // other id (0 if missing) is a custom layout.
                                        int layoutId = config.optInt("layoutId");
                                        CMd.Syo("右侧设置h5交互 加载布局方案 layoutId=" + layoutId);
                                        if (layoutId == -1) {
                                            CacheManager.putConfig("opmode", "gamepad");
                                            onGameWebSettingListener.onControl(false);
                                        } else if (layoutId == -2) {
                                            CacheManager.putConfig("opmode", "mouse");
                                            onGameWebSettingListener.onControl(true);
                                        } else {
                                            // For a custom layout, true stores "gamepad" and false
                                            // or missing stores "mouse", but onControl is not
                                            // called; the layout text from "coutent" goes out
                                            // through EventBusManager instead.
                                            boolean opmode = config.optBoolean("opmode");
                                            String content = config.optString("coutent");
                                            CMd.Syo("右侧设置h5交互 物理手柄震动  传递KEY_OPMODE=" + opmode);
                                            CacheManager.putConfig("opmode", opmode ? "gamepad" : "mouse");
                                            EventBusManager.customLayoutSetShow(content);
                                        }
                                        break;
                                    case "OpenScheme":// 按键方案
                                        // Carries no config; it only raises the event that opens
                                        // the scheme list.
                                        EventBusManager.customLayoutSetListDialog();

                                        CMd.Syo("右侧设置h5交互 打开方案列表 ");
                                        break;
                                    case "OpenKeyboard":
                                        EventBusManager.customLayoutSetOpenKeyboard();
                                        CMd.Syo("右侧设置h5交互 打开键盘 ");
                                        break;
                                    case "edit":
                                        // Reads "coutent" as the key is spelled and forwards the
                                        // text unchanged for editing.
                                        String content = config.optString("coutent");
                                        EventBusManager.customLayoutSetEdit(content);
                                        CMd.Syo("右侧设置h5交互 编辑方案 coutent=" + content);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from parsing, a null config or a handler ends up here
                            // and is only logged, so the page gets no error signal.
                            LogUtil.e("设置页面操作====" + e.getMessage());
                        }

                    }

                    @Override
                    public String getData() {
                        // Rebuilt from CacheManager on every call, so the page always sees the
                        // latest stored values, including those written by setData.
                        SettingPageInfo settingPageInfo = new SettingPageInfo();
                        settingPageInfo.setOpmode(CacheManager.getConfig("opmode"));
                        // Defaults to true when never set, and goes to the page as the string
                        // "true" or "false".
                        settingPageInfo.setVirtualButtonShow(CacheManager.getGameSet("virtualButtonShow", true) + "");
                        settingPageInfo.setShow_face_scale(CacheManager.getFaceScale());
                        settingPageInfo.setRight_joystick(CacheManager.getConfig("right_joystick"));
                        settingPageInfo.setViberate(CacheManager.getConfig("viberate"));
                        settingPageInfo.setBtn_alpha(CacheManager.getBtnAlpha());
                        settingPageInfo.setMouse_delicacy(CacheManager.getMouseDelicacy());
                        // Needs the stored value to be a decimal integer string; a non-numeric or
                        // missing value throws here, because this method has no try block.
                        settingPageInfo.setRight_joystick_delicacy(Integer.parseInt(CacheManager.getConfig("right_joystick_delicacy")));
                        settingPageInfo.setShow_face_level(CacheManager.getFaceLevel());
                        settingPageInfo.setFps(CacheManager.getConfig("fps"));
                        settingPageInfo.setQosNetwork(CacheManager.getConfig("qosNetwork"));
                        settingPageInfo.setQosGraphic(CacheManager.getConfig("qosGraphic"));
                        settingPageInfo.setIs_cloud(true);
                        // Unlike the other bridge methods, this call has no null check, so a
                        // listener must be present whenever the page asks for data.
                        settingPageInfo.setEnable_restart(onGameWebSettingListener.isEnableGameRestart());
                        settingPageInfo.setRumble(CacheManager.getConfig("rumble"));
                        LogUtil.d("KEY_RUMBLE:"+CacheManager.getConfig("rumble"));
                        LogUtil.d("getData:"+ JsonUtil.toJson(settingPageInfo));
                        // The snapshot is serialized twice, once for the log and once for the
                        // value returned to the page.
                        return JsonUtil.toJson(settingPageInfo);
                    }

                    @Override
                    public void handleUP(int hangUpTimer) {
                        if (onGameWebSettingListener != null) {
                            onGameWebSettingListener.onHangUp(hangUpTimer);
                        }
                    }

                    @Override
                    public void dismiss() {
                        RtGameDefaultWebSettingDialog.this.dismiss();
                    }

                    @Override
                    public void QuitGame() {
                        // Dismisses before notifying the listener, so the game exits with the
                        // settings panel already closed.
                        RtGameDefaultWebSettingDialog.this.dismiss();
                        if (onGameWebSettingListener != null) {
                            onGameWebSettingListener.onExitGame();
                        }
                    }

                    @Override
                    public void miniActivity(String data) {
                        RtGameDefaultWebSettingDialog.this.dismiss();
                        if (onGameWebSettingListener != null) {
                            onGameWebSettingListener.miniActivity(data);
                        }
                    }
                }), "interactObj");
                // Reads the static App.lang when the runnable executes, not when the dialog is
                // built.
                String lang = App.lang;
                int versionCode = BuildConfig.VERSION_CODE;
                String versionName = BuildConfig.VERSION_NAME;
                // Appends lang, the app's version code and name, and the channel to the default
                // user agent, then ends with "SettingPage". Example: " Language/<lang>
                // …/Android/1003043 1.3.43 ChannelKey/<channel> SettingPage".
                String userAgentSuffix = String.format(Locale.getDefault(), " Language/%s Matchhub/Android/%s %s %s SettingPage", lang, String.valueOf(versionCode), versionName, "ChannelKey/" + ChannelUtil.getChannel(activity));
                webSettings.setUserAgentString(WebSettings.getDefaultUserAgent(activity) + userAgentSuffix);
                // record_id is concatenated directly onto the settings base URL with no separator
                // added.
                String url = CMds.getSettingUrl() + CloudGameConfig.record_id;
                chromeWebView.loadUrlOrHtml(url);
                CMd.Syo("设置界面h5加载地址=" + url);
            }
        });
    }

    /**
     * Behaves exactly like the inherited show(); the activity argument is not read.
     */
    public void show(Activity activity) {
        super.show();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs the action of every event that reaches the dialog.
        Log.i("PgLSplashManager", "dispatchTouchEvent=====" + ev.getAction());
        if (onGameWebSettingListener != null) {
            // Every event reports true, including ACTION_UP; only a page load reaching 100 reports
            // false.
            onGameWebSettingListener.onTouchState(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exit_setting:
                // Since the dialog is cancelable, onBackPressed closes it just as the back key
                // does.
                onBackPressed();
                break;
            case R.id.tv_close_game:
                // Closes the settings panel first; the thread below then sends a second back press
                // aimed at the game screen.
                onBackPressed();

                new Thread(() -> {
                    try {
                        // The 200 ms wait gives the dismissal time to finish, so the injected key
                        // reaches the window beneath the dialog rather than the dialog.
                        Thread.sleep(200);
                        Instrumentation instrumentation = new Instrumentation();
                        // Runs on a new thread because sendKeyDownUpSync blocks until the key is
                        // handled and may not be called from the main thread.
                        instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    } catch (InterruptedException e) {
                        // If the sleep is interrupted, the stack trace is printed and no back key
                        // is sent.
                        e.printStackTrace();
                    }
                }).start();
                break;
        }

    }

    public void hiddenNav(Activity activity) {
    }
}
