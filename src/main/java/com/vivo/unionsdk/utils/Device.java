package com.vivo.unionsdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.config.ConfigStore;

public class Device {
    /** The system's device id provider; the id name is appended ("vaid", "oaid"). */
    private static final String ID_PROVIDER_URI = "content://ids.example/id/";
    private static final String[] ID_NAMES = {"vaid", "oaid"};

    public static String getProductName() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    /**
     * Device ids (vaid, oaid) are offered by the system from Android 10 on.
     */
    public static boolean isSupportVaid() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * A plug-in's host fetches the device ids itself.
     */
    public static boolean needHostGetDeviceId() {
        return Helpers.isDynamicEnv();
    }

    /**
     * Reads the ids the system's id provider offers and keeps each one found in ConfigStore
     * ("vaid", "oaid"), where requests and reports read them.
     */
    public static void getDeviceAvalidIds(Context context) {
        if (!isSupportVaid()) {
            return;
        }
        ConfigStore store = new ConfigStore(context);
        for (String name : ID_NAMES) {
            String value = queryId(context, name);
            if (!TextUtils.isEmpty(value)) {
                store.put(name, value);
            }
        }
    }

    private static String queryId(Context context, String name) {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse(ID_PROVIDER_URI + name), null, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("value")) : null;
        } catch (Throwable t) {
            LOG.w("Device", "queryId " + name, t);
            return null;
        }
    }
}
