/*
 * Tests OkhttpRequest against a local JDK HttpServer. setUp saves and clears the global JSON
 * status hook, starts the server on a free port and puts its address in the roamtool.server
 * property. Requests to example hosts are expected to reach it with the original host kept in the
 * Host header. The server logs method, URI, host and body into seen, and answers status 500 for
 * paths ending in /bad and 200 with data otherwise. Callbacks store the body or the error, and
 * await polls for either one.
 */
package com.miretix.okhttplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkhttpRequestTest {
    /** 响应结构，供统一结果判断解析 */
    static class StatusBean {
        /**
         * Field names match the keys status and msg in the server's JSON.
         */
        int status;
        String msg;
    }

    private HttpServer server;
    private Class<?> savedClass;
    private String savedKey;
    private OkhttpCallback.OkhttpStatusResponse savedHook;
    private final List<String> seen = new ArrayList<>();
    private String success;
    private Exception error;

    @Before
    public void setUp() throws Exception {
        // 全局的结果判断（App 注册的）先存下并清掉，测完还原
        OkhttpRequest ok = OkhttpRequest.ok();
        // Fields of the shared singleton are read directly and put back in tearDown, so tests
        // never change the hook the app has set.
        savedClass = ok.stateClass;
        savedKey = ok.dataKey;
        savedHook = ok.statusResponse;
        // Nulls clear the hook, so the first test gets raw response bodies.
        ok.setJsonParseStateResult(null, null, null);
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The handler runs on the server's threads, so writes to the list are synchronized.
            synchronized (seen) {
                seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " host=" + ex.getRequestHeaders().getFirst("Host") + " body=" + body);
            }
            String path = ex.getRequestURI().getPath();
            // Only the path is checked, so query parameters never change which answer is sent.
            String resp = path.endsWith("/bad") ? "{\"status\":500,\"msg\":\"不行\"}"
                    : "{\"status\":200,\"msg\":\"ok\",\"data\":{\"id\":\"7\"}}";
            byte[] bytes = resp.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The test expects requests to go to this address instead of their own host.
        System.setProperty("roamtool.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Removes the address, restores the saved hook, then stops the server with no delay.
        System.clearProperty("roamtool.server");
        OkhttpRequest.ok().setJsonParseStateResult(savedClass, savedKey, savedHook);
        server.stop(0);
    }

    /**
     * One callback shared by all requests; each test resets success before waiting again.
     */
    private final OkhttpCallback.Callback callback = new OkhttpCallback.Callback() {
        @Override
        public void onSuccess(String tag, String body) {
            success = body;
        }

        @Override
        public void onError(Call call, Exception e) {
            error = e;
        }
    };

    /**
     * Waits at most 500 rounds of 10 ms, about 5 seconds, idling the main looper each round so
     * posted callbacks run; on timeout it returns quietly and the next assert fails.
     */
    private void await() throws InterruptedException {
        for (int i = 0; i < 500 && success == null && error == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void redirectsExampleHostsWithPublicParams() throws Exception {
        // Public parameters are global, which is why the checks below use contains and endsWith.
        OkhttpParam.addPublicParam("os", "Android");
        OkhttpParam post = new OkhttpParam("https://api.service.example/api/handleDel");
        post.addParams("user_token", "tk");
        post.addParams("id", 3);
        // Sent as a form body, with public parameters first and then user_token and id in the
        // order they were added; the integer 3 is sent as "3".
        OkhttpRequest.ok().post(post, callback);
        await();
        assertTrue(success, success.contains("\"status\":200"));

        // Cleared so that await waits for the GET response rather than returning on the old value.
        success = null;
        OkhttpParam get = new OkhttpParam("https://api.service.example/init");
        get.addParams("page", 2);
        OkhttpRequest.ok().get(get, callback);
        await();
        assertNotNull(success);

        // 公共参数在前（其他测试可能已加了更多公共参数）
        String p = seen.get(0);
        // The POST is the first entry, because await finished before the GET was sent.
        assertTrue(p, p.startsWith("POST /api/handleDel host=api.service.example body=") && p.contains("os=Android&"));
        assertTrue(p, p.endsWith("&user_token=tk&id=3"));
        String g = seen.get(1);
        assertTrue(g, g.startsWith("GET /init?") && g.contains("os=Android&"));
        // For a GET, the parameters go in the query string, the body is empty and the Host header
        // keeps the original host.
        assertTrue(g, g.endsWith("&page=2 host=api.service.example body="));
    }

    @Test
    public void statusHookPassesDataAndRejectsNon200() throws Exception {
        final List<String> hookSaw = new ArrayList<>();
        // With a bean class and the "data" key set, success must get only the JSON under data,
        // here {"id":"7"}.
        OkhttpRequest.ok().setJsonParseStateResult(StatusBean.class, "data", new OkhttpCallback.OkhttpStatusResponse() {
            @Override
            public boolean onResponse(String tag, String body, Object bean) {
                StatusBean b = (StatusBean) bean;
                hookSaw.add(b.status + " " + b.msg);
                // Returning false for a non-200 status is expected to send the request to onError
                // instead of onSuccess.
                return b.status == 200;
            }

            @Override
            public void onError(String tag, String body) {
                hookSaw.add("unparsable");
            }
        });
        OkhttpRequest.ok().post(new OkhttpParam("https://api.service.example/api/handleAdd"), callback);
        await();
        assertEquals("{\"id\":\"7\"}", success);

        success = null;
        OkhttpRequest.ok().post(new OkhttpParam("https://api.service.example/api/bad"), callback);
        await();
        assertEquals(null, success);
        assertNotNull(error);
        // The hook saw both parsed responses in order and never reported unparsable JSON.
        assertEquals("[200 ok, 500 不行]", hookSaw.toString());
    }
}
