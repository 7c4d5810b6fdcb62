/*
 * Hands out two lazily created executors, each with one worker thread and an unbounded queue, so
 * tasks on a pool run one at a time in submission order. Different pools run in parallel with each
 * other.
 */
package com.miretix.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池。发送控制指令的池都是单线程，保证按提交顺序发送。
 */
public class ThreadManager {
    private static ThreadPoolExecutor combineKeyPool;
    private static ThreadPoolExecutor rtSendControlPool;

    /** 组合键发送线程池 */
    public static synchronized ThreadPoolExecutor combineKeyTheadPool() {
        if (combineKeyPool == null) combineKeyPool = singleThreadPool();
        return combineKeyPool;
    }

    /** 键鼠控制指令发送线程池 */
    public static synchronized ThreadPoolExecutor getRtSendControlTheadPool() {
        if (rtSendControlPool == null) rtSendControlPool = singleThreadPool();
        return rtSendControlPool;
    }

    private static ThreadPoolExecutor singleThreadPool() {
        // One core and one max thread with an unbounded LinkedBlockingQueue: extra tasks queue
        // rather than being rejected, and the core thread does not time out.
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
    }
}
