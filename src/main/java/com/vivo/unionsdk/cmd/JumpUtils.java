package com.vivo.unionsdk.cmd;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens pages: the host's pages through a JumpCommand, and pages reached by a link (the SDK's own
 * PluginActivity for unionsdk://union.example/openjump, or the host's and the game center's) by an
 * activity intent.
 */
public class JumpUtils {

    private static final String TAG = "JumpUtils";

    /** The link PluginActivity answers to; j_type names its page (1001 a web page). */
    private static final String CLIENT_PAGE_LINK = "unionsdk://union.example/openjump";

    /**
     * Starts the activity the link names. Each param goes along as a string extra, with pkgName
     * (the game the page is for); a link of the SDK's own pages stays in this app.
     */
    public static void jumpToClientActivity(Activity activity, String url, String pkgName, HashMap<String, String> params) {
        if (activity == null) {
            LOG.e(TAG, "jumpToClientActivity, activity is null, url = " + url);
            return;
        }
        // Uri.parse does not check the link; a link no activity answers fails in startActivity and
        // is only logged below.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pinning the package makes the SDK's own page link resolve only to this app's activity,
        // never to another app's one for the same link.
        if (url.startsWith(CLIENT_PAGE_LINK)) {
            intent.setPackage(activity.getPackageName());
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Put after the params, so a "pkgName" entry in params is replaced by the pkgName
        // argument.
        intent.putExtra("pkgName", pkgName);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "jumpToClientActivity failed, url = " + url, e);
        }
    }

    /**
     * Asks the host to open the page a link names: its query params join the given ones and its
     * j_type is the jump type.
     */
    public static void jumpTo(Activity activity, String url, String pkgName, HashMap<String, String> params) {
        Uri uri = Uri.parse(url);
        // A link param with the same name as a given one replaces it, and the caller's map is
        // changed in place.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        // The parsed j_type is the jump type, with 0 as the stringToInt fallback.
        jumpTo(activity, Helpers.stringToInt(params.get("j_type"), 0), pkgName, params);
    }

    public static void jumpTo(Activity activity, int jumpType, String pkgName, HashMap<String, String> params) {
        CommandClient.getInstance().sendCommandToServer(pkgName, new JumpCommand(activity, jumpType, params));
    }

    /**
     * Opens the page in this app (PluginActivity), whatever the host could offer.
     */
    public static void jumpToForceClient(Activity activity, int jumpType, String pkgName, HashMap<String, String> params) {
        // A null params gets a fresh map; a given map is changed in place, since j_type is added
        // to it.
        HashMap<String, String> pageParams = params != null ? params : new HashMap<String, String>();
        // Replaces any j_type already in params, so PluginActivity opens the page jumpType names.
        pageParams.put("j_type", String.valueOf(jumpType));
        jumpToClientActivity(activity, CLIENT_PAGE_LINK, pkgName, pageParams);
    }
}
