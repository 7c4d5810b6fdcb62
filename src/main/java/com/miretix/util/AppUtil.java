/*
 * Checks installation by asking PackageManager for the package; NameNotFoundException signals that
 * it is not installed, so no other exception is caught.
 */
package com.miretix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用相关
 */
public class AppUtil {

    /** 指定包名的应用是否已安装 */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
