/*
 * A JUnit rule that drives the app in Robolectric the way a user drives it on a phone. before()
 * starts a local BackendServer, publishes its URL in a system property and resets the app's static
 * state by reflection. The launch, follow and followService methods build activities and services
 * from the intents the app fires and record their controllers, so after() can tear them all down.
 * The wait helpers poll the main looper until a condition holds. PageShadow is a WebView shadow,
 * registered in robolectric.properties, that records every URL and script loaded.
 */
package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.briteto.jyengine.JyConfig;
import com.briteto.jyengine.WhaleCloud;
import com.briteto.roamtool.api.ApiRequest;
import com.briteto.roamtool.bean.CustomLayoutBean;
import com.briteto.roamtool.rt.CloudGameConfig;
import com.briteto.roamtool.rt.GamePara;
import com.briteto.roamtool.rt.ui.CloudGameMinimizeService;
import com.briteto.roamtool.rt.ui.CloudGameQueService;
import com.briteto.roamtool.rt2.RtWhaleCloud;
import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.authorize.AuthorizeActivity;
import com.briteto.roamtool.utils.CMds;
import com.common.ad.pangolin.PgLFullScreenManager;
import com.common.ad.pangolin.PgLInteractionExpressManager;
import com.common.ad.pangolin.PgLRewardVideoManager;
import com.common.ad.pangolin.SplashClickEyeManager;
import com.miretix.chrome.ChromeWebView;
import com.miretix.util.CMd;
import com.miretix.util.ClickUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
 * 同一沙盒里各测试类共用一份静态量：每个测试开始时 {@link #newProcess()} 把上次运行留下的清掉，像新进程一样。
 */
public class AppHarness extends ExternalResource {
    /**
     * Set in before(). Its base URL goes into the roamtool.server property, and its request log
     * backs requests(), request() and login().
     */
    public BackendServer server;
    /** 最近建起的 MainActivity */
    public MainActivity main;
    /**
     * Controllers in creation order. after() destroys them newest first, and reopen, close and
     * deliver find the controller by object identity, not by class.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start(0);
        System.setProperty("roamtool.server", server.baseUrl());
        // The list is static and outlives a test within one sandbox, so it is cleared here to make
        // pageLoads() cover only this test.
        PageShadow.loads.clear();
        newProcess();
    }

    /**
     * 手机上每次启动应用都是新进程，静态量全新；这里一个 JVM 的同一沙盒依次跑许多次启动（Robolectric 每个测试
     * 新建 Application，应用的类却只加载一次）。把上次运行留下的、属于一次运行的静态状态清回声明时的初值：
     * 连按记录、登录与游戏状态、排队标志、广告单例、引擎和信令替身的单例，以及 FileProvider 按目录缓存的路径
     * （每个测试的应用目录不同）。App.onCreate 这次设的（JyConfig.mApplication）留着。
     */
    private static void newProcess() throws ReflectiveOperationException {
        // Each value must equal the field's declared initializer; otherwise a test starts from a
        // state no fresh process would have. Private fields go through statics(), and public ones
        // are assigned directly below.
        statics(ClickUtil.class, "lastKey", 0, "lastTime", 0L, "waiting", false);

        RtConstants.cloudConfig = null;
        RtConstants.gameMode = "";
        RtConstants.bs_render_type = 1;
        RtConstants.serverDeviceId = null;
        RtConstants.roomDeviceId = null;
        RtConstants.msLimitBean = null;
        RtConstants.sc_id = "";
        RtConstants.conversationInfoBean = null;
        RtConstants.turnsInfo = null;
        RtConstants.initApiBean = null;
        RtConstants.userToken = "";
        RtConstants.userTokenOld = "";
        RtConstants.gameName = "";

        CMd.isQueFirst = true;
        CMd.queBgUrl = null;
        CMd.contentStr = null;
        CMd.topstr = "";
        CMd.versionNameStr = null;
        CMd.isFinish_CloudGameActivity = false;

        CMds.updateLayout = null;
        CMds.cloudCustomBean = new CustomLayoutBean();
        CMds.systemLayoutPage = 1;
        CMds.systemSearchName = "";
        CMds.systemLayoutList = new ArrayList<>();
        CMds.myLayoutList = new ArrayList<>();
        CacheManager.allLayouts = new CustomLayoutBean();
        CacheManager.recentLayouts = new CustomLayoutBean();

        CloudGameConfig.sn = "";
        CloudGameConfig.gameString = null;
        CloudGameConfig.game_handle_img = null;
        CloudGameConfig.as_sc_id = 0;
        CloudGameConfig.sc_id = 0;
        CloudGameConfig.record_id = 0;
        CloudGameConfig.handle_custom_id = 0;
        CloudGameConfig.is_show_ad = 0;
        CloudGameConfig.play_queue_id = 0;
        CloudGameConfig.queue_pos = 0;
        CloudGameConfig.gamePara = new GamePara();
        CloudGameConfig.gameRect = new Rect();

        CloudGameQueService.isStarted = false;
        CloudGameQueService.isQueSucc = false;
        CloudGameQueService.isQue = false;
        CloudGameQueService.game_key = "jy999999999";
        statics(CloudGameMinimizeService.class, "mContext", null, "isRunning", false);

        statics(PgLFullScreenManager.class, "instance", null);
        statics(PgLInteractionExpressManager.class, "instance", null);
        statics(SplashClickEyeManager.class, "mInstance", null);
        statics(PgLRewardVideoManager.class, "instance", null, "loadFailNum", 0, "loadFlag", 0, "listener", null,
                "mTTAdNative", null, "activity", null, "ttRewardVideoAd", null, "mIsLoaded", false,
                "mHasShowDownloadActive", false);

        // renew() overwrites fields in place instead of replacing the singleton, so references
        // already held elsewhere keep working.
        renew(ApiRequest.getInstance()); // 保留同一个实例：App 类加载时注册的应答回调用着它
        renew(WhaleCloud.getInstance());
        renew(RtWhaleCloud.getInstance());
        renew(JyConfig.getInstance());
        // renew() copied a fresh instance's mApplication, which would discard the Application that
        // this test's App.onCreate already stored. Put the current Application back.
        JyConfig.getInstance().mApplication = app();

        // FileProvider keeps a static map of path strategies. Entries cached by an earlier test
        // would point at that test's app directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** cls 的静态字段（私有的也可）依次设值：name1, value1, name2, value2 … */
    private static void statics(Class<?> cls, Object... nameValues) throws ReflectiveOperationException {
        // Reads the arguments as name/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and an unknown name throws
        // NoSuchFieldException. Field.set unwraps boxed values, so each value must fit the field's
        // type (for example 0L for a long).
        for (int i = 0; i < nameValues.length; i += 2) {
            Field f = cls.getDeclaredField((String) nameValues[i]);
            f.setAccessible(true);
            f.set(null, nameValues[i + 1]);
        }
    }

    /** 单例的可变字段换成新建一个（无参构造）时的值，像新进程里头一次 getInstance */
    private static void renew(Object single) throws ReflectiveOperationException {
        // Requires a no-argument constructor (any visibility), which is run once to produce the
        // reference values. A singleton without one fails with NoSuchMethodException.
        Constructor<?> c = single.getClass().getDeclaredConstructor();
        c.setAccessible(true);
        Object fresh = c.newInstance();
        for (Field f : single.getClass().getDeclaredFields()) {
            // Only instance, non-final, non-synthetic fields are copied. Final fields keep their
            // current values, and reference fields end up sharing the objects the fresh instance
            // created.
            if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) == 0 && !f.isSynthetic()) {
                f.setAccessible(true);
                f.set(single, f.get(fresh));
            }
        }
    }

    @Override
    protected void after() {
        // Goes newest first, so a later screen is torn down before the one that started it.
        // Activities already destroyed by close() or a test are skipped.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).pause().stop().destroy();
            }
        }
        for (ServiceController<?> s : services) {
            s.destroy();
        }
        // Runs any tasks posted during teardown while the server is still up and the property is
        // still set.
        idle();
        System.clearProperty("roamtool.server");
        server.stop();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 应用在前台：系统报告的栈顶任务（ActivityManager.getRunningTasks）顶上是本应用的 cls，手机上即如此 */
    public static void onTop(Class<? extends Activity> cls) {
        // Replaces the whole reported task list with a single task whose top is cls.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app(), cls);
        shadowOf((android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** 点桌面图标：启动 launcher AuthorizeActivity */
    public AuthorizeActivity launch() {
        // The same intent a launcher sends when the home-screen icon is tapped.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), AuthorizeActivity.class);
        return launch(AuthorizeActivity.class, intent);
    }

    /** 按 intent 建起界面（create、start、resume），再跑完主线程的任务 */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // The controller is recorded before setup(), so after() still destroys it if setup throws.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        activities.add(c);
        c.setup();
        idle();
        // main only changes when the new screen is a MainActivity. Other screens leave the
        // previous one in place.
        if (c.get() instanceof MainActivity) {
            main = (MainActivity) c.get();
        }
        return c.get();
    }

    /** from 启动的下一个界面，须是 cls：把它建起来 */
    public <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** 等到 from 启动下一个界面（如网络回调之后才启动的），它须是 cls：把它建起来 */
    public <T extends Activity> T followWhenStarted(Activity from, Class<T> cls) {
        // peek leaves the intent queued, so follow() below can still consume and check it. An
        // intent without a component fails the check on the next line.
        waitFor(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull("started " + next, next.getComponent());
        return follow(from, cls);
    }

    /** 等到应用启动 cls 的界面（略过其间启动的别的界面，如悬浮窗授权页）：把它建起来 */
    public <T extends Activity> T followStarted(Class<T> cls) {
        // A one-element array lets the lambda hand its match out, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " started", () -> (found[0] = nextStarted(cls)) != null);
        return launch(cls, found[0]);
    }

    /** 应用已启动的界面中下一个 cls 的 intent（略过它之前的别的界面），没有则 null */
    public static Intent nextStarted(Class<? extends Activity> cls) {
        return nextStarted(i -> i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()));
    }

    /** 应用已启动的界面中下一个合 which 的 intent（略过其间启动的别的界面），没有则 null */
    public static Intent nextStarted(Predicate<Intent> which) {
        // Consumes every intent it skips. Screens started before the match are gone from the queue
        // afterwards, and when nothing matches the queue is left empty.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (which.test(i)) {
                return i;
            }
        }
        return null;
    }

    /** 应用启动的下一个服务，须是 cls：把它建起来（onCreate、onStartCommand） */
    public <T extends Service> T followService(Class<T> cls) {
        // The service intent is taken from the application-wide queue, not from any one activity.
        Intent next = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        ServiceController<T> s = Robolectric.buildService(cls, next);
        services.add(s);
        // Start flags 0 and start id 1, the same as a first start.
        s.create().startCommand(0, 1);
        idle();
        return s.get();
    }

    /** 切到后台再回来：onPause、onStop、onRestart、onStart、onResume */
    public void reopen(Activity activity) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) {
                // Walks the whole background-and-return sequence in order, so the activity sees
                // the same callbacks it would on a device.
                c.pause().stop().restart().start().resume();
                idle();
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** 界面关闭（finish 之后系统做的）：onPause、onStop、onDestroy */
    public void close(Activity activity) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
                idle();
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** 把 intent 交给在前台的已建起的界面（如 singleTask、SINGLE_TOP 的再次启动）：onPause、onNewIntent、onResume */
    public void deliver(Activity activity, Intent intent) {
        for (ActivityController<?> c : activities) {
            if (c.get() == activity) {
                // The activity must already be resumed, because pause() runs before the new intent
                // is delivered.
                c.pause().newIntent(intent).resume();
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
        // When no runtime permission was requested, the next started screen is MainActivity, which
        // is followed directly.
        ShadowActivity.PermissionsRequest request = shadowOf(authorize).getLastRequestedPermission();
        if (request != null) { // 系统的授权框
            // Discards the system permission-request intent so that follow() below sees
            // MainActivity as the next started screen.
            shadowOf(authorize).getNextStartedActivity();
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
            // permission.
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
        // If viewId is not in that dialog, findViewById returns null and the click throws.
        dialog.findViewById(viewId).performClick();
        idle();
    }

    public ChromeWebView webView() {
        // Needs main, so it works only after startMain() or a launch of MainActivity.
        return main.findViewById(R.id.cwv_main);
    }

    /** MainActivity 的 WebView 里注入的 interactObj */
    public JavaScriptMethod bridge() {
        return (JavaScriptMethod) shadowOf(webView()).getJavascriptInterface("interactObj");
    }

    /** 新用户在页面上登录：页面调 SetUserToken，等到取回云游 token、引擎 sdkLoading。返回 user_token */
    public String login(String nickname) {
        String token = server.addUser(nickname);
        // Sends the JSON the page would pass, with the token taken from the new server user.
        bridge().SetUserToken("{\"user_token\":\"" + token + "\"}");
        waitFor("engine sdkLoading", () -> engineLogged("sdkLoading"));
        return token;
    }

    /**
     * 登录之后 MainActivity 的 afterLoginInit：申请其余的运行时权限、没有悬浮窗权限时提示并打开系统的悬浮窗设置页、
     * 启动排队服务。等它做完：系统授权框里全部允许，设置页里不改就返回，把排队服务建起来。
     * 之后应用启动的界面只是登录之后的事（提示则要测试自己在动作前 ShadowToast.reset()，见 {@link #waitForToast}）
     */
    public CloudGameQueService afterLogin() {
        // Starting the queue service is the last thing afterLogin waits on. Any permission and
        // overlay screens it started are already queued by then.
        waitFor("queue service started", () -> shadowOf(app()).peekNextStartedService() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Handles the overlay settings screen and the permission request in whatever order they
        // were started. The loop stops at the first other intent and leaves it queued for the
        // test.
        for (Intent next; (next = shadowOf(main).peekNextStartedActivity()) != null; ) {
            if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(next.getAction())) {
                shadowOf(main).getNextStartedActivity(); // 系统的悬浮窗设置页
                // RESULT_CANCELED with no data is what returning from the settings page without
                // changing anything produces.
                shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
            } else if (request != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                shadowOf(main).getNextStartedActivity(); // 系统的授权框
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            } else {
                break;
            }
            idle();
        }
        return followService(CloudGameQueService.class);
    }

    /** 服务器收到的 path 请求，按先后，每个为 "path {参数}" */
    public List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        for (String r : server.requests()) {
            // The trailing space makes the match exact, so "jyapi/play" does not match
            // "jyapi/playGame ...".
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
        // Checks every log entry under that tag, not only the latest.
        return ShadowLog.getLogsForTag("WhaleCloud").stream().anyMatch(l -> l.msg.startsWith(call));
    }

    /** 装进 WebView 的地址和脚本，按先后；页面调用是 "javascript:window.interactObj.X.connect(…)" */
    public static List<String> pageLoads() {
        // Returns a copy, so callers cannot change the recorded list.
        return new ArrayList<>(PageShadow.loads);
    }

    /** 页面收到过 window.interactObj.name 的调用 */
    public static boolean sentToPage(String name) {
        // The trailing dot limits the match to exactly name, so "Set" does not match
        // "SetUserToken".
        return PageShadow.loads.stream().anyMatch(s -> s.startsWith("javascript:window.interactObj." + name + "."));
    }

    /**
     * 等到显示过 text 的提示：看上次 ShadowToast.reset()（每个测试开始时也清）之后显示的全部提示，不只最新的一个，
     * 应用同时在做的别的事（如登录后的悬浮窗权限提示）的提示不碍事
     */
    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** 跑完主线程上已到期的任务 */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 跑主线程任务、稍等，直到 condition 成立（OkHttp 的回调从它的线程投到主线程）；10 秒不成立则失败 */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Uses wall-clock time because background threads keep running in real time while the test
        // thread sleeps. The condition is tested right after a first idle, so an already-true
        // condition never sleeps.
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

    /** 一次触摸事件，时刻为现在 */
    public static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys pressed.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** 在控件的 (x, y) 按下、松开，再跑完主线程 */
    public static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle();
    }

    /** 服务挂在 WindowManager 上的悬浮控件（排队浮标、最小化图标），没有时为 null */
    public static <T extends View> T overlay(Class<T> cls) {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first view of the type, in the order the window manager's shadow lists them.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
        }
        return null;
    }

    /** 布局项：btnName，宽高，左上角，键名，键码 */
    public static CustomLayoutBean.ViewData entry(String btnName, int w, int h, int l, int t, String keyName, int code) {
        CustomLayoutBean.ViewData d = new CustomLayoutBean.ViewData();
        // Right and bottom are derived from the size: l=10, t=20, w=100, h=50 gives right 110 and
        // bottom 70.
        d.setLayoutData(btnName, w, h, l, t, l + w, t + h, keyName, code);
        return d;
    }

    /** 轮盘的一个键 */
    public static CustomLayoutBean.ViewData.CircleWheelListItem wheelItem(int code, String name) {
        CustomLayoutBean.ViewData.CircleWheelListItem item = new CustomLayoutBean.ViewData.CircleWheelListItem();
        item.setType(101);
        item.setKeyboardCode(code);
        item.setKeyboardName(name);
        return item;
    }

    /** 任一 WebView 清除资源缓存（含磁盘文件）的次数 */
    public static int cacheClears() {
        return PageShadow.cacheClears;
    }

    /** 记下装进 WebView 的每个地址和脚本（Robolectric 的 ShadowWebView 只留最后一个），及清除缓存的次数 */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static, so it collects from every WebView in the sandbox. before() clears it at the
         * start of each test.
         */
        static final List<String> loads = new ArrayList<>();
        static int cacheClears;

        @Implementation
        @Override
        protected void clearCache(boolean includeDiskFiles) {
            // Only calls that include disk files are counted. clearCache(false) leaves the count
            // unchanged.
            cacheClears += includeDiskFiles ? 1 : 0;
            super.clearCache(includeDiskFiles);
        }

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recording first and then delegating keeps the superclass's last-loaded URL working
            // as well.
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
