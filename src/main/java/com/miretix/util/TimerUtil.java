/*
 * Runs a subclass's runnable() repeatedly on a java.util.Timer, owning one timer at a time that
 * start replaces and stop cancels.
 */
package com.miretix.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重复定时器：子类实现 runnable()，它在定时器的后台线程执行（要改界面需自行切回主线程）。
 * start 时若已在运行，先停掉再按新参数重新开始。
 */
public abstract class TimerUtil {
    private Timer timer;

    public abstract void runnable();

    /**
     * @param delay  首次执行前等待的毫秒数
     * @param period 两次执行之间的毫秒数
     */
    public synchronized void start(float delay, float period) {
        stop();
        // A daemon thread, named after the subclass, does not keep the JVM alive.
        timer = new Timer(getClass().getSimpleName(), true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runnable();
            }
        }, (long) delay, (long) period);
    }

    public synchronized void stop() {
        if (timer != null) {
            // A cancelled Timer cannot be rescheduled, which is why start builds a new one.
            timer.cancel();
            timer = null;
        }
    }
}
