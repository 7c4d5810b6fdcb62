/*
 * Looks up NotificationManager once at construction and reuses it for every cancel call.
 */
package com.miretix.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 通知管理
 */
public class NotificationUtils {
    private final NotificationManager manager;

    public NotificationUtils(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** 取消 id 对应的通知 */
    public void cancel(int id) {
        // Cancels this app's notification that was posted with that id.
        manager.cancel(id);
    }
}
