/*
 * Callback types for OkhttpRequest: Callback receives each request's outcome, while
 * OkhttpStatusResponse is a single app-wide check that decides whether a parsed body counts as
 * success.
 */
package com.miretix.okhttplib;

import okhttp3.Call;

/**
 * OkhttpRequest 的回调接口，都在主线程回调。
 */
public class OkhttpCallback {

    /**
     * 单个请求的结果：tag 是请求地址；body 是响应体，
     * 注册了 setJsonParseStateResult 时是其中 dataKey 字段的内容。
     */
    public interface Callback {
        void onSuccess(String tag, String body);

        /**
         * Receives network failures, non-2xx statuses, unparsable bodies and bodies rejected by
         * the registered check.
         */
        void onError(Call call, Exception e);
    }

    /**
     * 所有请求共用的结果判断（setJsonParseStateResult 注册）。
     */
    public interface OkhttpStatusResponse {
        /**
         * @param tag   请求地址
         * @param body  整个响应体
         * @param bean  按注册的类解析出的对象
         * @return true 接受这个结果（回调 onSuccess），false 拒绝（回调 onError）
         */
        boolean onResponse(String tag, String body, Object bean);

        /**
         * 响应体无法按注册的类解析
         */
        void onError(String tag, String body);
    }
}
