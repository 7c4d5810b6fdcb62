/*
 * Checks that UpdateUtil.downloadApk and MameDownLoadUtil.downloadRom, with roamtool.server
 * pointing at a local server that returns one fixed payload for any path, keep the file when the
 * expected MD5 matches and report an error and delete the file when it does not. setUp builds the
 * 20000-byte payload and its digest, starts the server and sets the property, and tearDown undoes
 * both. Each download helper clears the shared events list and registers a listener that records
 * every callback as a string. It then starts the download and lets awaitEnd poll until the last
 * entry is a success or an error.
 */
package com.miretix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.miretix.mame.MameDownLoadUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** UpdateUtil 与 MameDownLoadUtil：经 roamtool.server 下载，md5 对则成功，不对则失败并删掉文件 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadMd5Test {
    /**
     * Static, but every setUp refills it; byte i holds the low 8 bits of i (256 becomes 0), so the
     * content and its digest are the same in every run.
     */
    private static final byte[] DATA = new byte[20000];
    private HttpServer server;
    private String md5;
    /**
     * Callback log shared by the listeners and the assertions; awaitEnd and the tests read only
     * its last entry, so the order of entries matters.
     */
    private final List<String> events = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < DATA.length; i++) {
            DATA[i] = (byte) i;
        }
        // Signum 1 makes BigInteger treat the digest as unsigned, and %032x pads to 32 lowercase
        // hex digits, so a digest that starts with zero bytes keeps its leading zeros.
        md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(DATA)));
        // Port 0 lets the OS choose a free port, which is read back from getAddress() for the
        // property below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 reply with an exact Content-Length, so whatever path the
        // client asks for, the bytes it receives equal DATA.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, DATA.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(DATA);
            }
        });
        server.start();
        System.setProperty("roamtool.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        // Cleared so the property cannot leak into other tests that run in the same JVM.
        System.clearProperty("roamtool.server");
        server.stop(0);
    }

    private void awaitEnd() throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds, and then it returns without failing; a
        // timeout shows up as a wrong value of last() in the test's assertEquals.
        for (int i = 0; i < 500 && !(last().startsWith("success") || last().startsWith("error")); i++) {
            Thread.sleep(10);
            // Runs the tasks queued on Robolectric's main looper; listener callbacks posted to the
            // main thread run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String last() {
        // Returns an empty string before the first callback, so the startsWith checks in awaitEnd
        // are safe on an empty log.
        return events.isEmpty() ? "" : events.get(events.size() - 1);
    }

    private void update(String md5) throws InterruptedException {
        // Clears the log so that a success or error left over from the previous call cannot end
        // awaitEnd at once.
        events.clear();
        UpdateUtil.setOnUpdateProgress(new UpdateUtil.OnUpdateProgress() {
            @Override
            public void onSuccess(File apk) {
                events.add("success " + apk.getName());
            }

            @Override
            public void onLoading(String progress) {
                events.add(progress);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallBack) {
                events.add("error " + isOnCallBack);
            }
        });
        UpdateUtil.downloadApk(context, "https://portal.example/app.apk", md5);
        awaitEnd();
    }

    @Test
    public void updateApkChecksMd5() throws Exception {
        // The digest is passed in upper case, so this passes only if the comparison ignores hex
        // case.
        update(md5.toUpperCase());
        assertEquals("success update.apk", last());
        // At least one progress entry must be exactly "100%".
        assertTrue(events.contains("100%"));
        File apk = new File(context.getFilesDir(), "update/update.apk");
        assertArrayEquals(DATA, Files.readAllBytes(apk.toPath()));

        // A well-formed 32-hex-digit digest that differs from the real one; the file kept by the
        // first download must be gone afterwards.
        update("0123456789abcdef0123456789abcdef");
        // "error false" means onError was called with isOnCallBack false.
        assertEquals("error false", last());
        assertFalse(apk.exists());
    }

    private void rom(String md5) throws InterruptedException {
        events.clear();
        new MameDownLoadUtil(context).downloadRom(context, "https://play.playbox.example/rom/sf2.zip", "sf2", md5, new MameDownLoadUtil.Listener() {
            @Override
            public void onSuccess(String fullPath, String romKey) {
                events.add("success " + fullPath + " " + romKey);
            }

            @Override
            public void onProgress(long total, long currentLength) {
                events.add(currentLength + "/" + total);
            }

            @Override
            public void onFail() {
                events.add("error");
            }
        });
        awaitEnd();
    }

    @Test
    public void romLandsWhereTheEmulatorLooksAndChecksMd5() throws Exception {
        // The path is taken before downloading, so the test checks that the listener reports this
        // same absolute path and that the bytes land there.
        File rom = MameDownLoadUtil.getRomFile(context, "sf2");
        rom(md5);
        assertEquals("success " + rom.getAbsolutePath() + " sf2", last());
        // Progress is logged as currentLength/total, so a finished transfer must log
        // "20000/20000".
        assertTrue(events.contains(DATA.length + "/" + DATA.length));
        assertArrayEquals(DATA, Files.readAllBytes(rom.toPath()));

        rom("0123456789abcdef0123456789abcdef");
        assertEquals("error", last());
        // The failed check must remove the ROM that the earlier good download left at the same
        // path.
        assertFalse(rom.exists());
    }
}
