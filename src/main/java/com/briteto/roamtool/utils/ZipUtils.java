/*
 * Downloads an H5 game zip into cache/zip through OkhttpRequest, which also receives the expected
 * md5. It then opens the finished file with ZipFile to find the top folder of its first entry, and
 * hands both the file and that folder name to the listener. UnZipFolder later streams an archive
 * into a directory and rejects any entry whose resolved path falls outside that directory.
 */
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
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import okhttp3.HttpUrl;

/**
 * H5 游戏包：下载到 cache/zip/，核对 md5，交出包和包里最上层的目录名；解压
 */
public class ZipUtils {

    /** 下载 url 到 cache/zip/（文件名取地址的最后一段），md5 不一致时删掉文件并报错。回调在主线程 */
    public static void downloadZip(Context context, String url, final String md5, final DownloadZipListener listener) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL. The
        // error is posted to the main looper, so even this early failure reaches the listener
        // asynchronously.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onError(new IOException("下载地址无效: " + url)));
            return;
        }
        File zip = new File(new File(context.getCacheDir(), "zip"), httpUrl.pathSegments().get(httpUrl.pathSize() - 1));
        OkhttpRequest.download(url, zip, md5, new OkhttpRequest.DownloadListener() {
            @Override
            public void onProgress(long done, long total) {
                // Progress is computed in long arithmetic before the cast, so large files cannot
                // overflow. For example, 512 of 2048 bytes gives 512*100/2048 = 25. An unknown
                // total (zero or less) reports 0 instead of dividing by zero.
                listener.onLoading(total > 0 ? (int) (done * 100 / total) : 0);
            }

            @Override
            public void onDone(File file) {
                try {
                    // If topFolder cannot read the archive, or finds it empty, the downloaded file
                    // is deleted so the cache does not keep an unusable package.
                    listener.onSuccess(file, topFolder(file));
                } catch (IOException e) {
                    file.delete();
                    listener.onError(e);
                }
            }

            @Override
            public void onFail(Exception e) {
                listener.onError(e);
            }
        });
    }

    /** 包里第一个条目所在的最上层目录名，条目直接在根上时为 "" */
    private static String topFolder(File zip) throws IOException {
        try (ZipFile file = new ZipFile(zip)) {
            // entries() returns a fresh enumeration on each call, so this test does not consume
            // the element read on the next line.
            if (!file.entries().hasMoreElements()) {
                throw new IOException("空的压缩包: " + zip);
            }
            String name = file.entries().nextElement().getName();
            int slash = name.indexOf('/');
            // "game/index.html" yields "game"; "index.html" has no slash and yields "".
            return slash < 0 ? "" : name.substring(0, slash);
        }
    }

    /** 把 zipPath 解压到 outDir，已有的同名文件被覆盖 */
    public static void UnZipFolder(String zipPath, String outDir) throws IOException {
        // The root is made canonical so that it and each resolved target are compared in the same
        // form, with ".." and symlinks already resolved.
        File root = new File(outDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                // An entry such as "../x" resolves beside the root and is rejected. The appended
                // separator stops a sibling such as "/out2/x" from passing as inside "/out". An
                // entry that resolves to the root itself also fails this test.
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("条目在解压目录之外: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file before its
                // folder entry, or may have no folder entries at all.
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, so
                    // each output file receives only its own bytes.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            }
        }
    }
}
