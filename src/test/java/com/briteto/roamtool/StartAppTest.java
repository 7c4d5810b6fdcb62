/*
 * Runs a full first launch through AppHarness.startMain: the agreement dialog, then the permission
 * dialog, then AuthorizeActivity leading to MainActivity. It prints what was started, loaded and
 * requested, then checks the dialog order, the toast, the page address, the saved agreement flag
 * and that nothing further starts before login.
 */
package com.briteto.roamtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.briteto.roamtool.ui.MainActivity;
import com.briteto.roamtool.ui.authorize.AuthorizeDialog;
import com.briteto.roamtool.ui.authorize.PermissionDialog;
import com.miretix.util.SPUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 像手机一样启动应用（首次运行，同意协议并授权），打印启动的界面、MainActivity 加载的页面和注入的桥。
 * README：mvn -q initialize && mvn -q test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Rule
    public final AppHarness app = new AppHarness();

    @Test
    public void start() {
        MainActivity main = app.startMain();
        String page = shadowOf(app.webView()).getLastLoadedUrl();
        List<String> paths = new ArrayList<>();
        for (String r : app.server.requests()) {
            // Each server request is "path {params}", so the text before the first space is the
            // path.
            paths.add(r.substring(0, r.indexOf(' ')));
        }
        System.out.println("activities: " + String.join(" -> ", app.startedActivities()));
        System.out.println("page: " + page);
        System.out.println("bridge: interactObj = " + app.bridge().getClass().getName());
        System.out.println("server: " + app.server.baseUrl() + " requests " + paths);

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The agreement dialog is shown first and the permission dialog second.
        assertTrue(dialogs.get(0) instanceof AuthorizeDialog && dialogs.get(1) instanceof PermissionDialog);
        assertEquals("[AuthorizeActivity, MainActivity]", app.startedActivities().toString());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page, page.startsWith("https://play.playbox.example/mh/?t="));
        // The agreement flag is stored under key "AuthorizeActivity". Its default of false means
        // true can only come from this run.
        assertEquals(Boolean.TRUE, SPUtil.getSP(main, "AuthorizeActivity", false));
        // 还没有登录：MainActivity 不初始化，不开屏
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
