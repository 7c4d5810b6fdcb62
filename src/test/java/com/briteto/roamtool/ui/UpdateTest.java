/*
 * Robolectric tests for the startup version check and update flow, run against the harness's fake
 * server. Each test sets the server's version answer and starts MainActivity, then follows the
 * flow: update dialog text, the progress dialog, the file saved under files/update, and the
 * install intent given to the system. Some tests change the server's package after the dialog
 * appears, so the download no longer matches the checksum the dialog holds. The helpers wait on
 * shared static state: Robolectric's latest dialog, the server's request log and the HTTP client's
 * dispatcher.
 */
package com.briteto.roamtool.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.briteto.roamtool.AppHarness;
import com.briteto.roamtool.R;
import com.miretix.dialog.AppUpdateDialog;
import com.miretix.okhttplib.OkhttpRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** 任务 16：启动时查版本，有新版则弹升级框，确认后下载、校验 md5、交给系统安装；强制升级；md5 不符 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * MIME type the install intent must carry so that the system opens the downloaded file as a
     * package to install.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Gives each test its own harness, whose server and request log are used below.
     */
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void newerVersionDownloadsChecksAndInstalls() {
        // Arguments are version code, version name, notes and a forced flag; with false, the
        // cancel button offers to update later instead of quitting.
        app.server.setVersion(1003044, "1.3.44", "修复若干问题", false);
        // MainActivity must count as on top before startup, or the version answer is held back
        // (see the forced test) and no dialog appears here.
        AppHarness.onTop(MainActivity.class);
        app.startMain();
        Dialog update = waitForUpdateDialog();
        assertEquals("新版本升级V1.3.44", text(update, R.id.tv_update_title));
        assertEquals("修复若干问题", text(update, R.id.tv_update_content));
        assertEquals("稍后更新", text(update, R.id.tv_cancel));

        // Confirming must close the update dialog and open the progress dialog, which is checked
        // by simple name only.
        AppHarness.click(R.id.tv_confirm);
        assertFalse(update.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("AppUpdateProgressDialog", progress.getClass().getSimpleName());
        // The progress dialog closes once the download and check have finished, so this wait
        // covers the whole download.
        AppHarness.waitFor("installer", () -> !progress.isShowing());

        // The apk is requested under a path built from the version code, 1003044 here.
        assertNotNull(app.request("files/apk/roamtool-1003044.apk"));
        assertEquals("100%", text(progress, R.id.tv_load_app_progress));
        // Looks among started activities for an ACTION_VIEW intent, the system install hand-off.
        Intent install = AppHarness.nextStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertNotNull("no installer started", install);
        assertEquals(APK, install.getType());
        assertEquals("content://com.matchhub.gamestore.fileprovider/update/update.apk", install.getDataString());
        // The file behind the content URI must exist at files/update/update.apk after a good
        // download.
        assertTrue(new File(AppHarness.app().getFilesDir(), "update/update.apk").isFile());
    }

    @Test
    public void forcedUpgradeOffersOnlyUpgradeOrQuit() {
        app.server.setVersion(1003044, "1.3.44", "必须升级", true);
        app.startMain(); // 应用不在前台时收到的新版本留到回到前台再弹
        // Makes sure the version callback has already run before the test checks that no dialog is
        // up.
        waitForVersionAnswer();
        // Passes unless the latest dialog is an update dialog that is showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        AppHarness.onTop(MainActivity.class);
        // Bringing MainActivity back to the front must show the update that was held back.
        app.reopen(app.main);
        Dialog update = waitForUpdateDialog();
        // 退出按钮调 System.exit(0)，测试里不点；框不能被返回键或点外面关掉
        assertEquals("退出APP", text(update, R.id.tv_cancel));
        // The quit button is wired but never clicked, because it would end the test process.
        assertTrue(update.findViewById(R.id.tv_cancel).hasOnClickListeners());
        update.onBackPressed();
        assertTrue(update.isShowing());

        // 下载失败（md5 不符）后强制升级框回来，不能跳过升级
        app.server.setVersion(1003044, "1.3.44-b", "必须升级", true);
        // The server now serves a different package, so the checksum check must fail.
        AppHarness.click(R.id.tv_confirm);
        AppHarness.waitFor("toast", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed download, the forced dialog is showing again, so the user still cannot
        // skip the upgrade.
        assertTrue(update.isShowing());
    }

    @Test
    public void sameVersionShowsNothing() {
        // No setVersion call, so the server gives the harness's default answer, which this test
        // expects to count as the same version.
        AppHarness.onTop(MainActivity.class);
        app.startMain();
        waitForVersionAnswer();
        // Checks every dialog ever shown, not just the latest, so an update dialog that was shown
        // and then closed also fails the test.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof AppUpdateDialog);
        }
    }

    @Test
    public void apkNotMatchingItsMd5IsDroppedWithAToast() {
        app.server.setVersion(1003044, "1.3.44", "修复若干问题", false);
        AppHarness.onTop(MainActivity.class);
        app.startMain();
        waitForUpdateDialog();
        // Same version code but a new name, so the server hands out a different package.
        app.server.setVersion(1003044, "1.3.44-b", "修复若干问题", false); // 服务器换了包，升级框里仍是旧 md5

        AppHarness.click(R.id.tv_confirm);
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHarness.waitFor("toast", () -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // A failed check must close the progress dialog, start no installer and leave no file
        // behind.
        assertFalse(progress.isShowing());
        assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
        assertFalse(new File(AppHarness.app().getFilesDir(), "update/update.apk").exists());
    }

    /** 版本接口已答、回调已跑 */
    private void waitForVersionAnswer() {
        // Both conditions are needed: the request log proves the server answered, and zero running
        // calls proves the client callback has returned; idle then runs anything it posted to the
        // main looper.
        AppHarness.waitFor("version answered", () -> app.request("api/version/retval") != null
                && OkhttpRequest.getClient().dispatcher().runningCallsCount() == 0);
        AppHarness.idle();
    }

    private static Dialog waitForUpdateDialog() {
        // Polls until the newest dialog is a showing AppUpdateDialog and returns it; an older
        // dialog that is still open does not count.
        AppHarness.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AppUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // dialog has no such view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
