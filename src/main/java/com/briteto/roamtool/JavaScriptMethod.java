/*
 * Bridges the embedded web page and the native app. Each @JavascriptInterface method is called
 * from page script with a JSON string or simple arguments. It parses the input, stores values in
 * RtConstants, preferences or CacheManager, and hands work to ApiRequest, RtWhaleCloud,
 * AccountManager or the main activity. Bridge calls run on a background thread, so work that
 * touches activities or views is posted through MainHandler. The static methods go the other way:
 * they build a javascript: URL that calls a window.interactObj handler in the shared web view.
 * Those handlers are skipped while no web view has been stored.
 */
package com.briteto.roamtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.common.ad.utils.LogUtils;
import com.matchhub.gamestore.qqapi.QQUtil;
import com.matchhub.gamestore.wxapi.WeChatUtil;
import com.miretix.chrome.ChromeWebView;
import com.miretix.eventbus.QueCmd;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.JsonUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.MainHandler;
import com.miretix.util.SPUtil;
import com.miretix.util.ToastUtil;
import com.briteto.common.util.CommonUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.bean.JoinGameRoomBean;
import com.briteto.roamtool.manager.RtActivityManager;
import com.briteto.roamtool.rt.AccountManager;
import com.briteto.roamtool.rt.CloudGameActivity;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.api.OpenApiRequest;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.ui.App;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.RewardVideoAdActivity;
import com.briteto.roamtool.utils.CMds;
import com.briteto.roamtool.utils.WeChatMiniManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptMethod {
    /**
     * Static, so the activity and web view from the most recent two-argument construction are
     * shared by every instance and by the static page callbacks.
     */
    private static MainActivity mainActivity;
    private static ChromeWebView cwvMain;

    public JavaScriptMethod(MainActivity main_activity, ChromeWebView cwv_main) {
        mainActivity = main_activity;
        cwvMain = cwv_main;
    }

    /**
     * Leaves the static activity and web view as an earlier two-argument construction set them, so
     * an instance made this way still reaches them.
     */
    public JavaScriptMethod() {

    }

    @JavascriptInterface
    public boolean SetUserToken(String params) {
        LogUtil.d("SetUserToken");
        CMd.Syo("请求接口：--12345-");
        // Only a non-empty payload containing the text user_token is accepted; anything else
        // returns false and changes no state. This is a substring test, so the key must appear but
        // its value may still be absent.
        if (!BaseUtil.isEmpty(params) && params.contains("user_token")) {
            HashMap<String, String> map = (HashMap<String, String>) JsonUtil.parseJson(params);
            String user_token = map.get("user_token");
            // The token is kept both in preferences, where it outlives the process, and in
            // RtConstants for the running session.
            SPUtil.setSP(AppContext.getContext(), "userToken", user_token);
            RtConstants.userToken = user_token;
            LogUtil.d("userToken set");

            CMd.Syo("请求接口：---");
            ApiRequest.getInstance().getMsLimit();

            CMd.Syo("请求接口：-1-");
            // Replaces the shared layout bean before the official list and the user's own list are
            // requested.
            CMds.cloudCustomBean = new CustomLayoutBean();
            ApiRequest.getInstance().handleOfficialList();
            ApiRequest.getInstance().handleMyList(null);

            CMd.Syo("请求接口：-2-");

            if (mainActivity != null) {
                // getCloudToken is posted to the main thread because this method runs on the
                // bridge thread.
                MainHandler.getInstance().post(() -> {
                    mainActivity.getCloudToken(user_token);
                });
            }
            return true;
        }
        return false;
    }


    @JavascriptInterface
    public boolean ApplyForConnect(String params) {
        LogUtil.d("ApplyForConnect: " + params);
        // The loading dialog is posted before the JSON is parsed, so it is shown even when parsing
        // fails and false is returned.
        MainHandler.getInstance().post(mainActivity.loadGameDialog::show);
        try {
            JSONObject json = new JSONObject(params);
            // getString throws if device_id is absent, which reaches the catch and returns false.
            // The id is stored in RtConstants before applyConversation starts.
            RtConstants.serverDeviceId = json.getString("device_id");
            ApiRequest.getInstance().applyConversation();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @JavascriptInterface
    public boolean PasswdVerify(String params) {
        HashMap<String, String> map = (HashMap<String, String>) JsonUtil.parseJson(params);
        String password = map.get("password");
        // The password goes straight to RtWhaleCloud, and true is returned whatever the later
        // verification result.
        RtWhaleCloud.getInstance().sendPswVerifySignMsg2Ms(password);
        LogUtil.d("PasswdVerify");
        return true;
    }

    @JavascriptInterface
    public boolean PasswdVerifyCancel(String params) {
        // Cancelling the password prompt ends the session through RtWhaleCloud, using the stored
        // main activity.
        RtWhaleCloud.getInstance().stopGame(mainActivity);
        return true;
    }

    @JavascriptInterface
    public boolean ClearCache() {
        //清除缓存
        LogUtils.e("h5调用清除缓存");
        // Falls back to a placeholder text when no user key is stored, so the report always
        // carries some id text.
        String account = (String) SPUtil.getSP(AppContext.getContext(), "userKey", "还未登录");
        ApiRequest.getInstance().report("android_log", "h5调用清除缓存,用户id:" + account);
        ChromeWebView.clearCache();
        return true;
    }

    @JavascriptInterface
    public boolean RefreshQueue() {
        LogUtils.e("使用排队卡后调用刷新排队");
        // The refresh is signalled through EventBus, and whichever subscriber handles
        // REFRESH_QUE_INTERFACE does the work.
        QueCmd event = new QueCmd();
        event.id = QueCmd.REFRESH_QUE_INTERFACE;
        EventBus.getDefault().post(event);
        return true;
    }

    @JavascriptInterface
    public boolean CloseConnect(String json) {
        // The payload is encoded twice: the outer object's json field holds a JSON string. For
        // example, an inner object with device_id "7" and apply_connection_id "3" stores device 7
        // and stops connection 3. Both fields are cast to String, so they must be sent as JSON
        // strings.
        HashMap outer = JsonUtil.parseJson(json);
        String innerJson = (String) outer.get("json");
        HashMap map = JsonUtil.parseJson(innerJson);
        RtConstants.serverDeviceId = (String) map.get("device_id");
        String apply_connection_id = (String) map.get("apply_connection_id");
        RtWhaleCloud.getInstance().stopRemoteConnect(apply_connection_id);
        return true;
    }

    @JavascriptInterface
    public void AgreeApplyConnect(String params) {
        try {
            LogUtil.d("AgreeApplyConnect" + params);
            JSONObject jsonObject = new JSONObject(params);
            int applyConnectionId = jsonObject.getInt("apply_connection_id");
            int deviceId = jsonObject.getInt("device_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public boolean JoinGameRoom(String params) {
        LogUtil.d("JoinGameRoom" + params);
        // The decode strategy is read from the bean four times below, so the payload must include
        // it.
        JoinGameRoomBean joinGameRoomBean = JsonUtil.parseJson(params, JoinGameRoomBean.class);
        String room_id = String.valueOf(joinGameRoomBean.getRoom_id());
        String room_user_id = String.valueOf(joinGameRoomBean.getRoom_user_id());
        String master_device_id = String.valueOf(joinGameRoomBean.getMaster_device_id());
        String play_config = joinGameRoomBean.getPlay_config();

        // A new CloudConfig replaces any earlier one. The same decode type is then copied into
        // both JyConfig decode type fields, so they always match.
        RtConstants.cloudConfig = new RtConstants.CloudConfig();
        RtConstants.cloudConfig.decode_format = joinGameRoomBean.getDecode_strategy().getDecode_format();
        RtConstants.cloudConfig.decode_type = joinGameRoomBean.getDecode_strategy().getDecode_type();
        JyConfig.getInstance().sdk_decode_type = joinGameRoomBean.getDecode_strategy().getDecode_type();
        JyConfig.getInstance().bs_decode_type = joinGameRoomBean.getDecode_strategy().getDecode_type();
        RtConstants.gameName = joinGameRoomBean.getGame_name();
        RtWhaleCloud.getInstance().sendAddRoomSignMsg2Ms(room_user_id, master_device_id, play_config, room_id);
        // Room mode and sc_id are set after the join message is sent; sc_id holds the room user id
        // as text.
        RtConstants.gameMode = RtConstants.GAME_MODE_ROOM;
        RtConstants.sc_id = room_user_id;
        return true;
    }

    @JavascriptInterface
    public boolean QuitGameRoom(String params) {
        LogUtil.d("QuitGameRoom:" + params);
        RtWhaleCloud.getInstance().sendExitRoomMsg2Ms();
        return true;
    }

    @JavascriptInterface
    public boolean IsGaming() {
        // A game counts as running exactly when the activity manager holds a CloudGameActivity.
        boolean isGaming = RtActivityManager.get().isContainActivity(CloudGameActivity.class);
        LogUtils.i("H5callNative IsGaming========" + isGaming);
        return isGaming;
    }

    @JavascriptInterface
    public boolean SetConfigToTool(String params) {
        LogUtil.d(params);
        HashMap map = JsonUtil.parseJson(params);
        // Both values are cast to String, so key and content must be JSON strings.
        CacheManager.putConfig((String) map.get("key"), (String) map.get("content"));
        return true;
    }

    @JavascriptInterface
    public String GetConfigFormTool(String params) {
        LogUtil.d(params);
        HashMap map = JsonUtil.parseJson(params);
        String key = (String) map.get("key");
        LogUtil.d("get key :" + key);
        LogUtil.d("get key value:" + CacheManager.getConfig(key));
        // Returns whatever CacheManager holds for the key; the value is fetched twice, once for
        // the log line.
        return CacheManager.getConfig(key);
    }

    @JavascriptInterface
    public String GetMultiConfigFormTool(String params) {
        LogUtil.d(params);
        HashMap map = JsonUtil.parseJson(params);
        String key = (String) map.get("key");
        HashMap<String, Object> retMap = new HashMap<>();
        if (key != null) {
            // key is a comma-separated list of names. For example, "model,os,theme" returns model
            // and os from the device plus theme from CacheManager if that value is non-empty. All
            // results go into one JSON object keyed by name, and a repeated name overwrites the
            // same entry.
            String[] list = key.split(",");
            for (String item : list) {
                switch (item){
                    case "sn":
                        // Asking for sn has side effects: it regenerates the serial, stores it in
                        // App.sn and reports protocol agreement with it and the device model.
                        String sn = CommonUtil.generateSN((App) AppContext.getContext());
                        App.sn = sn;
                        ((App) AppContext.getContext()).loadAgreeProtocol(sn, Build.MODEL);
                        boolean hasAuth = (boolean) SPUtil.getSP(AppContext.getContext(), "auth", false);
                        // The auth flag makes the loadMainUrl event fire only the first time sn is
                        // requested on this install; later requests just return the serial.
                        if (!hasAuth) {
                            SPUtil.setSP(AppContext.getContext(), "auth", true);
                            MainHandler.getInstance().post(() -> {
                                Map event = new HashMap<>();
                                event.put("loadMainUrl", true);
                                EventBus.getDefault().post(event);
                            });
                        }
                        retMap.put(item, sn);
                        break;
                    case "model":
                        retMap.put(item, Build.MODEL);
                        break;
                    case "device_name":
                        // device_name reports the same Build.MODEL value as model.
                        retMap.put(item, Build.MODEL);
                        break;
                    case "version_code":
                        retMap.put(item, String.valueOf(BuildConfig.VERSION_CODE));
                        break;
                    case "version_name":
                        retMap.put(item, BuildConfig.VERSION_NAME);
                        break;
                    case "os":
                        retMap.put(item, "Android");
                        break;
                    default:
                        // Unknown names fall back to the cache, and empty or missing values are
                        // left out of the reply instead of being sent blank.
                        String itemValue = CacheManager.getConfig(item);
                        if (!BaseUtil.isEmpty(itemValue)) {
                            retMap.put(item, itemValue);
                        }
                        break;
                }
            }
        }
        LogUtil.e(JsonUtil.toJson(retMap));
        return JsonUtil.toJson(retMap);
    }

    @JavascriptInterface
    public void UserLogout() {
        LogUtil.e("h5调用注销帐号");
        String account = (String) SPUtil.getSP(AppContext.getContext(), "userKey", "还未登录");
        ApiRequest.getInstance().report("android_log", "注销帐号,用户id:" + account);
        // Stored identity keys are cleared by writing empty strings, then the signalling
        // connection and the web cookies are dropped.
        SPUtil.setSP(AppContext.getContext(), "userKey", "");
        SPUtil.setSP(AppContext.getContext(), "userNickname", "");
        SPUtil.setSP(AppContext.getContext(), "userToken", "");
        RtWhaleCloud.getInstance().disconnect2Ms();
        ChromeWebView.clearCookies();
    }

    @JavascriptInterface
    public boolean H5MsgToMs(String msg) {
        LogUtil.d("H5MsgToMs" + msg);
        RtWhaleCloud.getInstance().sendForwardMsg2Ms(msg);
        return true;
    }

    @JavascriptInterface
    public boolean OutGameRoom(String params) {
        LogUtil.d("OutGameRoom:" + params);
        return true;
    }

    @JavascriptInterface
    public boolean shareUrl(String url, String title, String description, String imgUrl, boolean isFriend, boolean isQQ) {
        LogUtils.d("url===" + url + ",title===" + title + ",description===" + description + ",isQQ===" + isQQ + ",isFriend===" + isFriend + ",imgUrl===" + imgUrl);
        // QQ sharing is posted to the main thread, while WeChat sharing runs on a new thread whose
        // IOException is only printed. Either way, true returns before sharing finishes.
        if (isQQ) {
            //分享到qq
            MainHandler.getInstance().post(() -> {
                QQUtil.shareUrl(url, title, description, imgUrl, isFriend);
            });
        } else {
            new Thread(() -> {
                try {
                    WeChatUtil.shareUrl(url, title, description, imgUrl, isFriend);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
        return true;
    }

    @JavascriptInterface
    public void SeeAd() {
        if(mainActivity != null){
            int adConfig = (int) SPUtil.getSP(mainActivity, "adConfig", 0);
            boolean showSplash = mainActivity.getIntent().getBooleanExtra("showSplash", true);
            CMd.Syo("广告跟踪==="+adConfig +"   "+ showSplash);
            LogUtils.e("seeAd==========用户点击观看广告==============");
            // A zero ad setting, or a launch intent whose showSplash extra is false, shows a
            // notice instead of an ad. showSplash counts as true when the extra is missing.
            if (adConfig == 0 || !showSplash) {
                MainHandler.getInstance().post(() -> ToastUtil.Toast(mainActivity, "后台服务已关闭,请稍后再试"));
                return;
            }
            // Only the two CSJ ad types open the reward video screen; any other non-zero setting
            // does nothing.
            if(adConfig == RtConstants.AD_TYPE_4_CSJ_REWARD || adConfig == RtConstants.AD_TYPE_6_CSJ_ALL){
                MainHandler.getInstance().post(() -> {
                    Activity currentActivity = RtActivityManager.get().getCurrentActivity();
                    // If the reward screen is already the current activity, no second copy is
                    // started; the open transition animation is turned off.
                    if (!(currentActivity instanceof RewardVideoAdActivity)) {
                        currentActivity.startActivity(new Intent(currentActivity, RewardVideoAdActivity.class));
                        currentActivity.overridePendingTransition(0, 0);
                    }
                });
            }
        }
    }

    /**
     * Called from native code when a reward ad finishes. It asks the server to grant the reward
     * and notifies the page through AdViewCompleted only if the response's status field is 200.
     * Any other status, an empty body, bad JSON or a failed request is only logged.
     */
    public static void adViewCompleted() {
        CMd.Syo("激励广告跟踪===adViewCompleted");
        LogUtils.e("adViewCompleted==========广告观看结束==============");
        // With no web view stored, no reward request is made at all.
        if (cwvMain != null) {
            CMd.Syo("激励广告跟踪===adViewCompleted==1");
            OpenApiRequest.requestAdDone(new HttpResultListener() {
                @Override
                public void onResponse(String msgResponse, int code, String msg) {
                    CMd.Syo("激励广告跟踪===奖励接口===onResponse==code=" + code + " ;msg=" + msg + " ;body=" + msgResponse);
                    if (!BaseUtil.isEmptyStr(msgResponse)) {
                        try {
                            JSONObject jsonObject = new JSONObject(msgResponse);
                            if (jsonObject.optInt("status") == 200) {
                                CMd.Syo("激励广告跟踪===adViewCompleted==执行这里");
                                // The response callback can arrive off the main thread, so the
                                // page call is posted.
                                MainHandler.getInstance().post(() -> {
                                    cwvMain.loadUrlOrHtml("javascript:window.interactObj.AdViewCompleted.connect()");
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    CMd.Syo("激励广告跟踪===奖励接口===onFailure==err=" + e.getMessage());
                }
            });
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, because doing it later would also double the backslashes
        // added for quotes and newlines. For example, a'b followed by a newline becomes a\'b\n.
        // U+2028 and U+2029 are escaped because they act as line terminators in JavaScript source.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * Passes a native message to the page's SendH5Msg handler, escaped so it stays one
     * single-quoted argument.
     */
    public static void msgToH5(String msg) {
        LogUtil.e("msgToH5:" + msg);
        if (cwvMain != null) {
            MainHandler.getInstance().post(() -> {
                cwvMain.loadUrlOrHtml(String.format("javascript:window.interactObj.SendH5Msg.connect('%s')", escapeJs(msg)));
            });
        }
    }

    /**
     * Reads the connection id from RtConstants.conversationInfoBean, so that bean must already be
     * set. The page receives the connection id and server device id as a JSON string through
     * ConPasswdVerify.
     */
    public static void connectPswVerify() {
        HashMap hashMap = new HashMap();
        hashMap.put("apply_connection_id", String.valueOf(RtConstants.conversationInfoBean.getApply_connection_id()));
        hashMap.put("device_id", RtConstants.serverDeviceId);
        String json = JsonUtil.toJson(hashMap);
        LogUtil.d("connectPswVerify:" + json);
        if (cwvMain != null) {
            MainHandler.getInstance().post(() -> {
                cwvMain.loadUrlOrHtml(String.format("javascript:window.interactObj.ConPasswdVerify.connect('%s')", json));
            });
        }
    }

    /**
     * Returns true whether or not a web view was there to notify.
     */
    public static boolean ClosedRoom(String info) {
        LogUtil.e("ClosedRoom:" + info);
        if (cwvMain != null) {
            MainHandler.getInstance().post(() -> {
                cwvMain.loadUrlOrHtml(String.format("javascript:window.interactObj.ClosedDeviceGameRoom.connect('%s')", escapeJs(info)));
            });
        }
        return true;
    }

    public static void gameOut(String con_type, String sc_id) {
        // Packs the connection type and sc_id into JSON, for example
        // {"con_type":"1","sc_id":"42"}, with key order left to HashMap, and passes it to GameOut.
        HashMap map = new HashMap();
        map.put("con_type", con_type);
        map.put("sc_id", sc_id);
        String msg = JsonUtil.toJson(map);
        LogUtil.d("gameOut:" + msg);
        if (cwvMain != null) {
            MainHandler.getInstance().post(() -> {
                cwvMain.loadUrlOrHtml(String.format("javascript:window.interactObj.GameOut.connect('%s')", escapeJs(msg)));
            });
        }
    }

    public static void msg_tips() {
        // Sends a fixed msg_tips payload to the page through SendH5Msg.
        HashMap map = new HashMap();
        map.put("key", "msg_tips");
        map.put("info", "测试");

        String msg = JsonUtil.toJson(map);
        LogUtil.d("msg_tips:" + msg);
        if (cwvMain != null) {
            MainHandler.getInstance().post(() -> {
                cwvMain.loadUrlOrHtml(String.format("javascript:window.interactObj.SendH5Msg.connect('%s')", msg));
            });
        }
    }

    @JavascriptInterface
    public boolean PlayGame(String configJson) {
        LogUtil.d("H5callNative playGame:" + configJson);
        if (mainActivity != null) {
            MainHandler.getInstance().post(() -> {
                mainActivity.playGame(configJson);
            });
        }
        return false;
    }

    @JavascriptInterface
    public boolean TakeGame(String params) {
        LogUtil.d("H5callNative TakeGame:" + params);
        if (mainActivity != null) {
            MainHandler.getInstance().post(() -> {
                mainActivity.takePlayCloudGame(params);
            });
        }
        return false;
    }

    @JavascriptInterface
    public boolean ReconGame(String params) {
        LogUtil.d("H5callNative ReconGame:" + params);
        if (mainActivity != null) {
            MainHandler.getInstance().post(() -> {
                mainActivity.reconCloudGame(params);
            });
        }
        return false;
    }

    @JavascriptInterface
    public boolean joinQQGroup(String params) {
        LogUtil.d("H5callNative joinQQGroup:" + params);
        if (mainActivity != null) {
            MainHandler.getInstance().post(() -> {
                mainActivity.joinQQGroup(params);
            });
        }
        return false;
    }

    @JavascriptInterface
    public boolean RestartGame() {
        LogUtil.d("RestartGame():");
        // Restarts through WhaleCloud, not RtWhaleCloud, with an empty first argument.
        WhaleCloud.getInstance().sendRestartGame("", true);
        return false;
    }

    @JavascriptInterface
    public String GetAccounts() {
        LogUtil.d("GetAccounts():");
        // Returns AccountManager's account text synchronously on the bridge thread.
        return AccountManager.getInstance().GetAccounts();
    }

    @JavascriptInterface
    public void SetAccounts(String jsonArray) {
        LogUtil.d("SetAccounts():" + jsonArray);
        // Unlike LoginAccount below, storing the accounts is posted to the main thread.
        MainHandler.getInstance().post(() -> {
            AccountManager.getInstance().SetAccounts(jsonArray);
        });
    }

    @JavascriptInterface
    public void LoginAccount(String accountName) {
        LogUtil.d("SetAccounts():" + accountName);
        AccountManager.getInstance().LoginAccount(accountName);
    }

    @JavascriptInterface
    public void JumpMini(String path) {
        CMd.Syo("微信小程序回调===JumpMini=" + path);
        // Uses the static main activity, which is whatever the last two-argument construction
        // stored.
        WeChatMiniManager.openWeChatMini(mainActivity, path);
    }
}
