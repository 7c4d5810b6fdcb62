/*
 * Result callback that also hands over a numeric code beside the tag and body.
 */
package com.miretix.okhttplib;

import okhttp3.Call;

/**
 * 带状态码的请求结果回调。
 */
public class OkhttpCallbackStatus {

    public interface Callback {
        void onResp(int code, String tag, String body);

        void onError(Call call, Exception e);
    }
}
