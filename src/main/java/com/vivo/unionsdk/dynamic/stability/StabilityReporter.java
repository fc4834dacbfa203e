package com.vivo.unionsdk.dynamic.stability;

import android.content.Context;

import com.vivo.unionsdk.report.ReportHelper;

/**
 * Reports the plug-in versions the SDK downloads and how installing them ended.
 */
public class StabilityReporter {

    /**
     * Event 9102: a plug-in version has been downloaded and is about to be installed.
     */
    public static void reportVersion(Context context, String versionCode) {
        ReportHelper.reportEvent(context, "9102", versionCode);
    }

    /**
     * Event 9103 with the result (0 installed, 1 failed), the step's error code (0 when none) and
     * the version code.
     */
    public static void reportResult(Context context, int result, int errorCode, String versionCode) {
        // Each int goes as decimal text; for example, a failed install with error code 3 sends
        // "1", "3" and the version code.
        ReportHelper.reportEvent(context, "9103", String.valueOf(result), String.valueOf(errorCode),
                versionCode);
    }
}
