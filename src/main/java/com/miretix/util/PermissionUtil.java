/*
 * Asks the user only for the runtime permissions this activity does not yet hold. The request uses
 * one fixed request code, so the answer reaches the activity's onRequestPermissionsResult under
 * that code.
 */
package com.miretix.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限
 */
public class PermissionUtil {
    /**
     * Every request carries this code, so the activity's result handler cannot tell one call's
     * answer from another's by code.
     */
    private static final int REQUEST_CODE = 0x100;

    /** 只申请还未授予的权限，全部已授予时不弹框 */
    public static void requestPermission(Activity activity, String[] permissions) {
        List<String> denied = new ArrayList<>();
        // An empty array leaves the list empty, so no request is made.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            // toArray(new String[0]) sizes the result to the filtered list, e.g. two denied
            // permissions out of five give a two-element array.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
