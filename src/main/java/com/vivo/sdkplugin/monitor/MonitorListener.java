/*
 * Callback run on each monitor tick with the name of the task that fired.
 */
package com.vivo.sdkplugin.monitor;

public interface MonitorListener {
    void onMonitorTick(String taskName);
}
