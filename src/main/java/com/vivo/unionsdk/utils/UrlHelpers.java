package com.vivo.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.vivo.unionsdk.config.ConfigStore;

import java.util.Map;

public class UrlHelpers {

    /**
     * Appends the params, URL-encoded, as a query: after "?" or, when the URL has one, after "&".
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char last = url.isEmpty() ? '?' : url.charAt(url.length() - 1);
        if (!url.contains("?")) {
            sb.append('?');
        } else if (last != '?' && last != '&') {
            sb.append('&');
        }
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!first) {
                sb.append('&');
            }
            first = false;
            sb.append(Uri.encode(entry.getKey())).append('=');
            if (entry.getValue() != null) {
                sb.append(Uri.encode(entry.getValue()));
            }
        }
        return sb.toString();
    }

    /**
     * Puts the device's model ("model"), system version ("an", "av"), network type ("nt") and ids
     * ("vaid", "oaid").
     */
    public static void appendDeviceParams(Context context, Map<String, String> params) {
        ConfigStore store = new ConfigStore(context);
        params.put("model", Device.getProductName());
        params.put("an", Build.VERSION.RELEASE);
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("nt", NetworkUnit.getConnectionType(context));
        params.put("vaid", store.get("vaid", ""));
        params.put("oaid", store.get("oaid", ""));
    }

    /**
     * Puts what every account request carries: package, app version, SDK version and the device
     * params.
     */
    public static void appendAccountGeneralParams(Activity activity, Map<String, String> params) {
        String pkgName = activity.getPackageName();
        params.put("pkgName", pkgName);
        params.put("appVersion", String.valueOf(Helpers.getAppVersionCode(activity, pkgName)));
        params.put("sdkVersion", String.valueOf(4920));
        appendDeviceParams(activity, params);
    }

    /**
     * The URL without its query and fragment.
     */
    public static String getPureUrl(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}
