package com.miretix.mame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
        final File rom = getRomFile(ctx, key);
        final Handler main = new Handler(Looper.getMainLooper());
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (RuntimeException e) {
            main.post(listener::onFail);
            return;
        }
        OkhttpRequest.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(listener::onFail);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    rom.getParentFile().mkdirs();
                    final long total = r.body().contentLength();
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(rom)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        long lastPercent = -1;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            digest.update(buf, 0, n);
                            done += n;
                            long percent = total > 0 ? done * 100 / total : -1;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                final long current = done;
                                main.post(() -> listener.onProgress(total, current));
                            }
                        }
                    }
                    String actual = String.format("%032x", new BigInteger(1, digest.digest()));
                    if (!actual.equalsIgnoreCase(md5)) {
                        throw new IOException("md5 mismatch");
                    }
                } catch (IOException | NoSuchAlgorithmException e) {
                    rom.delete();
                    main.post(listener::onFail);
                    return;
                }
                main.post(() -> listener.onSuccess(rom.getAbsolutePath(), key));
            }
        });
    }
}
