package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;
import com.vivo.unionsdk.report.ReportHelper;
import com.vivo.unionsdk.utils.LOG;

/**
 * Collects errors the SDK meets at run time: each one is logged and reported as event 9101.
 */
public class StabilityMonitor {
    private static final String TAG = "StabilityMonitor";
    private static StabilityMonitor instance;

    public static synchronized StabilityMonitor getInstance() {
        if (instance == null) {
            instance = new StabilityMonitor();
        }
        return instance;
    }

    /**
     * @param caught true when the SDK caught the error itself and went on; it is sent as custom1
     *               ("1" or "0"), followed by the error's class name and message.
     */
    public void report(Throwable error, boolean caught) {
        if (error == null) {
            return;
        }
        // Logged before the context check, so an error met before the application exists is still
        // logged, though not reported.
        LOG.e(TAG, "report, caught = " + caught, error);
        Context context = HostContextHolder.getContext();
        if (context == null) {
            return;
        }
        // getMessage may be null; String.valueOf then sends the text "null".
        ReportHelper.reportEvent(context, "9101", caught ? "1" : "0", error.getClass().getName(),
                String.valueOf(error.getMessage()));
    }
}
