/*
 * Holds a lazily created singleton whose getToken posts the shared RtConstants.userToken to the
 * token endpoint through the OkhttpRequest client and reports the outcome only to the log, leaving
 * the supplied listener uncalled; ApiListener is a one-method generic callback declared alongside
 * it.
 */
package com.briteto.roamtool.rt.api;

import com.miretix.okhttplib.OkhttpCallback;
import com.miretix.okhttplib.OkhttpParam;
import com.miretix.okhttplib.OkhttpRequest;
import com.miretix.util.LogUtil;
import com.briteto.jyengine.bs.OnApiRequestListener;
import com.briteto.roamtool.RtConstants;

import okhttp3.Call;

public class AsApiRequest {
    private boolean isFinishConversationInfoCollect;
    private boolean isClearDevice;

    private static AsApiRequest instance;

    private AsApiRequest(){
    }

    /**
     * Checks instance once without the lock and again inside it, so concurrent first calls create
     * only one AsApiRequest; later calls skip the synchronized block.
     */
    public static AsApiRequest getInstance() {
        if (instance == null) {
            synchronized (AsApiRequest.class) {
                if (instance == null) {
                    instance  = new AsApiRequest();
                }
            }
        }
        return instance;
    }

    //请求token，结果只打印日志
    public void getToken(final OnApiRequestListener mListener) {
        OkhttpParam okhttpParam = new OkhttpParam("https://play.cloudgame.example/jyapi/getToken");
        okhttpParam.addParams("user_token", RtConstants.userToken);

        LogUtil.d("url :https://play.cloudgame.example/jyapi/getToken");
        // Logs only whether a token is present, never its value; null and empty both count as
        // absent.
        LogUtil.d("userToken set :" + (RtConstants.userToken != null && !RtConstants.userToken.isEmpty()));
        OkhttpRequest.ok().post(okhttpParam, new OkhttpCallback.Callback() {
            @Override
            public void onSuccess(String responseString, String msg) {
                LogUtil.d("getToken onSuccess:" + responseString);
            }

            @Override
            public void onError(Call call, Exception e) {
                LogUtil.e("getToken onError:" + e.getMessage());
            }
        });
    }

    public interface ApiListener<T>{
        public void onSuccess(T result);
    }
}
