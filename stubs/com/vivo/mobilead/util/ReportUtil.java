// Stand-in for the ad SDK's reporting to its servers of another ad network's responses, clicks and
// exposures: keeps each report (kind, provider id, ad type), so a run can read what was reported.
package com.vivo.mobilead.util;

import java.util.ArrayList;
import java.util.List;

public class ReportUtil {
    private static final List<String> sReports = new ArrayList<>();

    public static void reportTTAdResponse(String providerId, int adType) {
        report("response", providerId, adType);
    }

    public static void reportTTAdClick(String providerId, int adType) {
        report("click", providerId, adType);
    }

    public static void reportTTAdExposure(String providerId, int adType) {
        report("exposure", providerId, adType);
    }

    private static synchronized void report(String kind, String providerId, int adType) {
        sReports.add(kind + " " + providerId + " " + adType);
    }

    /** The reports made since the last call, oldest first, each as "kind providerId adType". */
    public static synchronized List<String> takeReports() {
        List<String> reports = new ArrayList<>(sReports);
        sReports.clear();
        return reports;
    }
}
