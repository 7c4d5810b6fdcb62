/*
 * Downloads an update package through OkhttpRequest into files/update/update.apk and relays its
 * progress, completion and failure to one static listener, then launches the system installer. The
 * listener must be set with setOnUpdateProgress before downloadApk, since the download captures
 * the listener current at that moment. Completion calls onSuccess and then install; an install
 * failure is logged and not reported to the listener.
 */
package com.miretix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.miretix.okhttplib.OkhttpRequest;

import java.io.File;

/**
 * 应用更新：下载安装包到 files/update/，报告进度（"42%"），校验 md5，成功后交给系统安装。
 * 回调都在主线程。安装经 FileProvider（authority 为 包名 + ".fileprovider"，路径见 res/xml/update_file_paths.xml）。
 */
public class UpdateUtil {
    private static final String TAG = "UpdateUtil";
    /**
     * Static and shared by every download; replacing it does not affect a download already
     * started.
     */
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

    /**
     * Passing null makes later downloads call back on a null listener.
     */
    public static void setOnUpdateProgress(OnUpdateProgress listener) {
        onUpdateProgress = listener;
    }

    public static void downloadApk(Context context, String url, final String md5) {
        final Context app = context.getApplicationContext();
        // Captured once so every callback of this download goes to the same listener.
        final OnUpdateProgress listener = onUpdateProgress;
        // Each download writes to the same fixed file name.
        final File apk = new File(new File(app.getFilesDir(), "update"), "update.apk");
        // The md5 is passed on to OkhttpRequest.download.
        OkhttpRequest.download(url, apk, md5, new OkhttpRequest.DownloadListener() {
            @Override
            public void onProgress(long done, long total) {
                // Integer percent: 512 of 2048 bytes gives 25, reported as "25%"; an unknown or
                // zero total reports "0%".
                listener.onLoading((total > 0 ? done * 100 / total : 0) + "%");
            }

            @Override
            public void onDone(File file) {
                // The listener hears of success before the installer is started.
                listener.onSuccess(file);
                install(app, file);
            }

            @Override
            public void onFail(Exception e) {
                listener.onError(e, false);
            }
        });
    }

    private static void install(Context context, File apk) {
        try {
            // getUriForFile throws IllegalArgumentException when the file is outside the
            // provider's configured paths; the authority must match the manifest declaration.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed when starting an activity from a non-activity context; the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // Also catches ActivityNotFoundException when no app handles the package MIME type.
            Log.e(TAG, "install failed", e);
        }
    }
}
