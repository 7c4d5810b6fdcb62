/*
 * Derives a persistent device serial and reads a process name from procfs. generateSN stores its
 * first result in the briteto_common preferences, and every later call returns that value without
 * reading ANDROID_ID again. getProcessName keeps no state and reads the command-line file for the
 * given pid.
 */
package com.briteto.common.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备编号、进程名
 */
public class CommonUtil {
    private static final String SP_NAME = "briteto_common";
    private static final String KEY_SN = "sn";

    /**
     * 设备唯一编号：ANDROID_ID 加品牌、型号的 MD5（32 位大写十六进制）。
     * 第一次生成后保存，之后一直返回同一个；取不到 ANDROID_ID 时用随机 UUID。
     */
    public static synchronized String generateSN(Application application) {
        SharedPreferences sp = application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String sn = sp.getString(KEY_SN, null);
        // A stored serial is always returned, even if ANDROID_ID, brand or model change later.
        if (sn != null) return sn;
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            // The random fallback is saved below, so it stays fixed for as long as the stored
            // value is kept.
            androidId = UUID.randomUUID().toString();
        }
        // ANDROID_ID, brand and model are joined with no separator; changing this concatenation
        // only affects devices with no stored serial.
        sn = md5(androidId + Build.BRAND + Build.MODEL);
        // apply writes asynchronously. Because the method is synchronized, two callers in this
        // process cannot each store a different serial.
        sp.edit().putString(KEY_SN, sn).apply();
        return sn;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Gives two uppercase hex digits per byte, so 16 digest bytes give 32 characters;
                // a byte of -1 formats as FF because %X treats a Byte as unsigned.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 进程名（读 /proc/pid/cmdline），读不到时返回 null */
    public static String getProcessName(int pid) {
        try (FileInputStream in = new FileInputStream("/proc/" + pid + "/cmdline")) {
            // Only the first 256 bytes are read, so a longer command line is cut off.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            if (len <= 0) return null;
            // cmdline separates arguments with NUL bytes; scanning to the first NUL keeps the
            // program name and drops the arguments.
            int end = 0;
            while (end < len && buf[end] != 0) end++;
            String name = new String(buf, 0, end, StandardCharsets.UTF_8).trim();
            return name.isEmpty() ? null : name;
        } catch (IOException e) {
            // A pid whose process is gone ends up here and gives null, the same as an empty read.
            return null;
        }
    }
}
