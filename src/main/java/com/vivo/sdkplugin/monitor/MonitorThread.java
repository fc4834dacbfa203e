/*
 * Background looper thread that owns one MonitorHandler. start launches the thread, then builds
 * the handler on its looper and schedules the first tick, while quitSafely cancels pending ticks
 * before ending the looper.
 */
package com.vivo.sdkplugin.monitor;

import android.os.HandlerThread;

import com.vivo.unionsdk.utils.LOG;

public class MonitorThread extends HandlerThread {

    private MonitorHandler handler = null;
    private final long interval;
    private final int maxCount;
    private final String taskName;
    private final MonitorListener listener;

    public MonitorThread(String taskName, long interval, int maxCount, MonitorListener listener) {
        super(taskName);
        this.taskName = taskName;
        this.interval = interval;
        this.maxCount = maxCount;
        this.listener = listener;
    }

    @Override
    public boolean quitSafely() {
        LOG.d("MonitorThread", "QUIT");
        this.handler.cancelMonitor();
        this.handler = null;
        return super.quitSafely();
    }

    @Override
    public synchronized void start() {
        LOG.d("MonitorThread", "[MONITOR_FLOAT]START:taskName = " + this.taskName);
        super.start();
        // getLooper blocks until the started thread has prepared its looper, which is why the
        // handler is created after super.start.
        this.handler = new MonitorHandler(this.getLooper(), this.taskName, this.interval, this.maxCount, this.listener);
        this.handler.scheduleMonitor();
    }
}
