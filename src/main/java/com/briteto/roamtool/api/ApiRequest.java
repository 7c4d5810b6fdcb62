/*
 * Sends the app's requests to its backend through the shared OkhttpRequest client. Each method
 * builds an OkhttpParam, usually with RtConstants.userToken, and posts it. The callback either
 * parses the JSON reply into beans held in static fields of RtConstants, CMds, JyConfig or
 * CacheManager, or hands the result to a listener. Some replies lead straight into
 * cloud-connection steps: getMsLimit calls connect2MS, and applyConversation and getTurns send
 * forward messages through RtWhaleCloud after storing what they received. Two flags are shared
 * across calls: isClearDevice, which the status hook from registerResponseResult reads, and
 * isFinishConversationInfoCollect, which getTurns resets and conversationCollect sets.
 */
package com.briteto.roamtool.api;

import android.app.Activity;
import android.os.Build;

import com.tencent.bugly.crashreport.CrashReport;
import com.miretix.manager.EventBusManager;
import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpCallbackStatus;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.okhttplib.OkhttpRequest;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.CustomBuglyException;
import com.miretix.util.FormatUtil;
import com.miretix.util.JsonUtil;
import com.miretix.util.LogUtil;
import com.miretix.util.PhoneUtil;
import com.miretix.util.ScreenUtil;
import com.miretix.util.TimeUtil;
import com.briteto.jyengine.JyConfig;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.CacheManager;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.bean.AppUpdateInfoBean;
import com.briteto.roamtool.bean.ConversationInfoBean;
import com.briteto.roamtool.bean.CustomCloudLayoutBean;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.bean.InitApiBean;
import com.briteto.roamtool.bean.InitLoadBean;
import com.briteto.roamtool.bean.MsLimitBean;
import com.briteto.roamtool.bean.NewCustomCloudLayoutBean;
import com.briteto.roamtool.bean.QosDetailBean;
import com.briteto.roamtool.bean.ResponseResultBean;
import com.briteto.roamtool.bean.info.TurnsInfo;
import com.briteto.roamtool.callback.HandleOfficialListCallback;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.utils.CMds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * 网络请求类
 */
public class ApiRequest {
    /**
     * Created lazily by getInstance and reused for the process, so the two flag fields below act
     * as process-wide state.
     */
    private static ApiRequest instance;
    /**
     * Reset to false by getTurns and set to true only when a conversation info upload succeeds;
     * while false, each conversationCollect call also sends the one-time conversation info.
     */
    private boolean isFinishConversationInfoCollect;//是否收集完会话的参数

    private ApiRequest() {
    }

    /**
     * Double-checked locking: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static ApiRequest getInstance() {
        if (null == instance) {
            synchronized (ApiRequest.class) {
                if (null == instance) {
                    instance = new ApiRequest();
                }
            }
        }
        return instance;
    }

    /**
     * Success-only callback shared by most methods here; request errors are logged inside this
     * class and the listener is not called, except in clearDevice, which passes "" on error.
     */
    public interface ApiListener<T> {
        void onSuccess(T data);
    }

    /**
     * 注册所有接口结果的回调逻辑
     */
    public void registerResponseResult() {
        try {
            // Installs one status hook on the shared client with ResponseResultBean as the
            // envelope class and "data" as its second argument; returning true accepts a reply and
            // false rejects it.
            OkhttpRequest.ok().setJsonParseStateResult(ResponseResultBean.class,
                    "data", new OkhttpCallback.OkhttpStatusResponse() {
                        @Override
                        public boolean onResponse(String tag, String body, Object iBean) {
                            ResponseResultBean bean = (ResponseResultBean) iBean;
                            int status = bean.getStatus();
                            // Any non-200 status is logged with its body and its msg is shown as a
                            // toast, even when the next check still accepts the reply.
                            if (status != 200) {
                                LogUtil.d("registerResponseResult = " + bean.getMsg());
                                LogUtil.d("registerResponseResult result:" + body);
                                EventBusManager.toastMessage(bean.getMsg());
                            }
                            // After clearDevice sets the flag, the first reply checked here is
                            // accepted whatever its status, and the flag is cleared so only that
                            // one reply is exempt; e.g. status 500 still shows the toast but
                            // returns true.
                            if (isClearDevice) {
                                isClearDevice = false;
                                return true;
                            }
                            // Otherwise only status 200 is accepted; e.g. 401 returns false.
                            return status == 200;
                        }

                        @Override
                        public void onError(String tag, String body) {

                        }
                    });
        } catch (Exception e) {
            // A failure while registering is only printed, not rethrown, so callers are not told
            // about it.
            e.printStackTrace();
        }
    }

    /**
     * 初始化程序信息
     */
    public void initApi() {
        // Sent as a GET with no user token; on error RtConstants.initApiBean keeps its previous
        // value.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.initApi);
        OkhttpRequest.ok().get(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("initApi onSuccess body:" + body);
                RtConstants.initApiBean = JsonUtil.parseJson(body, InitApiBean.class);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("initApi onError:" + e.getMessage());
            }

        });
    }

    /**
     * 获取MsLimit信息
     */
    public void getMsLimit() {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.getMsLimit);
        // Reads RtConstants.userToken at call time, so the token has to be set before this runs.
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("getMsLimit onSuccess:" + body);
                RtConstants.msLimitBean = JsonUtil.parseJson(body, MsLimitBean.class);
                // msLimitBean is stored before connect2MS is called; on error neither step
                // happens.
                RtWhaleCloud.getInstance().connect2MS();
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("getMsLimit onError:" + e.getMessage());
            }
        });
    }

    /**
     * 上传日志到服务器
     */
    public synchronized void report(String type, String content) {
        // Same as the three-argument report, with no listener.
        report(type, content, null);
    }

    /**
     * synchronized only serializes building and enqueueing the request; the reply arrives later in
     * the callback, outside the lock.
     */
    public synchronized void report(String type, String content, final ApiListener<String> apiListener) {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.report);
        // The type gets the build's version code in brackets; e.g. type "crash" with version code
        // 57 is sent as "crash[57]".
        okhttpParam.addParams("type", String.format(Locale.getDefault(),
                "%s[%s]", type, String.valueOf(BuildConfig.VERSION_CODE)));
        okhttpParam.addParams("content", content);
        okhttpParam.addParams("sc_id", RtWhaleCloud.getInstance().getConversationId());
        // room_id is sent empty for a remote connection and as RtConstants.roomDeviceId otherwise.
        okhttpParam.addParams("room_id", RtWhaleCloud.getInstance().isRemoteConnect() ? "" : RtConstants.roomDeviceId);
        okhttpParam.addParams("user_token", RtConstants.userToken);

        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                // The listener may be null; it receives the request tag, not the response body.
                if (apiListener != null) {
                    apiListener.onSuccess(tag);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("report onError:" + e.getMessage());
            }

        });
    }

    /**
     * 申请远程连接
     */
    public void applyConversation() {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.applyConversation);
        // Asks to connect to RtConstants.serverDeviceId, which must be set before this call.
        okhttpParam.addParams("to_device_id", RtConstants.serverDeviceId);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                RtConstants.conversationInfoBean = JsonUtil.parseJson(body, ConversationInfoBean.class);
                // Each successful apply replaces RtConstants.cloudConfig with a fresh CloudConfig
                // filled from the reply's decode strategy.
                RtConstants.cloudConfig = new RtConstants.CloudConfig();
                RtConstants.cloudConfig.decode_format = RtConstants.conversationInfoBean.getDecode_strategy().getDecode_format();
                RtConstants.cloudConfig.decode_type  = RtConstants.conversationInfoBean.getDecode_strategy().getDecode_type();
                // The SDK and bs decode types on JyConfig both take the same decode_type from the
                // reply.
                JyConfig.getInstance().sdk_decode_type = RtConstants.conversationInfoBean.getDecode_strategy().getDecode_type();
                JyConfig.getInstance().bs_decode_type = RtConstants.conversationInfoBean.getDecode_strategy().getDecode_type();
                LogUtil.d("flash sdk_decode_type:" + JyConfig.getInstance().sdk_decode_type);
                LogUtil.d("flash bs_decode_type:" + JyConfig.getInstance().bs_decode_type);
                // sc_id stores the server's apply_connection_id as a string; e.g. 1024 becomes
                // "1024".
                RtConstants.sc_id = String.valueOf(RtConstants.conversationInfoBean.getApply_connection_id());
                RtConstants.gameMode = RtConstants.GAME_MODE_DEVICE;
                // The forward message is sent last, after the conversation bean, decode settings,
                // sc_id and gameMode are all in place.
                RtWhaleCloud.getInstance().sendForwardApplyConversationMsg2Ms();
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("applyConversation onError:" + e.getMessage());
            }

        });
    }

    /**
     * 获取turns配置
     */
    public void getTurns(final String conversationType, final String conversationId) {
        // Cleared before the request so the next conversationCollect uploads conversation info
        // again for this conversation.
        isFinishConversationInfoCollect = false;
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.getTurns);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("getTurns onSuccess:" + body);
                RtConstants.turnsInfo = JsonUtil.parseJson(body, TurnsInfo.class);
                // turnsInfo is stored first, then the captured conversationType and conversationId
                // are passed on with the forward message.
                RtWhaleCloud.getInstance().sendForwardTurnsMsg2Ms(conversationType, conversationId);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("getTurns onError:" + e.getMessage());
            }
        });
    }


    /**
     * 自定义布局相关 begin======================
     */
    /**
     * 添加游戏布局到服务器
     */
    public void addGamePadLayout(final String name, String content, final ApiListener<Integer> apiListener) {
        // apiListener must be non-null; it is called without a check on success.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.addGamePadLayout);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        okhttpParam.addParams("name", name);
        okhttpParam.addParams("content", content);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("addGamePadLayout onSuccess:" + tag);
                // Reads "id" from the parsed body as a String and converts it to int; e.g. "42"
                // gives 42.
                String id = (String) JsonUtil.parseJson(body).get("id");
                apiListener.onSuccess(Integer.parseInt(id));
                // After the listener gets the new id, the list is refetched with no listener, so
                // the refreshed layouts go only to CacheManager.
                getGamePadLayoutList(null);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("addGamePadLayout onError:" + e.getMessage());
            }
        });
    }

    /**
     * 删除服务器中的游戏布局
     */
    public void delGamePadLayout(int id, final ApiListener<String> apiListener) {
        // Errors are ignored without logging, and unlike add and update, no list refresh follows a
        // delete.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.delGamePadLayout);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        okhttpParam.addParams("id", id);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("delGamePadLayout:" + tag);
                // The listener, which must be non-null, gets the raw response body.
                apiListener.onSuccess(body);
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 更新服务器中的游戏布局
     */
    public void updateGamePadLayout(CustomLayoutBean.Program program, final ApiListener<String> apiListener) {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.updateGamePadLayout);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        // Sends the program's id and name along with its whole serialized content from toJson.
        okhttpParam.addParams("id", program.getId());
        okhttpParam.addParams("name", program.getProgramName());
        okhttpParam.addParams("content", program.toJson());
        CMd.Syo("数据比较===接口参数===updateGamePadLayout=="+program.getId()+"  "+program.getProgramName()+"   "+program.toString());
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("updateGamePadLayout:" + tag);
                CMd.Syo("数据比较===updateGamePadLayout==成功=="+tag);
                apiListener.onSuccess(body);
                // Refreshes the cached layout list after the listener has been told of success.
                getGamePadLayoutList(null);
            }

            @Override
            public void onError(Call call, Exception e) {
                CMd.Syo("数据比较===updateGamePadLayout==失败=="+e.getMessage());
            }
        });
    }

    /**
     * 从服务器拉取自定义布局列表
     */
    public void getGamePadLayoutList(final ApiListener<String> apiListener) {
        // apiListener may be null, as in the refresh calls from add and update.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.getGamePadLayoutList);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        CMd.Syo("请求接口：getGamePadLayoutList");
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                CustomCloudLayoutBean bean = JsonUtil.parseJson(body, CustomCloudLayoutBean.class);
                // A reply that does not parse, or one with an empty list, returns early: the cache
                // is left as it was and the listener is not called.
                if (bean == null) {
                    return;
                }
                List<CustomCloudLayoutBean.ListBean> data = bean.getList();
                if (BaseUtil.isEmpty(data)) {
                    return;
                }
                CustomLayoutBean gamePadBean = new CustomLayoutBean();
                CustomLayoutBean custom = new CustomLayoutBean();
                CustomLayoutBean system = new CustomLayoutBean();
                for (CustomCloudLayoutBean.ListBean listBean : data) {
                    CustomLayoutBean.Program contentProgram = JsonUtil.parseJson(listBean.getContent(), CustomLayoutBean.Program.class);
                    CustomLayoutBean.Program program = new CustomLayoutBean.Program();
                    program.setId(listBean.getId());
                    // The list entry's name is used when CMd.isNull reports it set; otherwise the
                    // name stored inside the content JSON is used.
                    if (!CMd.isNull(listBean.getName())) {
                        program.setProgramName(listBean.getName());
                    } else {
                        program.setProgramName(contentProgram.getProgramName());
                    }
                    program.setViewDataList(contentProgram.getViewDataList());
                    program.setGameName(contentProgram.getGameName());
                    boolean isGamePad = contentProgram.isGamePad();
                    program.setGamePad(isGamePad);
                    // An entry counts as system only when isSystem is 1; any other value counts as
                    // user-made.
                    program.setIsSystem(listBean.getIsSystem() == 1);
                    // System status is checked before gamepad status, so a system gamepad layout
                    // goes to the system group.
                    if (listBean.getIsSystem() == 1) {
                        system.getProgramList().add(program);
                    } else if (isGamePad) {
                        gamePadBean.getProgramList().add(program);
                    } else {
                        custom.getProgramList().add(program);
                    }

                    LogUtil.d("program :" + program.toJson());
                }
                // Merged order is custom, then gamepad, then system; e.g. server entries [system
                // A, custom B, gamepad C] become [B, C, A].
                CustomLayoutBean cloudCustomBean = new CustomLayoutBean();
                cloudCustomBean.getProgramList().addAll(custom.getProgramList());
                cloudCustomBean.getProgramList().addAll(gamePadBean.getProgramList());
                cloudCustomBean.getProgramList().addAll(system.getProgramList());
                // The whole regrouped list is passed to CacheManager in one call.
                CacheManager.putAllLayouts(cloudCustomBean);
                if (apiListener != null) {
                    apiListener.onSuccess(body);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("getGamePadLayoutList onError= " + e);
            }

        });
    }

    /**
     * 新自定义布局 begin===========================
     */

    /**
     * 平台布局列表，默认加载第一页
     */
    public void handleOfficialList() {
        // Loads page 1 with no name filter and no callback.
        handleOfficialList(1, "", null);
    }

    /**
     * 平台预制自定义布局列表
     */
    public void handleOfficialList(int page, String name, HandleOfficialListCallback handleOfficialListCallback) {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.handleOfficialList);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        okhttpParam.addParams("page", page);
        // The name filter is added only when CMd.isNull(name) is false.
        if (!CMd.isNull(name)) {
            okhttpParam.addParams("name", name);
        }
        CMd.Syo("新自定义方案 请求接口：handleOfficiaList");
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                CMd.Syo("新自定义方案 接口：handleOfficiaList onSuccess=" + body);
                NewCustomCloudLayoutBean bean = JsonUtil.parseJson(body, NewCustomCloudLayoutBean.class);
                CMd.Syo("新自定义方案 接口：handleOfficiaList 数据json解析=" + String.valueOf(bean));
                if (bean != null) {
                    List<NewCustomCloudLayoutBean.Lists.ListBean> data = bean.getList().getData();
                    if (!BaseUtil.isEmpty(data)) {
                        // Page 1 empties or creates CMds.systemLayoutList, while later pages
                        // append; e.g. page 1 with 10 entries then page 2 with 10 leaves 20.
                        if (page == 1) {
                            if (CMds.systemLayoutList != null) {
                                CMds.systemLayoutList.clear();
                            } else {
                                CMds.systemLayoutList = new ArrayList<>();
                            }
                        }
                        for (NewCustomCloudLayoutBean.Lists.ListBean listBean : data) {
                            CMd.Syo("新自定义方案===listBean===" + listBean.getContent());
                            CustomLayoutBean.Program contentProgram = JsonUtil.parseJson(listBean.getContent(), CustomLayoutBean.Program.class);
                            CustomLayoutBean.Program program = new CustomLayoutBean.Program();
                            program.setId(listBean.getId());
                            if (!CMd.isNull(listBean.getName())) {
                                program.setProgramName(listBean.getName());
                            } else {
                                program.setProgramName(contentProgram.getProgramName());
                            }
                            program.setViewDataList(contentProgram.getViewDataList());
                            program.setGameName(contentProgram.getGameName());
                            boolean isGamePad = contentProgram.isGamePad();
                            program.setGamePad(isGamePad);
                            // Every entry from this list is marked as system, whatever the server
                            // sends.
                            program.setIsSystem(true);
                            CMds.systemLayoutList.add(program);
                            CMd.Syo("自定义布局的原始数据===program===" + program.toString());
                            LogUtil.d("program :" + program.toJson());
                        }
                        if (handleOfficialListCallback != null) {
                            handleOfficialListCallback.onSuccess();
                        }
                        // Returning here skips the empty-reply handling below, so the callback
                        // runs once.
                        return;
                    }
                }
                // An empty or unparsable reply for page 1 still clears the list, so no earlier
                // results remain; for later pages the list is kept as is.
                if (page == 1) {
                    if (CMds.systemLayoutList != null) {
                        CMds.systemLayoutList.clear();
                    } else {
                        CMds.systemLayoutList = new ArrayList<>();
                    }
                }
                // The callback reports success even when no entries came back.
                if (handleOfficialListCallback != null) {
                    handleOfficialListCallback.onSuccess();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                CMd.Syo("新自定义方案 接口：handleOfficiaList onError=" + e.getMessage());
                LogUtil.e("getGamePadLayoutList onError= " + e);
                // The callback receives the exception's message on request failure.
                if (handleOfficialListCallback != null) {
                    handleOfficialListCallback.onError(e.getMessage());
                }
            }

        });
    }

    /**
     * 我的自定义布局列表
     */
    public void handleMyList(final ApiListener<String> apiListener) {
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.handleMyList);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        CMd.Syo("新自定义方案 请求接口：handleOfficiaList");
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                CMd.Syo("新自定义方案 接口：handleMyList onSuccess=" + body);
                NewCustomCloudLayoutBean bean = JsonUtil.parseJson(body, NewCustomCloudLayoutBean.class);
                CMd.Syo("新自定义方案 接口：handleMyList 数据json解析=" + String.valueOf(bean));
                if (bean != null) {
                    List<NewCustomCloudLayoutBean.Lists.ListBean> data = bean.getList().getData();
                    if (!BaseUtil.isEmpty(data)) {
                        CustomLayoutBean gamePadBean = new CustomLayoutBean();
                        CustomLayoutBean custom = new CustomLayoutBean();
                        CustomLayoutBean system = new CustomLayoutBean();
                        // Each non-empty reply starts CMds.myLayoutList afresh instead of
                        // appending.
                        if (CMds.myLayoutList == null) {
                            CMds.myLayoutList = new ArrayList<>();
                        } else {
                            CMds.myLayoutList.clear();
                        }
                        for (NewCustomCloudLayoutBean.Lists.ListBean listBean : data) {
                            CMd.Syo("新自定义方案===handleMyList=listBean===" + listBean.getContent());
                            String result = listBean.toString();
                            // 分段输出，每段最多2000个字符
                            for (int i = 0; i < listBean.toString().length(); i += 2000) {
                                String logMessage = result.substring(i, Math.min(i + 2000, listBean.toString().length()));
                                CMd.Syo("自定义布局的原始数据===listBean===" + i + "=" + logMessage);
                            }

                            CustomLayoutBean.Program contentProgram = JsonUtil.parseJson(listBean.getContent(), CustomLayoutBean.Program.class);
                            CustomLayoutBean.Program program = new CustomLayoutBean.Program();
                            program.setId(listBean.getId());
                            if (!CMd.isNull(listBean.getName())) {
                                program.setProgramName(listBean.getName());
                            } else {
                                program.setProgramName(contentProgram.getProgramName());
                            }
                            program.setViewDataList(contentProgram.getViewDataList());
                            program.setGameName(contentProgram.getGameName());
                            boolean isGamePad = contentProgram.isGamePad();
                            program.setGamePad(isGamePad);
                            // This list uses the is_system field; a value of 1 marks the layout as
                            // system.
                            program.setIsSystem(listBean.getIs_system() == 1);
                            if (listBean.getIs_system() == 1) {
                                system.getProgramList().add(program);
                            } else if (isGamePad) {
                                gamePadBean.getProgramList().add(program);
                            } else {
                                custom.getProgramList().add(program);
                            }
                            CMd.Syo("自定义布局的原始数据===program===" + program.toString());
                            LogUtil.d("program :" + program.toJson());
                            // myLayoutList keeps the server's order, while cloudCustomBean below
                            // is regrouped.
                            CMds.myLayoutList.add(program);
                        }
                        CMd.Syo("新布局  执行 CMds.cloudCustomBean add===");
                        // CMds.cloudCustomBean is rebuilt from this response, so a second call does not
                        // append the same layouts again.
                        CMds.cloudCustomBean = new CustomLayoutBean();
                        CMds.cloudCustomBean.getProgramList().addAll(custom.getProgramList());
                        CMds.cloudCustomBean.getProgramList().addAll(gamePadBean.getProgramList());
                        CMds.cloudCustomBean.getProgramList().addAll(system.getProgramList());
                        // The regrouped custom, gamepad and system list replaces what
                        // CMds.cloudCustomBean held and is handed to CacheManager.
                        CacheManager.putAllLayouts(CMds.cloudCustomBean);
                        if (apiListener != null) {
                            apiListener.onSuccess(body);
                        }
                        return;
                    }
                }
                // On an empty or unparsable reply, nothing is cleared, the previous
                // cloudCustomBean is cached again if it has programs, and the listener is not
                // called.
                if (CMds.cloudCustomBean.getProgramList() != null && CMds.cloudCustomBean.getProgramList().size() > 0) {
                    CacheManager.putAllLayouts(CMds.cloudCustomBean);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                CMd.Syo("新自定义方案 接口：handleMyList onError=" + e.getMessage());
                LogUtil.e("getGamePadLayoutList onError= " + e);
            }

        });
    }

    /**
     * 使用自定义接口
     */
    public void handleUse(String gameKey, String handle_custom_id) {
        // Tells the server which custom layout to use for a game; the reply is only logged and no
        // result is returned to the caller.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.handleUse);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        okhttpParam.addParams("game_key", gameKey);
        okhttpParam.addParams("handle_custom_id", handle_custom_id);
        CMd.Syo("新自定义方案 请求接口：handleUse 参数：game_key=" + gameKey + ";handle_custom_id=" + handle_custom_id);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                CMd.Syo("新自定义方案 接口：handleUse onSuccess=" + body);
            }

            @Override
            public void onError(Call call, Exception e) {
                CMd.Syo("新自定义方案 接口：handleUse onError=" + e.getMessage());
                LogUtil.e("getGamePadLayoutList onError= " + e);
            }

        });
    }

    /**
     * 获取应用的更新信息
     */
    public void getAppUpdateInfo(final ApiListener<AppUpdateInfoBean> apiListener) {
        // Uses a full address literal instead of an ApiInterface constant.
        OkhttpParam okhttpParam = new OkhttpParam("https://api.service.example/api/version/retval");
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {

            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("getAppUpdateInfo:" + body);
                AppUpdateInfoBean bean = JsonUtil.parseJson(body, AppUpdateInfoBean.class);
                // The listener, which must be non-null, is called only when the body parses to a
                // bean; otherwise nothing is reported.
                if (bean != null) {
                    apiListener.onSuccess(bean);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("getAppUpdateInfo onError:" + e.getMessage());
            }
        });
    }

    /**
     * 是否有清空了设备标识
     */
    private boolean isClearDevice;

    /**
     * 清空设备硬件的标识
     */
    public void clearDevice(final ApiListener<String> apiListener) {
        // Set before posting so the status hook accepts this request's reply even when its status
        // is not 200.
        isClearDevice = true;
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.clearDevice);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                // Cleared in both callbacks as well as in the hook, so the flag does not outlive
                // this request.
                isClearDevice = false;
                apiListener.onSuccess(body);
            }

            @Override
            public void onError(Call call, Exception e) {
                isClearDevice = false;
                // On failure the listener still gets an empty string, so callers go on either way
                // and can tell failure only by the empty body.
                apiListener.onSuccess("");
            }
        });
    }

    /**
     * 初始化接口上传信息
     */
    public void initLoading(Activity activity) {
        // Sends no user token, only device facts read from Build, ScreenUtil and PhoneUtil.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.initLoading);
        okhttpParam.addParams("manufacturer", Build.MANUFACTURER);
        // Formats height first, then width; e.g. height 1080 and width 2400 give "1080x2400".
        okhttpParam.addParams("pixel", String.format(Locale.getDefault(),
                "%dx%d", ScreenUtil.getHeightPixel(activity), ScreenUtil.getWidthPixel(activity)));
        okhttpParam.addParams("system", "android");
        okhttpParam.addParams("system_code", Build.VERSION.RELEASE);
        okhttpParam.addParams("cpu", PhoneUtil.getCpuName());
        okhttpParam.addParams("cpu_num", PhoneUtil.getCpuCount());
        // Adding 0.5 before the int cast rounds a positive GB value to the nearest whole number;
        // e.g. 5.6 becomes 6 and 5.4 becomes 5.
        okhttpParam.addParams("memory", (int) (PhoneUtil.getTotalMemory(activity, FormatUtil.FileUnit.GB) + 0.5));
        // The refresh rate is truncated; e.g. 59.94 becomes 59.
        okhttpParam.addParams("fps", (int) ScreenUtil.getDisplayRefreshRate(activity));
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                LogUtil.d("initLoading onSuccess:" + tag);
                InitLoadBean bean = JsonUtil.parseJson(body, InitLoadBean.class);
                if (bean != null) {
                    InitLoadBean.RenderStrategyBean strategy = bean.getRender_strategy();
                    if (strategy != null) {
                        // The render type is copied to JyConfig and RtConstants; if the bean or
                        // its strategy is missing, both keep their old values.
                        JyConfig.getInstance().bs_render_type = strategy.getRender_type();
                        RtConstants.bs_render_type = JyConfig.getInstance().bs_render_type;
                        LogUtil.d("flash bs_render_type:" + JyConfig.getInstance().bs_render_type);
                    }
                }

            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("initLoading onError:" + e.getMessage());
            }
        });
    }

    /**
     * Qos数据收集
     */
    public synchronized void conversationCollect(QosDetailBean bean) {
        // synchronized so that concurrent samples do not both read isFinishConversationInfoCollect
        // at once while building requests; the replies still arrive later, outside the lock.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.conversationQualityCollect);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        // con_type is "device" for a remote connection and "room" otherwise.
        okhttpParam.addParams("con_type", RtWhaleCloud.getInstance().isRemoteConnect() ? "device" : "room");
        okhttpParam.addParams("sc_id", RtWhaleCloud.getInstance().getConversationId());
        // Each metric goes through Float.valueOf and an int cast, which truncates toward zero;
        // e.g. 12.8 becomes 12.
        okhttpParam.addParams("RTT", (int) Float.valueOf(bean.getNetworkDelay()).floatValue());
        okhttpParam.addParams("Packetlost", (int) Float.valueOf(bean.getPacketsLostRate()).floatValue());
        okhttpParam.addParams("jitterBufferMs", (int) Float.valueOf(bean.getJitterBufferMs()).floatValue());
        okhttpParam.addParams("ReceiveFPS", (int) Float.valueOf(bean.getFrameRateReceived()).floatValue());
        okhttpParam.addParams("DecodeFPS", (int) Float.valueOf(bean.getFrameRateOutput()).floatValue());
        okhttpParam.addParams("OutputFPS", (int) Float.valueOf(bean.getFrameRateOutput()).floatValue());
        okhttpParam.addParams("decodeMs", (int) Float.valueOf(bean.getDecodeMs()).floatValue());
        okhttpParam.addParams("OutputHeight", (int) Float.valueOf(bean.getFrameHeight()).floatValue());
        okhttpParam.addParams("NacksSent", (int) Float.valueOf(bean.getNacksSent()).floatValue());
        okhttpParam.addParams("Pli", (int) Float.valueOf(bean.getPliCount()).floatValue());
        // The QoS reply is ignored whether it succeeds or fails.
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
        // Once an info upload has succeeded, later calls send only the QoS sample.
        if (isFinishConversationInfoCollect) {//初次成功连接的数据上报一次即可
            return;
        }
        OkhttpParam serviceParam = new OkhttpParam(ApiInterface.conversationInfoCollect);
        serviceParam.addParams("user_token", RtConstants.userToken);
        serviceParam.addParams("con_type", RtWhaleCloud.getInstance().isRemoteConnect() ? "device" : "room");
        serviceParam.addParams("sc_id", RtWhaleCloud.getInstance().getConversationId());
        // connect_time is always sent as "0".
        serviceParam.addParams("connect_time", "0");
        // The local and remote values each join the address and candidate type with one space,
        // e.g. "addr host".
        serviceParam.addParams("local", String.format("%s %s", bean.getLocalAddress(), bean.getLocalCandidateType()));
        serviceParam.addParams("remote", String.format("%s %s", bean.getRemoteAddress(), bean.getRemoteCandidateType()));
        // Takes the first TURN entry from RtConstants.turnsInfo, which is stored when getTurns
        // succeeds.
        serviceParam.addParams("turn", RtConstants.turnsInfo.getTurns().get(0).getTurn_url());
        serviceParam.addParams("video_decoder", bean.getDecoder());
        serviceParam.addParams("system_version", Build.VERSION.RELEASE);
        OkhttpRequest.ok().post(serviceParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                // The flag is set only on success, so a failed info upload is sent again with the
                // next sample.
                isFinishConversationInfoCollect = true;
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 上传日志错误信息至服务器
     */
    public void reportErrorLog(String msgs) {
        // Uses ApiInterface.TYPE_REPORT_ERROR_LOG as the type and adds the current time to the
        // message.
        reportErrorLog(ApiInterface.TYPE_REPORT_ERROR_LOG, msgs + ";当前时间=" + TimeUtil.getNowDateTimeSSS());
    }

    public void reportErrorLog(String type, String msgs) {
        // Adds the current time to the message and passes it to the private deviceLogReport, which
        // sends it with sc_id 0.
        deviceLogReport(type, msgs + ";当前时间=" + TimeUtil.getNowDateTimeSSS());
    }

    /**
     * 设备端上报日志信息
     *
     * @param type     日志信息上报分类
     * @param content  上报信息
     * @param sc_id    sc_id
     * @param callback 上报结果回调
     */
    public void deviceLogReport(String type, String content, int sc_id, OkhttpCallbackStatus.Callback callback) {
        // callback must be non-null; any success reaches it as code 200 with the tag and body, and
        // failures pass the call and exception through unchanged.
        OkhttpParam okhttpParam = new OkhttpParam(ApiInterface.deviceLogReport);
        okhttpParam.addParams("type", type);
        okhttpParam.addParams("content", content);
        okhttpParam.addParams("sc_id", sc_id);
        okhttpParam.addParams("user_token", RtConstants.userToken);
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String tag, String body) {
                callback.onResp(200, tag, body);
            }

            @Override
            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }
        });
    }

    /**
     * 上传日志信息至服务器
     */
    private void deviceLogReport(String type, String msgs) {
        LogUtil.d("reportError :" + msgs);
        // Sends with sc_id 0; success is only logged, while failure builds a message with the
        // type, content and cause and posts it to the crash reporter as a caught exception.
        getInstance().deviceLogReport(type, msgs, 0, new OkhttpCallbackStatus.Callback() {
            @Override
            public void onResp(int code, String tag, String body) {
                LogUtil.d("deviceLogReport status:" + code + " msg=" + tag + " data=" + body);
            }

            @Override
            public void onError(Call call, Exception e) {
                String errorMsg = "日志上报失败：上报类型=" + type + ";上报内容=" + msgs + ";当前上报失败原因=" + e.toString();
                CrashReport.postCatchedException(new CustomBuglyException(errorMsg, type));
                CMd.Syo("deviceLogReport error=" + errorMsg);
            }
        });
    }
}
