/*
 * Detects a repeated press of the same key within a time window, keeping the last press in static
 * fields so every built instance shares one history.
 */
package com.miretix.util;

import android.os.SystemClock;

/**
 * 连按判断，如“再按一次退出”：同一按键在 seconds 秒内按第二次算双击。
 * 上次按下的记录是静态的，每次 build 出的新对象共用。
 */
public class ClickUtil {
    private static int lastKey;
    private static long lastTime;
    private static boolean waiting; // 已按过一次，等待第二次
    private final long intervalMs;

    private ClickUtil(int seconds) {
        this.intervalMs = seconds * 1000L;
    }

    public static ClickUtil build(int seconds) {
        return new ClickUtil(seconds);
    }

    /**
     * 第一次按下回调 onSingleClick；间隔内再按同一键回调 onDoubleClick 并返回 true，之后重新计数
     */
    public boolean isExit(int keyCode, ClickSumListener listener) {
        long now = SystemClock.uptimeMillis();
        boolean isDouble;
        synchronized (ClickUtil.class) {
            // Example with seconds 2: a press at 0 ms is single and sets waiting; the same key at
            // 1500 ms is double; a third press at 1800 ms is single again because waiting was
            // cleared.
            isDouble = waiting && lastKey == keyCode && now - lastTime <= intervalMs;
            waiting = !isDouble;
            lastKey = keyCode;
            lastTime = now;
        }
        if (isDouble) {
            listener.onDoubleClick();
        } else {
            listener.onSingleClick();
        }
        return isDouble;
    }

    public interface ClickSumListener {
        void onSingleClick();

        void onDoubleClick();
    }
}
