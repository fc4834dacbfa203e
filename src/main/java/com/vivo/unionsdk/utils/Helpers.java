package com.vivo.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.view.WindowManager;

import com.vivo.unionsdk.dynamic.client.internal.HostContextHolder;

public class Helpers {
    private static final String TAG = "Helpers";

    /**
     * The installed package's version code, or -1 when it is not installed.
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * The installed package's version name, or null when it is not installed.
     */
    public static String getAppVersionName(Context context, String pkgName) {
        PackageInfo info = getPackageInfo(context, pkgName);
        return info == null ? null : info.versionName;
    }

    /**
     * The app's own version as "versionName_versionCode".
     */
    public static String formatPackageVersion(Context context) {
        String pkgName = context.getPackageName();
        return getAppVersionName(context, pkgName) + "_" + getAppVersionCode(context, pkgName);
    }

    public static int stringToInt(String value, int defValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean isVivoMobile() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the SDK classes were loaded apart from the app's own classes, as a plug-in.
     */
    public static boolean isDynamicEnv() {
        Context context = HostContextHolder.getContext();
        return context != null && Helpers.class.getClassLoader() != context.getClassLoader();
    }

    public static boolean isFullScreen(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /**
     * True unless the app is a system app; an unknown app counts as third-party.
     */
    public static boolean isThirdApp() {
        Context context = HostContextHolder.getContext();
        return context == null || (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    public static void killCurrentProcess() {
        LOG.i(TAG, "killCurrentProcess");
        Process.killProcess(Process.myPid());
    }

    public static void openByBrowser(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            activity.startActivity(intent);
        } catch (Exception e) {
            LOG.e(TAG, "openByBrowser " + url, e);
        }
    }

    private static PackageInfo getPackageInfo(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
