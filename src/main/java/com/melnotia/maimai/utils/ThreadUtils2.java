/*
 * Schedules work on the main thread through one lazily created main-looper Handler, and on
 * background threads through one lazily created bounded pool. runOnBackgroundDelayed combines
 * both: the delay runs on the main looper, then the task moves to the pool. Null runnables and
 * negative delays are ignored.
 */
package com.melnotia.maimai.utils;

import android.os.Handler;
import android.os.Looper;

import com.melnotia.log.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils2 {
    private static final String TAG = "MMThreadUtils";

    private static ThreadPoolExecutor threadPool;
    private static Handler mainHandler;
    private static final Object lock = new Object();

    private ThreadUtils2() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getMainHandler().post(runnable);
    }

    public static void removeFromMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Cancels only a pending post of this exact object. It cannot cancel a task queued through
        // runOnBackgroundDelayed, which posts a wrapper instead.
        getMainHandler().removeCallbacks(runnable);
    }

    public static void runOnUiThreadDelayed(Runnable runnable, int delayTime) {
        if ((runnable == null) || (delayTime < 0)) {
            return;
        }
        getMainHandler().postDelayed(runnable, delayTime);
    }

    public static void runOnBackground(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        getThreadPool().execute(runnable);

    }

    public static void runOnBackgroundDelayed(final Runnable runnable, long delayTime) {
        if ((runnable == null) || (delayTime < 0)) {
            return;
        }

        getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnBackground(runnable);
            }
        }, delayTime);
    }

    private static ThreadPoolExecutor getThreadPool() {
        if (threadPool == null) {
            int cpuCore = Runtime.getRuntime().availableProcessors();
            // With 8 cores this gives a core size of 4 and a maximum of 17; with 2 cores, a core
            // size of 2 and a maximum of 5.
            int corePoolSize = Math.max(2, Math.min(cpuCore - 1, 4));
            int maximumPoolSize = cpuCore * 2 + 1;
            synchronized (lock) {
                // Checked again under the lock so that only one pool is created when threads race.
                if (threadPool == null) {
                    // Threads beyond the core count start only once the 256-slot queue is full,
                    // and idle ones stop after 30 seconds. A task rejected beyond that is logged
                    // and dropped.
                    threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>(256),
                            Executors.defaultThreadFactory(), new RejectedExecutionHandler() {
                        @Override
                        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                            Logger.tag(TAG).error("ThreadPool rejectedExecution");
                        }
                    });
                }
            }
        }
        return threadPool;
    }

    private static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
