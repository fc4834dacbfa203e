/*
 * Handler that repeats a tick on its looper: each message with what 1 calls the listener and
 * schedules the next one after the fixed interval. scheduleMonitor starts or restarts the cycle,
 * and cancelMonitor removes pending ticks. A positive maxCount caps the number of ticks.
 */
package com.vivo.sdkplugin.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.unionsdk.utils.LOG;

public class MonitorHandler extends Handler {

    private int count = 0;
    private final long interval;
    private final int maxCount;
    private final String taskName;
    private final MonitorListener listener;

    public MonitorHandler(Looper looper, String taskName, long interval, int maxTimes, MonitorListener listener) {
        super(looper);
        this.taskName = taskName;
        this.interval = interval;
        this.maxCount = maxTimes;
        this.listener = listener;
    }

    @Override
    public void dispatchMessage(Message message) {
        super.dispatchMessage(message);
        // Only what 1 messages drive the loop; other messages are dispatched normally and ignored
        // here.
        if (message.what == 1) {
            this.executeMonitor();
        }

    }

    private void executeMonitor() {
        LOG.d("MonitorHandler", "[MONITOR_FLOAT]executeMonitor:current=" + this.count + ", max = " + this.maxCount + ", taskName = " + this.taskName + ", time = " + this.interval);
        // a max count below 1 means no limit
        if (this.maxCount >= 1 && this.maxCount <= this.count) {
            return;
        }

        ++this.count;
        if (this.listener != null) {
            this.listener.onMonitorTick(this.taskName);
        }

        this.sendMessageDelayed(this.createMessage(), this.interval);
    }

    private Message createMessage() {
        Message message = new Message();
        message.what = 1;
        return message;
    }

    public void scheduleMonitor() {
        // Removing any pending tick first keeps a restart from running two parallel cycles.
        if (this.hasMessages(1)) {
            this.removeMessages(1);
        }

        this.sendMessageDelayed(this.createMessage(), this.interval);
    }

    public void cancelMonitor() {
        this.removeMessages(1);
    }
}
