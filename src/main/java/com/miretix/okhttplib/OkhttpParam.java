/*
 * Collects the URL and parameters of one request; OkhttpRequest merges them with the static public
 * parameters through getAllParams.
 */
package com.miretix.okhttplib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求的地址和参数；公共参数（addPublicParam）随每个请求一起发送，同名时以本次请求的参数为准。
 */
public class OkhttpParam {
    /**
     * Shared by every instance and thread, so all access locks on the map itself.
     */
    private static final Map<String, String> publicParams = new LinkedHashMap<>();

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public OkhttpParam(String url) {
        this.url = url;
    }

    /**
     * 添加（或覆盖）公共参数，null 按空串发送
     */
    public static void addPublicParam(String key, String value) {
        synchronized (publicParams) {
            publicParams.put(key, value == null ? "" : value);
        }
    }

    public void addParams(String key, String value) {
        params.put(key, value == null ? "" : value);
    }

    public void addParams(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    String getUrl() {
        return url;
    }

    /**
     * 公共参数在前，本次请求的参数在后
     */
    Map<String, String> getAllParams() {
        Map<String, String> all;
        synchronized (publicParams) {
            all = new LinkedHashMap<>(publicParams);
        }
        // putAll keeps an existing key in its original position but takes the request's value:
        // public {a=1,b=2} plus request {b=9,c=3} gives {a=1,b=9,c=3}.
        all.putAll(params);
        return all;
    }
}
