package com.vivo.unionsdk.m.b.f;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.m.d.VersionCache;
import com.vivo.unionsdk.m.d.VersionInfo;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;

/**
 * Installs a downloaded plug-in version under files/vivounionsdk_update/plugins/<versionName>/
 * and records it in VersionCache; uninstall only deletes files (VersionCache keeps its own
 * records and calls uninstall itself).
 */
public class PluginInstaller {
    private static final String TAG = "PluginInstaller";

    private static File pluginDir(Context context, String versionName) {
        return new File(context.getFilesDir(), "vivounionsdk_update/plugins/" + versionName);
    }

    /**
     * Moves the apk at info.apkPath into the version's folder, points apkPath there, marks it
     * installed and adds it to VersionCache; false when the apk is missing or cannot be moved.
     */
    public static boolean install(Context context, VersionInfo info) {
        if (info == null || TextUtils.isEmpty(info.apkPath) || TextUtils.isEmpty(info.versionName)) {
            return false;
        }
        File apk = new File(info.apkPath);
        File dir = pluginDir(context, info.versionName);
        File target = new File(dir, "base.apk");
        // mkdirs creates the folder on a first install; an existing folder is reused.
        if (!apk.isFile() || !(dir.isDirectory() || dir.mkdirs())) {
            LOG.e(TAG, "install, no apk or folder for " + info.versionName);
            return false;
        }
        // A left-over copy of the same version is replaced.
        target.delete();
        // renameTo can fail, for example across file systems; the download is then left where it
        // was.
        if (!apk.renameTo(target)) {
            LOG.e(TAG, "install, cannot move " + apk + " to " + target);
            return false;
        }
        // Changed only after the move, so a failed install leaves info pointing at the download.
        info.apkPath = target.getAbsolutePath();
        info.hasInstalled = true;
        // Added last, so VersionCache gets a version only once its apk is in place.
        VersionCache.getInstance(context).addVersion(info);
        LOG.d(TAG, "install, version " + info.versionName + " installed");
        return true;
    }

    /**
     * Deletes the version's folder, its download and the file at info.apkPath.
     */
    public static void uninstall(Context context, VersionInfo info) {
        if (info == null) {
            return;
        }
        if (!TextUtils.isEmpty(info.apkPath)) {
            // Also removes an apk that was never moved into the folder.
            new File(info.apkPath).delete();
        }
        if (!TextUtils.isEmpty(info.versionName)) {
            delete(pluginDir(context, info.versionName));
            new File(context.getFilesDir(), "vivounionsdk_update/download/ver_" + info.versionName).delete();
        }
        LOG.d(TAG, "uninstall, version " + info.versionName);
    }

    private static void delete(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A folder goes only after its children, since File.delete leaves a non-empty folder in
        // place.
        file.delete();
    }
}
