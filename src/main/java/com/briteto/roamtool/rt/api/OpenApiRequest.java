/*
 * Sends the app's cloud-game and ad requests as form-encoded POSTs through the shared HttpUtil
 * instance and hands each response or exception back to the caller's listener. Every request
 * starts from one of two builders of common device fields: addPublicParam, which also sends the UI
 * language, or getPublicParam, which does not. Both read the persisted auth flag,
 * CloudGameConfig.sn, RtConstants.userToken and build information at call time, so changes to
 * these apply to the next request. Session calls such as playGame, takePlayGame, cost and stopGame
 * then append their own fields, and getCpuName caches a value parsed from /proc/cpuinfo in a
 * static field.
 */
package com.briteto.roamtool.rt.api;

import android.app.Application;
import android.os.Build;

import com.common.ad.utils.LogUtils;
import com.miretix.util.BaseUtil;
import com.miretix.util.CMd;
import com.miretix.util.SPUtil;
import com.briteto.common.util.CommonUtil;
import com.briteto.common.util.LogUtil;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.jyengine.eventbus.AppContext;
import com.briteto.roamtool.BuildConfig;
import com.briteto.roamtool.RtConstants;
import com.briteto.roamtool.rt.CloudGameConfig;
import com.briteto.roamtool.rt.GamePara;
import com.briteto.roamtool.rt.HttpUtils.HttpResultListener;
import com.briteto.roamtool.rt.HttpUtils.HttpUtil;
import com.briteto.roamtool.ui.App;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;

public class OpenApiRequest {
    /**
     * Cache for getCpuName; starts as the empty literal and keeps whatever the last /proc/cpuinfo
     * read left in it.
     */
    static String cpuName = "";

    /**
     * The caller supplies the URL here, unlike the fixed-endpoint calls below; the new map is only
     * scratch space for addPublicParam, and failures are logged before being forwarded.
     */
    public static void getToken(String url, final OnApiRequestListener mListener) {
        HashMap<String, String> map = new HashMap<>();
        LogUtil.d("as_getToken :" + url);
        FormBody.Builder formBody = addPublicParam(map);

        HttpUtil.ShareInstance().httpPost(url, formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                // Callbacks are forwarded only when a listener was given; passing null makes the
                // request fire-and-forget, as in every method below.
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Writes the nine common fields into the caller's map, overwriting any entries with the same
     * keys, then copies just those nine keys into a new form builder. Other entries a caller put
     * in the map beforehand are not sent by this method and must be appended to the returned
     * builder by the caller. When the persisted auth flag is false, sn and model are sent as empty
     * strings.
     */
    private static FormBody.Builder addPublicParam(Map<String, String> map) {
        // The flag is read through SPUtil with false as the default and cast to Boolean, so a
        // stored value of any other type would fail the cast.
        boolean auth = (Boolean) SPUtil.getSP(AppContext.getContext(), "auth", false);
        String sn = "";
        String model = "";
        if (auth) {
            // A configured CloudGameConfig.sn takes precedence; only when it is empty is a serial
            // generated, which needs the context to be an Application for the cast to succeed.
            sn = BaseUtil.isEmptyStr(CloudGameConfig.sn) ? CommonUtil.generateSN((Application) AppContext.getContext()) : CloudGameConfig.sn;
            model = Build.MODEL;
        }

        //添加通用参数
        map.put("version_code", "" + BuildConfig.VERSION_CODE);
        map.put("version_name", BuildConfig.VERSION_NAME);
        map.put("sn", sn);//每个设备的unique id
        map.put("model", model);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("os", "Android");
        map.put("pixel", "0x0");
        map.put("user_token", RtConstants.userToken);
        map.put("language", App.lang);

        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("version_code", map.get("version_code"));
        formBody.add("version_name", map.get("version_name"));
        formBody.add("sn", map.get("sn"));//每个设备的unique id
        formBody.add("model", map.get("model"));
        formBody.add("manufacturer", map.get("manufacturer"));
        formBody.add("os", map.get("os"));
        formBody.add("pixel", map.get("pixel"));
        // OkHttp's FormBody.Builder does not accept null values, so RtConstants.userToken and
        // App.lang must be non-null by the time these add calls run.
        formBody.add("user_token", map.get("user_token"));
        formBody.add("language", map.get("language"));
        return formBody;
    }

    /**
     * Built with getPublicParam, so unlike the session calls no language field is sent; the
     * response reaches the listener unchanged.
     */
    public static void requestAdConfig(final HttpResultListener mListener) {
        FormBody.Builder formBody = getPublicParam();
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/api/adConfig", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.d("requestAdConfig err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * 请求广告奖励
     *
     * @param mListener
     */
    public static void requestAdAward(final HttpResultListener mListener) {
        // Sends only the common fields; the body, status code and message are logged in full
        // before being forwarded.
        FormBody.Builder formBody = getPublicParam();
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/api/ads/award", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                LogUtils.i("requestAdAward onResponse:" + body + ",code===" + code + ",msg===" + message);
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("requestAdAward onFailure:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    public static void requestAdDone(final HttpResultListener mListener) {
        FormBody.Builder formBody = getPublicParam();
        // The only field beyond the common set is the fixed task_key value day_ads.
        formBody.add("task_key", "day_ads");
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/api/task/done", formBody.build(), new HttpResultListener() {

            @Override
            public void onResponse(String body, int code, String message) {
                LogUtils.i("requestAdDone onResponse:" + body + ",code===" + code + ",msg===" + message);
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e("requestAdAward onFailure:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Sends no fields beyond those from getPublicParam; the failure message is logged before
     * forwarding.
     */
    public static void requestUserInfo(final HttpResultListener mListener) {
        FormBody.Builder formBody = getPublicParam();
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/users/userInfo", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.d("requestUserInfo err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * 请求我的排队列表
     *
     * @param mListener
     */
    public static void requestMyQueue(final HttpResultListener mListener) {
        // Like requestUserInfo, carries only the common fields from getPublicParam.
        FormBody.Builder formBody = getPublicParam();
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/myqueue", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.d("requestUserInfo err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * game_key is appended after the common fields; a null gameKey is rejected by the form builder
     * when it is added.
     */
    public static void requestShareData(final String gameKey, final HttpResultListener mListener) {
        FormBody.Builder formBody = getPublicParam();
        formBody.add("game_key", gameKey);
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/api/shareData", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Builds the same common fields as addPublicParam except language, directly into a fresh
     * builder without a map, and logs only whether a user token is present.
     */
    private static FormBody.Builder getPublicParam() {
        boolean auth = (Boolean) SPUtil.getSP(AppContext.getContext(), "auth", false);
        String sn = "";
        String model = "";
        if (auth) {
            sn = BaseUtil.isEmptyStr(CloudGameConfig.sn) ? CommonUtil.generateSN((Application) AppContext.getContext()) : CloudGameConfig.sn;
            model = Build.MODEL;
        }
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("version_code", String.valueOf(BuildConfig.VERSION_CODE));
        formBody.add("version_name", BuildConfig.VERSION_NAME);
        formBody.add("sn", sn);//每个设备的unique id
        formBody.add("model", model);
        formBody.add("manufacturer", Build.MANUFACTURER);
        formBody.add("os", "Android");
        formBody.add("pixel", "0x0");
        formBody.add("user_token", RtConstants.userToken);
        CMd.Syo("激励广告跟踪===user_token set==" + (RtConstants.userToken != null && !RtConstants.userToken.isEmpty()));
        return formBody;
    }

    /**
     * The map entries written first are only scratch input to addPublicParam, which does not send
     * them; each session field that reaches the server is added explicitly afterwards. So room_id
     * comes from para.room_id, and room_user_id and archive_id, which the map lacks, are sent as
     * well. Numeric fields become text by string concatenation, e.g. a display_grade of 2 is sent
     * as "2".
     */
    public static void playGame(String url, GamePara para, int playQueueId, OnApiRequestListener mListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("game_key", para.game_key);//游戏的唯一值
        map.put("room_id", para.room_name);//房间标识
        map.put("save_time", para.save_time);//时间戳
        map.put("save_from", para.save_from);//房间存档名字
        map.put("display_grade", "" + para.display_grade);//档位
        map.put("model_name", para.model_name);//设备型号
        map.put("cpu", getCpuName());
        map.put("play_queue_id", String.valueOf(playQueueId));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("game_key", para.game_key);//游戏的唯一值
        formBody.add("room_id", "" + para.room_id);//房间标识room_id
        formBody.add("room_user_id", "" + para.room_user_id);//房间用的id room_user_id
        formBody.add("save_time", para.save_time);//时间戳
        formBody.add("save_from", para.save_from);//房间存档名字
        formBody.add("archive_id", "" + para.archive_id);//存档id
        formBody.add("display_grade", "" + para.display_grade);//档位
        formBody.add("model_name", para.model_name);//设备型号
        formBody.add("cpu", getCpuName());//cpu的简要信息
        formBody.add("play_queue_id", String.valueOf(playQueueId));
        HttpUtil.ShareInstance().httpPost(url, formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Sends the queue id and requested queue grade on top of the common fields; the empty map
     * exists only because addPublicParam writes into one.
     */
    public static void playQueue(int playQueueId, int queueGrade, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("play_queue_id", String.valueOf(playQueueId));
        formBody.add("queue_grade", String.valueOf(queueGrade));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/playQueue", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * bodyText is sent verbatim as the body form field alongside the queue id; a null bodyText is
     * rejected by the form builder.
     */
    public static void cancelQueue(String bodyText, int playQueueId, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("play_queue_id", String.valueOf(playQueueId));
        formBody.add("body", bodyText);
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/cancelQueue", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Ends a session by id; a failure is forwarded without being logged. stopGameEmulator posts to
     * the same endpoint but also sends game_type.
     */
    public static void stopGame(int sc_id, final OnApiRequestListener mListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sc_id", String.valueOf(sc_id));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", map.get("sc_id"));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/stopGame", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Shares the userGame/cost endpoint with costEmulator but sends no game_key and reports
     * through HttpResultListener instead of OnApiRequestListener.
     */
    public static void cost(int sc_id, int game_type, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sc_id", String.valueOf(sc_id));
        map.put("game_type", String.valueOf(game_type));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", map.get("sc_id"));
        formBody.add("game_type", map.get("game_type"));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/userGame/cost", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * The sc_id parameter is not read: the sc_id field comes from CloudGameConfig.as_sc_id, so
     * that value must be current before calling. Only display_grade is taken from the arguments.
     */
    public static void displayGrade(int sc_id, int display_grade, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();

        map.put("sc_id", String.valueOf(CloudGameConfig.as_sc_id));
        map.put("display_grade", String.valueOf(display_grade));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", map.get("sc_id"));
        formBody.add("display_grade", map.get("display_grade"));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/displayGrade", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * 读取cpu的简要信息
     *
     * @return cpu信息
     */
    public static String getCpuName() {
        // Scans /proc/cpuinfo line by line, splitting each line at the first colon followed by
        // whitespace and keeping the last piece in cpuName, until a line whose key contains
        // Hardware or hardware is processed. A line "Hardware\t: X" splits into ["Hardware\t",
        // "X"], so X is returned. If no such line exists, the loop stops at end of file and
        // cpuName holds the last piece of the final line. A read error returns "" but leaves any
        // partially read value in cpuName. A value in cpuName other than the initial empty literal
        // is returned without reopening the file.
        if (cpuName != "") {
            return cpuName;
        }
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader br = new BufferedReader(fr)) {
            String text;
            String[] array;
            do {
                if ((text = br.readLine()) == null) break;
                // A line with no colon-plus-whitespace yields a one-element array, so the whole
                // line becomes the candidate; the limit of 2 keeps any further colons inside the
                // value.
                array = text.split(":\\s+", 2);
                for (int i = 0; i < array.length; i++) {
                    cpuName = array[i];
                }
            } while (!array[0].contains("Hardware") && !array[0].contains("hardware"));
            LogUtil.w("cpuName = " + cpuName);
            return cpuName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sends explicit sc_id and display_grade with the device model and CPU string; reconPlayGame
     * builds exactly the same form for its own endpoint.
     */
    public static void takePlayGame(int sc_id, int display_grade, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", String.valueOf(sc_id));
        formBody.add("display_grade", String.valueOf(display_grade));
        formBody.add("model_name", Build.MODEL);
        formBody.add("cpu", getCpuName());
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/takePlayGame", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Same form as takePlayGame, posted to the reconPlayGame endpoint instead.
     */
    public static void reconPlayGame(int sc_id, int display_grade, final HttpResultListener mListener) {
        Map<String, String> map = new HashMap<String, String>();

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", String.valueOf(sc_id));
        formBody.add("display_grade", String.valueOf(display_grade));
        formBody.add("model_name", Build.MODEL);
        formBody.add("cpu", getCpuName());
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/reconPlayGame", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * 计时接口，上传挂机时长
     *
     * @param hangUpTimer
     * @param mListener
     */
    public static void scHangUp(String hangUpTimer, final HttpResultListener mListener) {
        // hangUpTimer is sent as given, and the session id again comes from
        // CloudGameConfig.as_sc_id rather than an argument. The com.miretix.util LogUtil is fully
        // qualified because the imported LogUtil is the com.briteto.common.util one.
        com.miretix.util.LogUtil.d("scHangUp url:" + "https://play.cloudgame.example/jyapi/scHangUp");
        Map<String, String> map = new HashMap<String, String>();

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", String.valueOf(CloudGameConfig.as_sc_id));
        formBody.add("hang_up_timer", hangUpTimer);
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/scHangUp", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtil.d("err:" + e.getMessage());
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * Posts to the same stopGame endpoint as stopGame but also sends game_type; failures are
     * forwarded without being logged.
     */
    public static void stopGameEmulator(int sc_id, int game_type, final OnApiRequestListener mListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sc_id", String.valueOf(sc_id));
        map.put("game_type", String.valueOf(game_type));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", map.get("sc_id"));
        formBody.add("game_type", map.get("game_type"));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/jyapi/stopGame", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }

    /**
     * String.valueOf turns a null game_key into the text "null", so the form builder never
     * receives null for it; the other fields match cost.
     */
    public static void costEmulator(int sc_id, int game_type, String game_key, final OnApiRequestListener mListener) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("sc_id", String.valueOf(sc_id));
        map.put("game_type", String.valueOf(game_type));
        map.put("game_key", String.valueOf(game_key));

        FormBody.Builder formBody = addPublicParam(map);
        formBody.add("sc_id", map.get("sc_id"));
        formBody.add("game_type", map.get("game_type"));
        formBody.add("game_key", map.get("game_key"));
        HttpUtil.ShareInstance().httpPost("https://play.cloudgame.example/userGame/cost", formBody.build(), new HttpResultListener() {
            @Override
            public void onResponse(String body, int code, String message) {
                if (mListener != null) {
                    mListener.onResponse(body, code, message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mListener != null) {
                    mListener.onFailure(e);
                }
            }
        });
    }
}
