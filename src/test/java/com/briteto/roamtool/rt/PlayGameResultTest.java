/*
 * Starts a fresh BackendServer with one user who has play time. It sets the roamtool.server system
 * property to the server's URL and drives playGame end to end. play() posts the form, drains the
 * main looper until the callback fills its one-element arrays, checks both status codes and
 * decrypts data.result with AESCBCUtil. The cloud test checks the decrypted fields and that a
 * cipher the server did not make fails to decrypt. The H5 test feeds the returned down_link and
 * md5 to ZipUtils.downloadZip, first with a wrong checksum and then the right one, and unzips the
 * cached package. setUp sets the property before any request; tearDown clears it and stops the
 * server.
 */
package com.briteto.roamtool.rt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.briteto.roamtool.listener.DownloadZipListener;
import com.briteto.roamtool.utils.ZipUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;

/** 经后台替身开始游戏：HttpUtil 的表单 POST（回调在主线程），AESCBCUtil 解出 data.result，ZipUtils 下载 H5 包、核对 md5、解压 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayGameResultTest {
    /**
     * Started fresh for each test, so requests logged by one test never show up in another.
     */
    private BackendServer server;
    /**
     * User token of the one registered user; it is sent as user_token in every playGame form.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        token = server.addUser("玩家");
        // Without granted play time the server refuses playGame, and the decrypted result this
        // test needs would not come back.
        server.grantPlayTime(token, 3600);
        // Must be set before any HTTP call. The request below names the page host, yet the check
        // on server.requests() shows it is received by this server.
        System.setProperty("roamtool.server", server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before stopping, so a later test never inherits the URL of a stopped server.
        System.clearProperty("roamtool.server");
        server.stop();
    }

    /** 页面地址的 jyapi/playGame，返回解密后的 data.result */
    private JSONObject play(String gameKey) throws Exception {
        FormBody form = new FormBody.Builder().add("user_token", token).add("game_key", gameKey).build();
        // One-element arrays let the anonymous listener hand values back to this method. body
        // doubles as the done flag, because it stays null until onResponse runs.
        String[] body = new String[1];
        int[] code = new int[1];
        boolean[] onMain = new boolean[1];
        HttpUtils.HttpUtil.ShareInstance().httpPost("https://play.playbox.example/jyapi/playGame", form,
                new HttpUtils.HttpResultListener() {
                    @Override
                    public void onResponse(String b, int c, String msg) {
                        // Only records which looper the callback ran on; the assertion is made
                        // after the wait.
                        onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                        code[0] = c;
                        body[0] = b;
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A transport failure ends the test at once, instead of letting await run
                        // into its timeout.
                        fail(e.toString());
                    }
                });
        // The reply is delivered by a post to the main looper, which await drains each round.
        // Without that, body would stay null until the 10-second limit.
        await(() -> body[0] != null);
        assertTrue(onMain[0]);
        assertEquals(200, code[0]);
        JSONObject resp = new JSONObject(body[0]);
        // The status inside the JSON body is checked separately from the HTTP code; both must be
        // 200.
        assertEquals(200, resp.getInt("status"));
        // Only data.result is encrypted. The decrypted text is itself a JSON object.
        return new JSONObject(AESCBCUtil.decrypt(resp.getJSONObject("data").getString("result")));
    }

    @Test
    public void cloudGameResultDecryptsAndForeignCipherFails() throws Exception {
        JSONObject result = play("cloud_tank");
        assertEquals("cloud_tank", result.getString("game_key"));
        assertEquals(1, result.getInt("enable_restart"));
        assertTrue(result.getInt("sc_id") > 0);
        // Logged requests start with the path followed by a space, so this prefix proves the first
        // call reached the server as jyapi/playGame.
        assertTrue(server.requests().get(0).startsWith("jyapi/playGame "));
        try {
            // A base64 string that the server did not encrypt must raise GeneralSecurityException.
            // A successful decrypt hits fail, and any other exception type escapes the catch, so
            // both fail the test.
            AESCBCUtil.decrypt("AAAAAAAAAAAAAAAAAAAAAA==");
            fail("解出了不是服务端加密的内容");
        } catch (GeneralSecurityException expected) {
        }
    }

    @Test
    public void h5ZipIsCheckedAndUnzippedUnderItsGameKey() throws Exception {
        JSONObject result = play("h5_snake");
        String link = result.getString("down_link");
        String md5 = result.getString("md5");

        Object[] bad = new Object[1];
        // Wrong checksum first: the download must end in onError, and no cached package may be
        // left behind.
        ZipUtils.downloadZip(RuntimeEnvironment.getApplication(), link, "00000000000000000000000000000000", listener(bad));
        await(() -> bad[0] != null);
        assertTrue(bad[0] instanceof Exception);
        // Cache location used by downloadZip; the successful download below must return exactly
        // this file.
        File cached = new File(new File(RuntimeEnvironment.getApplication().getCacheDir(), "zip"), "h5_snake.zip");
        assertFalse(cached.exists());

        Object[] good = new Object[1];
        // Upper-casing the server's md5 shows that the comparison ignores letter case.
        ZipUtils.downloadZip(RuntimeEnvironment.getApplication(), link, md5.toUpperCase(), listener(good));
        await(() -> good[0] != null);
        // The message prints the box contents, so an exception that arrived instead of a result is
        // visible in the failure.
        assertTrue(String.valueOf(good[0]), good[0] instanceof Object[]);
        File zip = (File) ((Object[]) good[0])[0];
        assertEquals(cached, zip);
        // The second element is the package's top folder, which for this package equals the game
        // key.
        assertEquals("h5_snake", ((Object[]) good[0])[1]);

        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "h5");
        // Unzipping into filesDir/h5 creates the top folder, so the index page is read from
        // h5/h5_snake.
        ZipUtils.UnZipFolder(zip.getAbsolutePath(), out.getAbsolutePath());
        String html = new String(Files.readAllBytes(new File(out, "h5_snake/index.html").toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains("贪吃蛇"));
    }

    /** 结果放进 box[0]：成功为 {File, 目录名}，失败为异常；回调必须在主线程 */
    private static DownloadZipListener listener(Object[] box) {
        return new DownloadZipListener() {
            @Override
            public void onSuccess(File zip, String topFolder) {
                // Asserting the main looper here means a callback posted from a background thread
                // fails the test, because it never reaches the box.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                box[0] = new Object[]{zip, topFolder};
            }

            @Override
            public void onLoading(int progress) {
                // Progress may arrive any number of times, but each value must lie in 0 to 100.
                assertTrue(progress >= 0 && progress <= 100);
            }

            @Override
            public void onError(Exception error) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                box[0] = error;
            }
        };
    }

    /**
     * Polls for up to 10 seconds. Each round drains the main looper so that posted callbacks run,
     * then sleeps 20 ms to let network threads progress. For example, a reply that is ready after
     * 300 ms is seen within about 15 rounds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timeout");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
