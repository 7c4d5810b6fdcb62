/*
 * A single shared instance keeps at most one repeating Runnable on a main-looper Handler; interval
 * replaces any running task and cancel removes it. All scheduling goes through the same Handler,
 * so doNext always runs on the main thread.
 */
package com.briteto.roamtool.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程上的周期任务，同一时间只有一个：interval 先停掉上一个，cancel 停掉当前的
 */
public class RxTimerTool {
    private static final RxTimerTool instance = new RxTimerTool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public interface IRxNext {
        /** @param number 第几次（从 0 起） */
        void doNext(long number);
    }

    public static RxTimerTool getInstance() {
        return instance;
    }

    /** 每隔 millis 毫秒在主线程调一次 next，第一次在 millis 之后 */
    public synchronized void interval(long millis, IRxNext next) {
        cancel();
        task = new Runnable() {
            // Per-task counter starting at 0 and incremented after each call.
            long number;

            @Override
            public void run() {
                // Rescheduling before doNext means a cancel or new interval called from inside
                // doNext still removes the just-posted run, because task is this same Runnable.
                handler.postDelayed(this, millis);
                next.doNext(number++);
            }
        };
        // The first run comes after one period: millis 1000 gives calls at about 1s, 2s and 3s
        // with numbers 0, 1 and 2.
        handler.postDelayed(task, millis);
    }

    public synchronized void cancel() {
        if (task != null) {
            // removeCallbacks drops every pending post of this Runnable, so no further run
            // happens.
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
