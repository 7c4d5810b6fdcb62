package com.briteto.roamtool.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.briteto.roamtool.listener.DownloadZipListener;
import com.miretix.okhttplib.OkhttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * H5 游戏包：下载到 cache/zip/，核对 md5，交出包和包里最上层的目录名；解压
 */
public class ZipUtils {

    /** 下载 url 到 cache/zip/（文件名取地址的最后一段），md5 不一致时删掉文件并报错。回调在主线程 */
    public static void downloadZip(Context context, String url, final String md5, final DownloadZipListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            main.post(() -> listener.onError(new IOException("下载地址无效: " + url)));
            return;
        }
        File dir = new File(context.getCacheDir(), "zip");
        final File zip = new File(dir, httpUrl.pathSegments().get(httpUrl.pathSize() - 1));
        Request request = new Request.Builder().url(httpUrl).build();
        OkhttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String topFolder;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    dir.mkdirs();
                    long total = r.body().contentLength();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(zip)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int last = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != last) {
                                last = percent;
                                main.post(() -> listener.onLoading(percent));
                            }
                        }
                    }
                    String actual = String.format("%032x", new BigInteger(1, digest.digest()));
                    if (!actual.equalsIgnoreCase(md5)) {
                        throw new IOException("md5 不一致: " + actual + " != " + md5);
                    }
                    topFolder = topFolder(zip);
                } catch (IOException | NoSuchAlgorithmException e) {
                    zip.delete();
                    main.post(() -> listener.onError(e));
                    return;
                }
                main.post(() -> listener.onSuccess(zip, topFolder));
            }
        });
    }

    /** 包里第一个条目所在的最上层目录名，条目直接在根上时为 "" */
    private static String topFolder(File zip) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            if (!file.entries().hasMoreElements()) {
                throw new IOException("空的压缩包: " + zip);
            }
            String name = file.entries().nextElement().getName();
            int slash = name.indexOf('/');
            return slash < 0 ? "" : name.substring(0, slash);
        }
    }

    /** 把 zipPath 解压到 outDir，已有的同名文件被覆盖 */
    public static void UnZipFolder(String zipPath, String outDir) throws IOException {
        File root = new File(outDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("条目在解压目录之外: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
