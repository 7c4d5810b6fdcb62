/*
 * Reads a channel string from application meta-data once and caches it in a static field for the
 * rest of the process. The method is synchronized, so concurrent first calls perform the lookup
 * only once.
 */
package com.briteto.roamtool.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：清单 application 下 meta-data "CHANNEL" 的值，没有配置时为 "official"
 */
public class ChannelUtil {
    private static String channel;

    public static synchronized String getChannel(Context context) {
        if (channel == null) {
            // Assigned before the lookup, so a missing key or failed lookup still caches
            // "official" and later calls never retry.
            channel = "official";
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                    // String.valueOf turns non-string meta-data into text, e.g. an integer 123
                    // becomes "123".
                    channel = String.valueOf(info.metaData.get("CHANNEL"));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return channel;
    }
}
