/*
 * Robolectric tests of the less common start-up paths: declining the agreement, denying
 * permissions, reopening the main activity in the same process, a later launch with a saved login,
 * and choosing the page from a loadUrl extra or a deep link. Each test drives AuthorizeActivity or
 * MainActivity through the AppHarness rule and checks dialogs, toasts, started intents, network
 * callbacks and the harness's list of page loads.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.R;
import com.briteto.roamtool.ui.authorize.AuthorizeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 任务 1 的分支：拒绝协议、拒绝授权、再次启动、外部链接（正常首次启动见 StartAppTest） */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void rejectingTheAgreementOffersReadAgainOrQuit() {
        // A first launch shows the agreement dialog, captured here so it can be checked again
        // later.
        AuthorizeActivity authorize = app.launch();
        Dialog agreement = ShadowDialog.getLatestDialog();
        AppHarness.click(R.id.tv_authorize_reject);

        Dialog reject = ShadowDialog.getLatestDialog();
        assertTrue(reject.isShowing());
        // 退出按钮调 System.exit(0)，测试里不点；再去阅读回到协议
        assertTrue(reject.findViewById(R.id.tv_authorize_quit).hasOnClickListeners());
        // "Read again" closes the reject dialog and brings back the agreement without starting
        // anything.
        AppHarness.click(R.id.tv_authorize_read);
        assertFalse(reject.isShowing());
        assertTrue(agreement.isShowing());
        assertNull(shadowOf(authorize).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionStillOpensMainWithAWarning() {
        AuthorizeActivity authorize = app.launch();
        AppHarness.click(R.id.tv_authorize_accept);
        AppHarness.click(R.id.tv_permission_accept);
        ShadowActivity.PermissionsRequest request = shadowOf(authorize).getLastRequestedPermission();
        // The system permission prompt is also recorded as a started activity. Taking it off the
        // queue lets follow find MainActivity next.
        shadowOf(authorize).getNextStartedActivity(); // 系统授权框
        authorize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        // Even with the permission denied, a warning toast is shown and MainActivity still opens.
        assertEquals("部分权限未授予，应用可能无法正常使用", ShadowToast.getTextOfLatestToast());
        app.follow(authorize, MainActivity.class);
    }

    /** 首页关掉后在同一进程里再打开（如转屏重建）：网络状态仍有人监听 */
    @Test
    public void reopenedMainWatchesTheNetworkAgain() {
        app.close(app.startMain());
        MainActivity main = app.follow(app.launch(), MainActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Exactly one callback: the closed activity's callback is gone and the new one is
        // registered, so the count is neither 0 nor 2.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    }

    @Test
    public void laterRunSkipsTheDialogsAndShowsNoSplashWithoutAds() {
        app.startMain();
        app.login("玩家");
        // The dialog count before the second launch; an equal count afterwards means no agreement
        // or permission dialog appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();

        AuthorizeActivity again = app.launch();
        // With consent already given, AuthorizeActivity finishes at once.
        assertTrue(again.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        MainActivity main = app.follow(again, MainActivity.class);
        // 已登录：init 按广告配置（默认 firm 0）不开屏，直接 afterLoginInit
        assertNotNull(app.request("api/init"));
        // Drains every started intent; none may target SplashActivity.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), i.getComponent() != null && SplashActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void pageIsTheLoadUrlExtraOrADeepLinkOnlyToTheAppsOwnHost() {
        app.startMain();
        app.launch(MainActivity.class, new Intent(AppHarness.app(), MainActivity.class)
                .putExtra("loadUrl", "https://play.playbox.example/mh/#/mgcont/set"));
        // The extra's page is loaded with a "?t=" parameter added.
        assertTrue(last(AppHarness.pageLoads()).startsWith("https://play.playbox.example/mh/#/mgcont/set?t="));

        String own = "https://play.playbox.example/mh/#/game?game_key=cloud_tank";
        app.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.playbox.example/open?url=" + Uri.encode(own))));
        // A deep link on the app's own host loads the url parameter exactly as given.
        assertEquals(own, last(AppHarness.pageLoads()));

        app.launch(MainActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.playbox.example/open?url=" + Uri.encode("https://evil.example/mh/"))));
        // A url on another host is ignored, and the default page loads with "?t=".
        assertTrue(last(AppHarness.pageLoads()).startsWith("https://play.playbox.example/mh/?t="));
    }

    /**
     * The newest element of the list.
     */
    private static String last(java.util.List<String> list) {
        return list.get(list.size() - 1);
    }
}
