package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;

import com.vivo.unionsdk.utils.Helpers;

/**
 * Describes the host service app the SDK talks to.
 */
public class HostEnvironment {
    private static final String HOST_PACKAGE = "com.vivo.sdkplugin";
    private static HostEnvironment instance;

    /**
     * Synchronized so threads racing on the first call still share one instance.
     */
    public static synchronized HostEnvironment getInstance() {
        if (instance == null) {
            instance = new HostEnvironment();
        }
        return instance;
    }

    /**
     * The installed host's version code as text, read on each call so an upgrade shows at once;
     * "0" when the host is not installed or no context is known yet.
     */
    public String getHostVersion() {
        Context context = HostContextHolder.getContext();
        if (context == null) {
            return "0";
        }
        // A negative version code is reported as "0", the same as a missing context.
        return String.valueOf(Math.max(0, Helpers.getAppVersionCode(context, HOST_PACKAGE)));
    }
}
