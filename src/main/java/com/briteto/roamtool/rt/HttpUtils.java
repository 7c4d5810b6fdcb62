/*
 * Sends form POSTs asynchronously through the shared OkHttp client and moves results to the main
 * looper. httpPost returns at once. OkHttp's worker thread reads the whole body and closes the
 * response, then posts onResponse with the text, status code and message, or posts onFailure.
 */
package com.briteto.roamtool.rt;

import android.os.Handler;
import android.os.Looper;

import com.miretix.okhttplib.OkhttpRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 表单 POST（OpenApiRequest 用）：经共用的 OkhttpRequest.getClient() 发出，回调在主线程
 */
public class HttpUtils {

    public interface HttpResultListener {
        /**
         * @param body 响应体原文
         * @param code HTTP 状态码
         * @param msg  HTTP 状态说明
         */
        void onResponse(String body, int code, String msg);

        void onFailure(Exception e);
    }

    public static class HttpUtil {
        private static final HttpUtil instance = new HttpUtil();
        /**
         * Bound to the main looper when the class loads, so callbacks land on the main thread
         * whichever thread calls httpPost.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        public static HttpUtil ShareInstance() {
            return instance;
        }

        public void httpPost(String url, FormBody body, final HttpResultListener listener) {
            Request request = new Request.Builder().url(url).post(body).build();
            OkhttpRequest.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    main.post(() -> listener.onFailure(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String text;
                    // try-with-resources closes the response after reading, even when reading
                    // fails.
                    try (Response r = response) {
                        // string() reads the whole body on the worker thread, so the main thread
                        // never waits on the network.
                        text = r.body().string();
                    } catch (IOException e) {
                        main.post(() -> listener.onFailure(e));
                        return;
                    }
                    // Every HTTP status, 404 and 500 included, arrives here; only network and read
                    // errors reach onFailure, so callers must check code.
                    main.post(() -> listener.onResponse(text, response.code(), response.message()));
                }
            });
        }
    }
}
