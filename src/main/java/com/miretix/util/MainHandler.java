/*
 * Lazily creates a single Handler bound to the main looper, so work posted from any thread runs on
 * the main thread.
 */
package com.miretix.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 单例，用 post / postDelayed 把任务切到主线程
 */
public class MainHandler extends Handler {
    private static volatile MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        // Double-checked locking; volatile makes the constructed instance visible to other
        // threads.
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) instance = new MainHandler();
            }
        }
        return instance;
    }
}
