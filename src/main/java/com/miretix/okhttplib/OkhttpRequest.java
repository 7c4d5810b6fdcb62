/*
 * Sends form POST and GET requests through one lazily built OkHttpClient and delivers every result
 * on the main thread. get and post merge OkhttpParam's parameters into the URL or the form body.
 * enqueue then runs the call on OkHttp's threads, reads the body and posts handleBody to the main
 * looper. handleBody applies the app-wide check registered through setJsonParseStateResult, whose
 * three fields live on the singleton and are shared by all requests. download streams a file to
 * disk while hashing it and reports percentage progress.
 */
package com.miretix.okhttplib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp 请求封装：表单 POST / GET，公共参数，统一的结果判断，回调在主线程。
 * getClient() 是全应用共用的 OkHttpClient：设置了系统属性 roamtool.server（如 http://127.0.0.1:8080）时，
 * 主机名以 ".example" 结尾的请求改发到该服务器，路径和查询参数不变，Host 头保留原主机名；未设置时地址不变。
 */
public class OkhttpRequest {
    private static final OkhttpRequest instance = new OkhttpRequest();
    private static OkHttpClient client;
    /**
     * volatile because the interceptor reads it on OkHttp's threads, while setUserAgent may run on
     * any thread.
     */
    private static volatile String userAgent;

    // 统一结果判断（setJsonParseStateResult）
    Class<?> stateClass;
    String dataKey;
    OkhttpCallback.OkhttpStatusResponse statusResponse;

    private OkhttpRequest() {
    }

    public static OkhttpRequest ok() {
        return instance;
    }

    /**
     * 所有请求带的 User-Agent
     */
    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            // The interceptor runs for every call, so the User-Agent and the roamtool.server
            // property are read per request and changes apply without rebuilding the client.
            client = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                // A User-Agent set on the request itself wins over the global one.
                if (userAgent != null && request.header("User-Agent") == null) {
                    builder.header("User-Agent", userAgent);
                }
                String server = System.getProperty("roamtool.server");
                HttpUrl url = request.url();
                if (server != null && !server.isEmpty() && url.host().endsWith(".example")) {
                    // The property is parsed again on every rerouted request; only its scheme,
                    // host and port are used, and any path it carries is ignored.
                    HttpUrl target = HttpUrl.get(server);
                    builder.url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build());
                    // The original host goes in the Host header so the rerouted server can still
                    // tell which virtual host was requested.
                    builder.header("Host", url.host());
                }
                return chain.proceed(builder.build());
            }).build();
        }
        return client;
    }

    /**
     * 注册所有请求共用的结果判断：响应体按 cls 解析后交给 statusResponse，
     * 它返回 true 时回调 onSuccess(地址, 响应中 dataKey 字段的内容)，否则回调 onError。
     */
    public void setJsonParseStateResult(Class<?> cls, String dataKey, OkhttpCallback.OkhttpStatusResponse statusResponse) {
        // A new registration replaces any earlier one; while statusResponse is null, handleBody
        // passes raw bodies straight to onSuccess.
        this.stateClass = cls;
        this.dataKey = dataKey;
        this.statusResponse = statusResponse;
    }

    public void get(OkhttpParam param, OkhttpCallback.Callback callback) {
        // An unparsable URL makes HttpUrl.get throw here, in the caller's thread, instead of
        // reaching the callback. Parameters are appended after any query already in the URL, and
        // the callback tag stays the URL as given.
        HttpUrl.Builder url = HttpUrl.get(param.getUrl()).newBuilder();
        for (Map.Entry<String, String> e : param.getAllParams().entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(param.getUrl(), new Request.Builder().url(url.build()).get().build(), callback);
    }

    public void post(OkhttpParam param, OkhttpCallback.Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : param.getAllParams().entrySet()) {
            body.add(e.getKey(), e.getValue());
        }
        enqueue(param.getUrl(), new Request.Builder().url(param.getUrl()).post(body.build()).build(), callback);
    }

    private void enqueue(final String tag, Request request, final OkhttpCallback.Callback callback) {
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> callback.onError(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A non-2xx status becomes an IOException so it takes the same onError path as
                    // a network failure.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + tag);
                    }
                    body = response.body().string();
                } catch (IOException e) {
                    runOnMain(() -> callback.onError(call, e));
                    return;
                } finally {
                    // The response is closed on every path once the body has been read or
                    // abandoned, before the hand-off to the main thread.
                    response.close();
                }
                // Parsing runs on the main thread, so the status hook and the callback both run
                // there.
                runOnMain(() -> handleBody(tag, call, body, callback));
            }
        });
    }

    private void handleBody(String tag, Call call, String body, OkhttpCallback.Callback callback) {
        OkhttpCallback.OkhttpStatusResponse hook = statusResponse;
        if (hook == null) {
            callback.onSuccess(tag, body);
            return;
        }
        Object bean;
        String data;
        // Any parse failure becomes a RuntimeException handled below, including a body that is not
        // a JSON object or a null result from Gson for an empty body.
        try {
            bean = new Gson().fromJson(body, stateClass);
            // Example with dataKey "data": the body {"code":0,"data":{"a":1}} yields the text
            // {"a":1}; "data":"x" yields x without quotes; a missing or null field yields an empty
            // string.
            JsonElement element = JsonParser.parseString(body).getAsJsonObject().get(dataKey);
            if (bean == null) {
                throw new IllegalStateException("empty body");
            }
            if (element == null || element.isJsonNull()) {
                data = "";
            } else if (element.isJsonPrimitive()) {
                data = element.getAsString();
            } else {
                data = element.toString();
            }
        } catch (RuntimeException e) {
            // Both the shared hook and this request's callback are told about an unparsable body.
            hook.onError(tag, body);
            callback.onError(call, new IOException("unparsable response " + tag + ": " + body, e));
            return;
        }
        // The hook sees the whole body and the parsed bean, but onSuccess gets only the dataKey
        // content.
        if (hook.onResponse(tag, body, bean)) {
            callback.onSuccess(tag, data);
        } else {
            callback.onError(call, new IOException("rejected response " + tag + ": " + body));
        }
    }

    /**
     * 下载文件的回调，都在主线程
     */
    public interface DownloadListener {
        /**
         * 百分比变化时回调；total 未知时为 -1
         */
        void onProgress(long done, long total);

        void onDone(File file);

        void onFail(Exception e);
    }

    /**
     * 把 url 下载到 file，核对 md5（不分大小写）；失败或不一致时删掉文件并 onFail
     */
    public static void download(String url, File file, String md5, DownloadListener listener) {
        Request request;
        try {
            // A malformed URL throws IllegalArgumentException from the builder; it is reported
            // through onFail on the main thread instead of escaping to the caller.
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            runOnMain(() -> listener.onFail(e));
            return;
        }
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnMain(() -> listener.onFail(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    file.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length.
                    long total = r.body().contentLength();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        long lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                            done += n;
                            // Progress is posted only when the whole percentage changes. For
                            // example, total 100000 with full 8192-byte reads gives 8, 16, 24.
                            // When total is unknown or zero, percent stays -1, equal to the
                            // starting lastPercent, so no progress is posted.
                            long percent = total > 0 ? done * 100 / total : -1;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                // Copied into a final local because the lambda runs later, after
                                // done has moved on.
                                final long current = done;
                                runOnMain(() -> listener.onProgress(current, total));
                            }
                        }
                    }
                    // %032x pads with leading zeros so the hex always has 32 digits; a null md5
                    // never matches, so that download always fails.
                    String actual = String.format("%032x", new BigInteger(1, digest.digest()));
                    if (!actual.equalsIgnoreCase(md5)) {
                        throw new IOException("md5 不一致: " + actual + " != " + md5);
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    // Removes a partial or mismatched file so the target path does not keep an
                    // unverified download.
                    file.delete();
                    runOnMain(() -> listener.onFail(e));
                    return;
                }
                // Posted after all progress updates, so on the main looper onDone arrives after
                // the last onProgress.
                runOnMain(() -> listener.onDone(file));
            }
        });
    }

    private static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
