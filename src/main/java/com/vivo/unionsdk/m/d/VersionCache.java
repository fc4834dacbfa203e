/*
 * Keeps a persisted registry of downloaded plugin versions: the installed names, the revoked
 * names, a name-to-VersionInfo map and the version with the highest versionCode. One shared
 * instance is loaded from AppStateStore on the first getInstance call. Each mutator then changes
 * the in-memory sets and writes them back between startEdit and commit. Removing a version also
 * passes its VersionInfo to PluginInstaller.uninstall.
 */
package com.vivo.unionsdk.m.d;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.m.b.f.PluginInstaller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VersionCache {
    private Context appContext;
    private Set<String> installedNames;
    private Set<String> revokedNames;
    private Map<String, VersionInfo> versions;
    private VersionInfo latestVersion;
    private AppStateStore storage;

    /**
     * Runs init on every call, but only the first call's context is used; later contexts are
     * ignored.
     */
    public static VersionCache getInstance(Context context) {
        InstanceHolder.instance.init(context);
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        private static final VersionCache instance = new VersionCache();
    }

    private VersionCache() {

    }

    /**
     * Guarded by appContext, so the load runs once. latestVersion starts null and compareTo(null)
     * returns 1, so the first stored version found becomes latest. Names without a stored
     * VersionInfo are skipped.
     */
    private void init(Context app) {
        if (appContext != null) {
            return;
        }

        appContext = app.getApplicationContext();
        storage = AppStateStore.getInstance(appContext);

        installedNames = storage.getInstalledNames();
        revokedNames = storage.getRevokedNames();
        versions = new HashMap<>();

        for (String name : installedNames) {
            VersionInfo info = storage.getVersion(name);
            if (info != null) {
                versions.put(name, info);
                if (info.compareTo(latestVersion) > 0) {
                    latestVersion = info;
                }
            }
        }
    }

    /**
     * Marks the version as installed and no longer revoked. It then keeps at most five entries by
     * deleting the one with the lowest versionCode: with codes 10 to 15 present, 10 is deleted.
     */
    public void addVersion(VersionInfo info) {
        storage.startEdit();
        revokedNames.remove(info.versionName);
        installedNames.add(info.versionName);
        versions.put(info.versionName, info);
        if (info.compareTo(latestVersion) > 0) {
            latestVersion = info;
        }

        if (versions.size() > 5) {
            VersionInfo oldInfo = null;
            for (VersionInfo item : versions.values()) {
                if (oldInfo == null || oldInfo.compareTo(item) > 0) {
                    oldInfo = item;
                }
            }

            if (oldInfo != null) {
                deleteVersion(oldInfo.versionName);
            }
        }

        storage.saveVersion(info);
        storage.saveRevokedNames(revokedNames);
        storage.saveInstalledNames(installedNames);
        storage.commit();
    }

    public void deleteVersion(String name) {
        storage.startEdit();
        VersionInfo info = versions.remove(name);
        installedNames.remove(name);
        revokedNames.remove(name);
        if(info != null){
            PluginInstaller.uninstall(appContext, info);
        }
        storage.removeVersion(name);
        storage.saveRevokedNames(revokedNames);
        storage.saveInstalledNames(installedNames);
        storage.commit();

    }


    /**
     * Unlike deleteVersion, this marks the name as revoked so the update check skips it. When the
     * removed entry was the latest, it recomputes latestVersion by scanning the remaining
     * installed names.
     */
    public void uninstall(String name) {
        storage.startEdit();

        VersionInfo info = versions.get(name);
        if (info == null) {
            return;
        }
        installedNames.remove(name);
        revokedNames.add(name);

        versions.remove(name);
        if (info == latestVersion) {
            latestVersion = null;

            // find new latest version
            for (String installedName : installedNames) {
                VersionInfo installed = versions.get(installedName);
                if (installed != null && installed.compareTo(latestVersion) > 0) {
                    latestVersion = installed;
                }
            }
        }

        // 保留 10
        if (revokedNames.size() > 10) {
            String key = null;
            for (String item : revokedNames) {
                if (key == null || key.compareTo(item) >= 0) {
                    key = item;
                }
            }
            revokedNames.remove(key);
        }

        PluginInstaller.uninstall(appContext, info);
        storage.removeVersion(name);
        storage.saveRevokedNames(revokedNames);
        storage.saveInstalledNames(installedNames);
        storage.commit();
    }

    /**
     * Failures are swallowed, so the caller gets no sign whether the name was cleared.
     */
    public void unrevoke(String name) {
        try {
            storage.startEdit();
            revokedNames.remove(name);
            storage.saveRevokedNames(revokedNames);
            storage.commit();
        } catch (Throwable e) {
        }
    }

    /**
     * Can be null, for example before any version is loaded or added, or after the last one is
     * uninstalled.
     */
    public VersionInfo getLatestVersion() {
        return latestVersion;
    }

    public boolean isRevoked(String name) {
        return revokedNames.contains(name);
    }
}
