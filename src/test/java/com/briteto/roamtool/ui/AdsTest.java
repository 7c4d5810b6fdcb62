/*
 * Drives the ad flows through the AppHarness rule, where no ad network returns an ad. The flows
 * are the splash on launch, the full-screen ad before a game, the own-ad page opened when a reward
 * video fails, and early exit from that page. useAdFirm sets the network the server reports and
 * waits until the app has fetched and stored it as adConfig, so each test picks its network before
 * the flow it exercises. The own-ad countdown runs on a real Timer; countdownLeft stops it and
 * tick calls its task directly, which makes the seconds deterministic. startedScreens and
 * nextStarted drain the app's queue of started-activity intents, so each call consumes what
 * earlier steps started.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.R;
import com.briteto.roamtool.manager.RtActivityManager;
import com.briteto.roamtool.rt.CloudGameActivity;
import com.briteto.roamtool.rt.ui.CloudGameQueService;
import com.common.ad.pangolin.PgLRewardVideoManager;
import com.miretix.util.SPUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 任务 12：广告（替身 SDK 都没有广告）：开屏、游戏前广告、看广告领奖励（自有广告页）、提前离开 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Gives each test a fresh app and backend server, plus the helpers used throughout: login,
     * launch, follow, request and the bridge to the page interface.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void pangleSplashFailsAndClosesOntoMain() {
        app.startMain();
        app.login("玩家");
        useAdFirm(2);

        // 下次启动：MainActivity.init 按广告配置 2 开屏，穿山甲加载失败，开屏关掉回到 MainActivity
        MainActivity main = app.follow(app.launch(), MainActivity.class);
        // The splash must be the next started screen, and launching it is what makes the ad SDK
        // log its splash load.
        SplashActivity splash = app.launch(SplashActivity.class, nextStarted(SplashActivity.class));
        assertTrue(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.startsWith("load splash")));
        assertTrue(splash.isFinishing());
        // Nothing else is started: the failed splash returns to the MainActivity already running
        // instead of opening a new one.
        assertEquals(List.of(), startedScreens());
        assertSame(main, RtActivityManager.get().getCurrentActivity());
    }

    @Test
    public void withoutAdConfigOrNetworkTheQueueNotificationGoesStraightToMain() {
        app.startMain();
        app.login("玩家");
        // The notification's content intent lets the test open SplashActivity exactly as a tap on
        // the queue notification would.
        CloudGameQueService service = app.followService(CloudGameQueService.class);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();

        // 有广告配置但没网：不请求广告，直接关掉开屏，回到开着的首页
        useAdFirm(2);
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The saved network info is put back before the second case, so that case runs with a
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = app.launch(SplashActivity.class, tap);
        assertTrue(splash.isFinishing());
        assertEquals(List.of(), startedScreens());
        assertFalse(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.startsWith("load splash")));

        // 广告配置 0：不开屏；首页已关则由开屏打开
        shadowOf(cm).setActiveNetworkInfo(network);
        useAdFirm(0);
        app.main.finish();
        splash = app.launch(SplashActivity.class, tap);
        assertTrue(splash.isFinishing());
        // With adConfig 0 and the main page finished, the splash opens a new MainActivity with
        // showSplash set to true.
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("showSplash", false));
        assertFalse(ShadowLog.getLogsForTag("TTAdSdk").stream().anyMatch(l -> l.msg.startsWith("load splash")));
    }

    @Test
    public void preGameAdClosesForEveryNetworkAndHandsResultOkToTheGame() {
        app.startMain();
        String token = app.login("玩家");
        app.server.grantPlayTime(token, 600);
        app.bridge().PlayGame(app.server.playGameJson("cloud_race"));
        Intent[] play = new Intent[1];
        // The game screen is started asynchronously after the server answers, so the queue is
        // polled. The assignment inside the lambda keeps the intent that was found.
        AppHarness.waitFor("game opened", () -> (play[0] = nextStartedOrNull(CloudGameActivity.class)) != null);
        CloudGameActivity game = app.launch(CloudGameActivity.class, play[0]);
        ShadowActivity.IntentForResult ad = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(FullAdActivity.class.getName(), ad.intent.getComponent().getClassName());
        // The game starts the full-screen ad for a result with request code 10001; the loop below
        // reuses that intent for every network.
        assertEquals(10001, ad.requestCode);

        // Drained so that the loop sees only screens started by each FullAdActivity.
        startedScreens();

        // 每家都没有广告：加载失败即关（没有响应的 5 秒后关），都把 RESULT_OK 交回游戏；穿山甲激励视频另开自有广告页
        for (int firm = 1; firm <= 5; firm++) {
            useAdFirm(firm);
            FullAdActivity full = app.launch(FullAdActivity.class, ad.intent);
            // Five seconds of looper time covers the no-response timeout, so every network has
            // finished by the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertTrue("firm " + firm, full.isFinishing());
            assertEquals("firm " + firm, Activity.RESULT_OK, shadowOf(full).getResultCode());
            // Only network 4 starts MyADAcitivity; the other networks start nothing.
            assertEquals("firm " + firm, firm == 4 ? List.of("MyADAcitivity") : List.of(), startedScreens());
        }
    }

    @Test
    public void rewardIsGrantedAfterTheCountdown() {
        MyADAcitivity ad = openOwnAd();
        int seconds = adLength(ad);
        TextView count = ad.findViewById(R.id.tv_content);
        int left = countdownLeft(ad, seconds);
        // With a 30-second image ad, left is 30 or 29. That many ticks bring the text to "0 秒"
        // without any reward yet.
        tick(ad, left);
        assertEquals("0 秒", count.getText().toString());
        assertNull(app.request("api/task/done"));

        // One tick past zero completes the ad: api/task/done is sent with task_key=day_ads, and
        // the page is told AdViewCompleted.
        tick(ad, 1);
        AppHarness.waitFor("reward", () -> AppHarness.sentToPage("AdViewCompleted"));
        assertTrue(app.request("api/task/done").contains("task_key=day_ads"));
        assertEquals("奖励已发放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingEarlyAsksAndGrantsNothing() {
        MyADAcitivity ad = openOwnAd();
        int seconds = adLength(ad);
        TextView count = ad.findViewById(R.id.tv_content);
        int left = countdownLeft(ad, seconds);

        // 关闭：先问；暂停期间不计时；继续看则接着倒计时
        ad.findViewById(R.id.iv_delete).performClick();
        // Three ticks while the close dialog is open leave the count unchanged, which shows the
        // countdown is paused.
        tick(ad, 3);
        assertEquals(left, remaining(count, seconds));
        AppHarness.click(R.id.tv_continue);
        tick(ad, 1);
        // After choosing to continue, one tick lowers the count by exactly one.
        assertEquals(left - 1, remaining(count, seconds));

        // 再关闭、离开：关掉，不给奖励
        ad.findViewById(R.id.iv_delete).performClick();
        AppHarness.click(R.id.tv_close);
        assertTrue(ad.isFinishing());
        // Ticking past the whole length after the page closed must still not reach the reward.
        tick(ad, seconds + 1);
        assertNull(app.request("api/task/done"));
        assertFalse(AppHarness.sentToPage("AdViewCompleted"));
    }

    /** 页面上连点两下看广告，各开一个自有广告页：下面那页的关闭框开着时上面那页也问了，每个框只管自己的页 */
    @Test
    public void eachCloseDialogAnswersItsOwnAdPage() {
        app.startMain();
        app.login("玩家");
        useAdFirm(4);
        app.bridge().SeeAd();
        app.bridge().SeeAd();
        AppHarness.idle();
        Intent firstVideo = nextStarted(RewardVideoAdActivity.class);
        Intent secondVideo = nextStarted(RewardVideoAdActivity.class);

        app.launch(RewardVideoAdActivity.class, firstVideo);
        MyADAcitivity first = app.launch(MyADAcitivity.class, nextStarted(MyADAcitivity.class));
        countdownLeft(first, adLength(first));
        first.findViewById(R.id.iv_delete).performClick();
        Dialog firstDialog = ShadowDialog.getLatestDialog();

        app.launch(RewardVideoAdActivity.class, secondVideo);
        MyADAcitivity second = app.launch(MyADAcitivity.class, nextStarted(MyADAcitivity.class));
        countdownLeft(second, adLength(second));
        second.findViewById(R.id.iv_delete).performClick();
        AppHarness.click(R.id.tv_close);
        assertTrue(second.isFinishing());

        // Clicking the older dialog after the newer one was handled checks that it still finishes
        // its own page, not the latest one.
        firstDialog.findViewById(R.id.tv_close).performClick();
        AppHarness.idle();
        assertTrue(first.isFinishing());
    }

    /** 自有广告页被关掉（如系统回收）：倒计时随之停下，不再走秒 */
    @Test
    public void aClosedAdPageStopsItsCountdown() throws InterruptedException {
        MyADAcitivity ad = openOwnAd();
        adLength(ad);
        TextView count = ad.findViewById(R.id.tv_content);
        app.close(ad);
        // Real time passes because the countdown timer runs on its own thread. The text read here
        // is then compared after 1.5 s, longer than one countdown second.
        Thread.sleep(100);
        AppHarness.idle();
        String shown = count.getText().toString();
        Thread.sleep(1500);
        AppHarness.idle();
        assertEquals(shown, count.getText().toString());
    }

    /** 头一次看激励视频：管理器建起时的预加载和 showAd 的加载都失败，这次展示只听到一次结束 */
    @Test
    public void aRewardShowHearsOneEnd() {
        app.startMain();
        List<String> events = new ArrayList<>();
        // Events are recorded in order. Exactly one close with reward 0, then myAds, is expected,
        // so a second end notice would show as an extra close entry.
        PgLRewardVideoManager.get(app.main).showAd(app.main, new PgLRewardVideoManager.FullAdStateListener() {
            @Override
            public void onMyAds() {
                events.add("myAds");
            }

            @Override
            public void onReward() {
                events.add("reward");
            }

            @Override
            public void onResponse() {
                events.add("response");
            }

            @Override
            public void onCloseAd(int reward) {
                events.add("close" + reward);
            }
        });
        AppHarness.idle();
        assertEquals("[close0, myAds]", events.toString());
    }

    @Test
    public void seeAdWithoutAdsOrAfterAGameIsRefused() {
        app.startMain();
        app.login("玩家");
        // 京云的机型不出广告：存下的广告配置为 0
        ShadowBuild.setModel("jingyun");
        // The server reports 4 but the app stores 0, so the wait is on the stored value rather
        // than the served one.
        useAdFirm(4, 0);
        app.bridge().SeeAd();
        AppHarness.idle();
        // The refusal is only a toast; no ad screen is started.
        assertEquals("后台服务已关闭,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), startedScreens());

        // 有广告配置，但云游戏结束时回到首页带 showSplash=false
        ShadowBuild.reset();
        useAdFirm(4, 4);
        ShadowToast.reset();
        // Setting the main intent's showSplash extra to false makes SeeAd refuse, even though
        // adConfig is 4.
        app.main.setIntent(new Intent(AppHarness.app(), MainActivity.class).putExtra("showSplash", false));
        app.bridge().SeeAd();
        AppHarness.idle();
        assertEquals("后台服务已关闭,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), startedScreens());
    }

    /** 激励视频页关掉之后，首页开游戏时的加载框按返回：停游戏时交出的是首页，不是已关掉的激励视频页 */
    @Test
    public void backOnMainsLoadingAfterARewardPageStopsFromMain() {
        app.startMain();
        app.login("玩家");
        useAdFirm(4);
        app.bridge().SeeAd();
        AppHarness.idle();
        app.close(app.follow(app.main, RewardVideoAdActivity.class));
        app.bridge().PlayGame(app.server.playGameJson("emu_pinball"));
        // Runs the main queue one task at a time and stops as soon as the dialog shows, so back is
        // pressed while the game is still loading.
        while (!app.main.loadGameDialog.isShowing()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        app.main.loadGameDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // stopGame must be logged with MainActivity, not with the reward page that was already
        // closed.
        assertTrue(ShadowLog.getLogsForTag("RtWhaleCloud").stream().anyMatch(l -> l.msg.startsWith("stopGame MainActivity ")));
    }

    /** 页面点看广告（广告配置 4）：穿山甲激励视频加载失败，激励视频页关掉，打开一个自有广告页 */
    private MyADAcitivity openOwnAd() {
        app.startMain();
        app.login("玩家");
        useAdFirm(4);
        app.bridge().SeeAd();
        AppHarness.idle();
        RewardVideoAdActivity video = app.follow(app.main, RewardVideoAdActivity.class);
        // With no video fill, the reward page finishes itself and hands over to the own-ad page.
        assertTrue(video.isFinishing());
        MyADAcitivity ad = app.launch(MyADAcitivity.class, nextStarted(MyADAcitivity.class));
        assertEquals(List.of(), startedScreens());
        return ad;
    }

    /** 广告时长（秒）：图片 30 秒；视频为播放器给出的时长（这里让播放器报 12 秒），准备好后开始倒计时 */
    private static int adLength(MyADAcitivity ad) {
        if (ad.findViewById(R.id.iv_ad).getVisibility() == View.VISIBLE) {
            return 30;
        }
        VideoView video = ad.findViewById(R.id.v_video);
        Uri uri = Uri.parse(shadowOf(video).getVideoURIString());
        // Registers 12,000 ms for this URI so that the shadow player reports 12 seconds; prepare
        // needs that entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ad, uri), new ShadowMediaPlayer.MediaInfo(12_000, 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(ad, uri);
            player.prepare();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Calling the page's own onPrepared listener with the prepared player is what starts the
        // countdown for video ads.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        return 12;
    }

    /**
     * 倒计时的定时器（TimerUtil）是 java.util.Timer，按真实时间走：停掉它，由测试一秒一秒地调它的任务。
     * 返回还剩的秒数（定时器开始时立即走的第一下可能已经走过）
     */
    private static int countdownLeft(MyADAcitivity ad, int seconds) {
        // Stops the real timer. The short sleep lets a tick that is already running finish before
        // the text is read.
        ad.remainingTimer.stop();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        AppHarness.idle();
        int left = remaining(ad.findViewById(R.id.tv_content), seconds);
        // The result is the full length, or one less if the timer's immediate first run already
        // happened. For example, 30 seconds gives 30 or 29.
        assertTrue(left + " of " + seconds, left == seconds || left == seconds - 1);
        return left;
    }

    private static int remaining(TextView count, int seconds) {
        String text = count.getText().toString();
        // Empty text means no tick has happened yet, so the full length remains. Otherwise the
        // seconds suffix is stripped and the number parsed.
        return text.isEmpty() ? seconds : Integer.parseInt(text.replace(" 秒", ""));
    }

    /** 倒计时走 n 秒 */
    private static void tick(MyADAcitivity ad, int n) {
        for (int i = 0; i < n; i++) {
            // Calls the timer's task directly on the test thread, one call per second of
            // countdown.
            ad.remainingTimer.runnable();
        }
        AppHarness.idle();
    }

    /** 服务器的 api/adConfig 给出 firm；回到前台时应用取回并存为 adConfig */
    private void useAdFirm(int firm) {
        useAdFirm(firm, firm);
    }

    /** 服务器给出 firm，应用存下 stored */
    private void useAdFirm(int firm, int stored) {
        // When the auth flag is not stored yet, the page's config call with key sn runs before the
        // ad config is changed.
        if (!(boolean) SPUtil.getSP(AppHarness.app(), "auth", false)) {
            app.bridge().GetMultiConfigFormTool("{\"key\":\"sn\"}");
        }
        app.server.setAdFirm(firm);
        // The adConfig request count is taken before reopening, so the wait needs a new request
        // rather than an old one. Reopening the main page brings the app back to the foreground,
        // which sends that request.
        int asked = app.requests("api/adConfig").size();
        app.reopen(app.main);
        AppHarness.waitFor("adConfig " + stored, () -> app.requests("api/adConfig").size() > asked
                && (int) SPUtil.getSP(AppHarness.app(), "adConfig", -1) == stored);
    }

    /** 启动过、还没建起的本应用界面的类名（系统的设置页等不算） */
    private static List<String> startedScreens() {
        List<String> names = new ArrayList<>();
        // Intents without a component are skipped. The greedy pattern keeps only the text after
        // the last dot, so the simple class name is listed.
        for (Intent i; (i = shadowOf(AppHarness.app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                names.add(i.getComponent().getClassName().replaceAll(".*\\.", ""));
            }
        }
        return names;
    }

    /** 下一个启动的界面须是 cls（跳过之前启动的其它界面） */
    private static Intent nextStarted(Class<? extends Activity> cls) {
        Intent intent = nextStartedOrNull(cls);
        assertNotNull("not started: " + cls.getSimpleName(), intent);
        return intent;
    }

    private static Intent nextStartedOrNull(Class<? extends Activity> cls) {
        // Intents of other classes are consumed and dropped while searching, so a later call can
        // no longer find them.
        for (Intent i; (i = shadowOf(AppHarness.app()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
