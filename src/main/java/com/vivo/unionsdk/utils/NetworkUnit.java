package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUnit {

    /**
     * "wifi", "mobile", "other" for any other connected type, or "none".
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }

    public static boolean isMobileNetConnected(Context context) {
        return "mobile".equals(getConnectionType(context));
    }

    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(getConnectionType(context));
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable t) {
            LOG.w("NetworkUnit", "getActiveNetwork", t);
            return null;
        }
    }
}
