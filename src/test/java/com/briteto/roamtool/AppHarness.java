package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.authorize.AuthorizeActivity;
import com.miretix.chrome.ChromeWebView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * 测试用：像在手机上一样从桌面图标启动应用。用作 JUnit @Rule：测试前启动 {@link BackendServer} 并设好
 * roamtool.server，测试后销毁启动过的界面和服务、停掉服务器、清掉该属性。
 * <pre>
 * &#64;Rule public final AppHarness app = new AppHarness();
 * MainActivity main = app.startMain();               // 首次运行：同意协议、授权 → MainActivity
 * String token = app.login("玩家");                   // 页面调 SetUserToken，等到引擎 sdkLoading
 * app.bridge().PlayGame(app.server.playGameJson("cloud_tank"));
 * AppHarness.waitFor("playGame", () -> app.request("jyapi/playGame") != null);
 * CloudGameActivity game = app.follow(main, CloudGameActivity.class);
 * </pre>
 * 页面收到的调用见 {@link #pageLoads()}（靠 robolectric.properties 里的 shadows=…AppHarness$PageShadow）。
 */
public class AppHarness extends ExternalResource {
    public BackendServer server;
    /** 最近建起的 MainActivity */
    public MainActivity main;
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start(0);
        System.setProperty("roamtool.server", server.baseUrl());
        PageShadow.loads.clear();
    }

    @Override
    protected void after() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        idle();
        System.clearProperty("roamtool.server");
        server.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 点桌面图标：启动 launcher AuthorizeActivity */
    public AuthorizeActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), AuthorizeActivity.class);
        return launch(AuthorizeActivity.class, intent);
    }

    /** 按 intent 建起界面（create、start、resume），再跑完主线程的任务 */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        c.setup();
        idle();
        if (c.get() instanceof MainActivity) {
            main = (MainActivity) c.get();
        }
        return c.get();
    }

    /** from 启动的下一个界面，须是 cls：把它建起来 */
    public <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** 应用启动的下一个服务，须是 cls：把它建起来（onCreate、onStartCommand） */
    public <T extends Service> T followService(Class<T> cls) {
        Intent next = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ServiceController<T> s = Robolectric.buildService(cls, next);
        services.add(s);
        s.create().startCommand(0, 1);
        idle();
        return s.get();
    }

    /** 切到后台再回来：onPause、onStop、onRestart、onStart、onResume */
    public void reopen(Activity activity) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) {
                c.pause().stop().restart().start().resume();
                idle();
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** 建起过的界面的类名，按先后 */
    public List<String> startedActivities() {
        List<String> names = new ArrayList<>();
        for (ActivityController<?> c : activities) {
            names.add(c.get().getClass().getSimpleName());
        }
        return names;
    }

    /** 首次运行：协议框点同意，权限框点去授权，系统授权框里全部允许 → MainActivity */
    public MainActivity startMain() {
        AuthorizeActivity authorize = launch();
        click(R.id.tv_authorize_accept);
        click(R.id.tv_permission_accept);
        ShadowActivity.PermissionsRequest request = shadowOf(authorize).getLastRequestedPermission();
        if (request != null) { // 系统的授权框
            shadowOf(authorize).getNextStartedActivity();
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            authorize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            idle();
        }
        return follow(authorize, MainActivity.class);
    }

    /** 在最新显示的对话框里点 viewId */
    public static void click(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(viewId).performClick();
        idle();
    }

    public ChromeWebView webView() {
        return main.findViewById(R.id.cwv_main);
    }

    /** MainActivity 的 WebView 里注入的 interactObj */
    public JavaScriptMethod bridge() {
        return (JavaScriptMethod) shadowOf(webView()).getJavascriptInterface("interactObj");
    }

    /** 新用户在页面上登录：页面调 SetUserToken，等到取回云游 token、引擎 sdkLoading。返回 user_token */
    public String login(String nickname) {
        String token = server.addUser(nickname);
        bridge().SetUserToken("{\"user_token\":\"" + token + "\"}");
        waitFor("engine sdkLoading", () -> engineLogged("sdkLoading"));
        return token;
    }

    /** 服务器收到的 path 请求，按先后，每个为 "path {参数}" */
    public List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        for (String r : server.requests()) {
            if (r.startsWith(path + " ")) {
                found.add(r);
            }
        }
        return found;
    }

    /** 服务器收到的最后一个 path 请求，没有则 null */
    public String request(String path) {
        List<String> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** 引擎替身（日志 tag WhaleCloud）收到过以 call 开头的调用 */
    public static boolean engineLogged(String call) {
        return ShadowLog.getLogsForTag("WhaleCloud").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    /** 装进 WebView 的地址和脚本，按先后；页面调用是 "javascript:window.interactObj.X.connect(…)" */
    public static List<String> pageLoads() {
        return new ArrayList<>(PageShadow.loads);
    }

    /** 页面收到过 window.interactObj.name 的调用 */
    public static boolean sentToPage(String name) {
        return PageShadow.loads.stream().anyMatch(s -> s.startsWith("javascript:window.interactObj." + name + "."));
    }

    /** 跑完主线程上已到期的任务 */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 跑主线程任务、稍等，直到 condition 成立（OkHttp 的回调从它的线程投到主线程）；10 秒不成立则失败 */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** 记下装进 WebView 的每个地址和脚本（Robolectric 的 ShadowWebView 只留最后一个） */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        static final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            super.loadUrl(url);
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            loads.add("javascript:" + script);
            super.evaluateJavascript(script, callback);
        }
    }
}
