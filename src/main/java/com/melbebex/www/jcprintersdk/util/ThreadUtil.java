package com.melbebex.www.jcprintersdk.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-thread executors whose threads carry a name, for the SDK's queues.
 */
public class ThreadUtil {

    public static ThreadPoolExecutor getSingleThreadPool() {
        return getSingleThreadPool("jc-sdk");
    }

    public static ThreadPoolExecutor getSingleThreadPool(String name) {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(),
                runnable -> {
                    Thread thread = new Thread(runnable, name);
                    thread.setDaemon(true);
                    return thread;
                });
    }
}
