/*
 * Keeps one bound service connection per package name, together with the application context it is
 * unbound through. hold releases any earlier connection for the package before storing the new
 * one. release takes the entry out under the lock and unbinds outside it, logging a failed unbind
 * instead of throwing.
 */
package com.vivo.unionsdk;

import android.content.Context;
import android.content.ServiceConnection;

import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the connection a package keeps to the plug-in service until release unbinds it.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();
    private final Map<String, Connection> connections = new HashMap<String, Connection>();

    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * Keeps the package's bound connection; a connection held before is released first.
     */
    public void hold(String pkgName, Context context, ServiceConnection connection) {
        release(pkgName);
        synchronized (this) {
            // The application context is stored, so the later unbind goes through the same context
            // object the entry records.
            connections.put(pkgName, new Connection(context.getApplicationContext(), connection));
        }
    }

    public void release(String pkgName) {
        Connection held;
        synchronized (this) {
            held = connections.remove(pkgName);
        }
        // An unknown or already released package does nothing, so release can be called more than
        // once.
        if (held == null) {
            return;
        }
        try {
            held.context.unbindService(held.connection);
        } catch (Exception e) {
            LOG.w("PluginManager", "release " + pkgName, e);
        }
    }

    private static class Connection {
        final Context context;
        final ServiceConnection connection;

        Connection(Context context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }
}
