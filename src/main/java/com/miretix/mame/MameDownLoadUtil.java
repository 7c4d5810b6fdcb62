/*
 * Downloads a game ROM into the per-key zip path and adapts OkhttpRequest's download callbacks to
 * this class's Listener. getRomFile fixes where each key's ROM lives, so downloadRom and any
 * reader of the ROM use the same path.
 */
package com.miretix.mame;

import android.content.Context;

import com.miretix.okhttplib.OkhttpRequest;

import java.io.File;

/**
 * 模拟器 ROM 下载：下载到 getRomFile(context, key)（files/roms/&lt;key&gt;.zip，模拟器按游戏 key 在这里找 ROM），
 * 校验 md5（不一致时删除文件并 onFail）。回调都在主线程。
 */
public class MameDownLoadUtil {
    public interface Listener {
        /**
         * @param fullPath ROM 文件的完整路径
         * @param romKey   游戏 key
         */
        void onSuccess(String fullPath, String romKey);

        void onProgress(long total, long currentLength);

        void onFail();
    }

    public MameDownLoadUtil(Context context) {
    }

    /**
     * 游戏 key 对应的 ROM 文件
     */
    public static File getRomFile(Context context, String key) {
        return new File(new File(context.getFilesDir(), "roms"), key + ".zip");
    }

    public void downloadRom(Context ctx, String url, final String key, final String md5, final Listener listener) {
        OkhttpRequest.download(url, getRomFile(ctx, key), md5, new OkhttpRequest.DownloadListener() {
            @Override
            public void onProgress(long done, long total) {
                // The argument order differs here: OkhttpRequest reports (done, total), but
                // Listener.onProgress takes (total, currentLength).
                listener.onProgress(total, done);
            }

            @Override
            public void onDone(File file) {
                listener.onSuccess(file.getAbsolutePath(), key);
            }

            @Override
            public void onFail(Exception e) {
                // The exception is dropped; OkhttpRequest.download has already deleted the partial
                // or mismatched file.
                listener.onFail();
            }
        });
    }
}
