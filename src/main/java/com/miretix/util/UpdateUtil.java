package com.miretix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.miretix.okhttplib.OkhttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用更新：下载安装包到 files/update/，报告进度（"42%"），校验 md5，成功后交给系统安装。
 * 回调都在主线程。安装经 FileProvider（authority 为 包名 + ".fileprovider"，路径见 res/xml/update_file_paths.xml）。
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    private static OnUpdateProgress onUpdateProgress;

    public interface OnUpdateProgress {
        void onSuccess(File apk);

        /**
         * @param progress 百分比，如 "42%"
         */
        void onLoading(String progress);

        /**
         * @param isOnCallBack 错误是否出在回调里（下载和校验的错误为 false）
         */
        void onError(Throwable ex, boolean isOnCallBack);
    }

    public static void setOnUpdateProgress(OnUpdateProgress listener) {
        onUpdateProgress = listener;
    }

    public static void downloadApk(Context context, String url, final String md5) {
        final Context app = context.getApplicationContext();
        final OnUpdateProgress listener = onUpdateProgress;
        final Handler main = new Handler(Looper.getMainLooper());
        final File apk = new File(new File(app.getFilesDir(), "update"), "update.apk");
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            main.post(() -> listener.onError(e, false));
            return;
        }
        OkhttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(e, false));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " " + url);
                    }
                    apk.getParentFile().mkdirs();
                    long total = r.body().contentLength();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final String progress = percent + "%";
                                main.post(() -> listener.onLoading(progress));
                            }
                        }
                    }
                    String actual = String.format("%032x", new BigInteger(1, digest.digest()));
                    if (!actual.equalsIgnoreCase(md5)) {
                        throw new IOException("md5 不一致: " + actual + " != " + md5);
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    apk.delete();
                    main.post(() -> listener.onError(e, false));
                    return;
                }
                main.post(() -> {
                    listener.onSuccess(apk);
                    install(app, apk);
                });
            }
        });
    }

    private static void install(Context context, File apk) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.e(TAG, "install failed", e);
        }
    }
}
