/*
 * Keeps one MonitorThread per task name in a concurrent map. startTask ignores a name that is
 * already running, and stopTask quits its thread and removes the entry so the name can be started
 * again.
 */
package com.vivo.sdkplugin.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MonitorManager {
    private Map<String, MonitorThread> tasks = new ConcurrentHashMap<>();

    public void stopTask(String task) {
        if (tasks.containsKey(task)) {
            MonitorThread thread = tasks.get(task);
            if (thread != null) {
                thread.quitSafely();
            }
            tasks.remove(task);
        }
    }

    public void startTask(String taskName, long interval, int count, MonitorListener callback) {
        // A repeated start with another interval or listener keeps the running thread's settings.
        if (!tasks.containsKey(taskName)) {
            MonitorThread thread = new MonitorThread(taskName, interval, count, callback);
            tasks.put(taskName, thread);
            thread.start();
        }
    }

    public static MonitorManager getInstance() {
        return MonitorManager.MonitorManagerHolder.INSTANCE;
    }

    private static class MonitorManagerHolder {
        private static final MonitorManager INSTANCE = new MonitorManager();
    }

}
