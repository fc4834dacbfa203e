package com.vivo.unionsdk.dynamic.client.internal;

import android.content.Context;

import android.util.Log;

/**
 * Gives the application context of the process that hosts the SDK, looked up from the running
 * process (ActivityThread.currentApplication) on each call, so code with no context at hand, such
 * as the file logger, can still reach one. Null before the application exists.
 */
public class HostContextHolder {

    public static Context getContext() {
        try {
            // A framework method reached by reflection; any failure, such as a missing class or
            // method, ends in the catch.
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app == null ? null : ((Context) app).getApplicationContext();
        } catch (Throwable t) {
            // Not LOG: the file logger asks for the context on each record, so a failure logged
            // through it would ask again.
            Log.e("HostContextHolder", "getContext error", t);
            return null;
        }
    }
}
