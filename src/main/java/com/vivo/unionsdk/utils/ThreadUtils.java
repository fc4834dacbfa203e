package com.vivo.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs SafetyTasks on the main looper or on a shared pool of worker threads.
 */
public class ThreadUtils {
    private static final AtomicInteger threadCount = new AtomicInteger();

    public static ThreadFactory sThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "union-thread-" + threadCount.incrementAndGet());
        }
    };

    private static final ExecutorService workers = Executors.newCachedThreadPool(sThreadFactory);

    /**
     * Runs the task at once when called on the main thread, otherwise posts it to the main looper.
     */
    public static void runOnUiThread(SafetyTask task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void runOnUiThread(long delayMillis, SafetyTask task) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delayMillis);
    }

    public static void runOnWorkerThread(SafetyTask task) {
        workers.execute(task);
    }
}
