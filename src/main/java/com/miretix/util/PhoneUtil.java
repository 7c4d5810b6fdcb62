/*
 * Reads hardware facts on demand: the CPU name from /proc/cpuinfo with a Build fallback, the core
 * count from the runtime, and total RAM from ActivityManager scaled by a FormatUtil.FileUnit. No
 * state is kept between calls.
 */
package com.miretix.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 设备硬件信息
 */
public class PhoneUtil {

    /** CPU 名称：/proc/cpuinfo 的 Hardware（或 model name）行，读不到时为 Build.HARDWARE */
    public static String getCpuName() {
        // try-with-resources closes the reader whether a line is found, the file ends, or reading
        // fails.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The first line starting with either prefix that has a colon wins; ARM kernels
                // usually list Hardware, x86 ones model name.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    int colon = line.indexOf(':');
                    // A matching line without a colon is skipped and scanning continues.
                    if (colon >= 0) return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException ignored) {
        }
        // Reached when the file has no usable line or cannot be read.
        return Build.HARDWARE;
    }

    /** CPU 核数 */
    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** 总内存，按 unit 换算 */
    public static double getTotalMemory(Context context, FormatUtil.FileUnit unit) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes, so the result is bytes over unit.bytes; e.g. 4294967296 bytes with
        // unit.bytes 1073741824 gives 4.0.
        return (double) info.totalMem / unit.bytes;
    }
}
