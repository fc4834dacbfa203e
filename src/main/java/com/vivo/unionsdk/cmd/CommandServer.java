package com.vivo.unionsdk.cmd;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app type each game package that set up the host link declared, kept in SharedPreferences,
 * for code that asks about a package other than the running game's (or before its init).
 */
public class CommandServer {

    private static CommandServer instance;

    private final SharedPreferences prefs;

    private CommandServer(Context context) {
        // Uses the application context, so the singleton holds no activity. Entries are keyed by
        // package name.
        prefs = context.getApplicationContext().getSharedPreferences("union_client_types", Context.MODE_PRIVATE);
    }

    /**
     * The context only matters on the first call; later calls ignore theirs.
     */
    public static synchronized CommandServer getInstance(Context context) {
        if (instance == null) {
            instance = new CommandServer(context);
        }
        return instance;
    }

    public void setAppType(String pkgName, int appType) {
        // apply writes to disk in the background, but getAppType sees the new value at once.
        prefs.edit().putInt(pkgName, appType).apply();
    }

    /** -1 (unset) for a package that never declared one. */
    public int getAppType(String pkgName) {
        return prefs.getInt(pkgName, -1);
    }
}
