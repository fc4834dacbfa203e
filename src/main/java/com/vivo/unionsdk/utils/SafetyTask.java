package com.vivo.unionsdk.utils;

/**
 * A task whose failures are logged and never escape: run() calls doTask() and catches any
 * throwable.
 */
public abstract class SafetyTask implements Runnable {

    public abstract void doTask();

    @Override
    public final void run() {
        try {
            doTask();
        } catch (Throwable t) {
            LOG.e("SafetyTask", "task failed: " + getClass().getName(), t);
        }
    }
}
