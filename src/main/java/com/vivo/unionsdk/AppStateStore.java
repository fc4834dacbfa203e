package com.vivo.unionsdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.LoginResult;
import com.vivo.unionsdk.m.d.VersionInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * App state kept in the SharedPreferences file "union_app_state": switches and values read by
 * key, the privacy agreement per package ("privacyAgreed_" + package), plug-in version records
 * ("version_" + name, with the installed and revoked name sets) and the log upload record.
 */
public class AppStateStore {
    @SuppressLint("StaticFieldLeak")
    private static AppStateStore instance;
    private final Context context;
    private final SharedPreferences prefs;
    /**
     * A batch editor shared by the version edits; it is null between commit and the next edit.
     */
    private SharedPreferences.Editor editor;

    private AppStateStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("union_app_state", Context.MODE_PRIVATE);
    }

    /**
     * A new application context replaces the kept instance.
     */
    public static synchronized AppStateStore getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppStateStore(app);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public long getLastMobileDownloadTime() {
        return prefs.getLong("lastMobileDownloadTime", 0L);
    }

    public void setLastMobileDownloadTime(long time) {
        prefs.edit().putLong("lastMobileDownloadTime", time).apply();
    }

    /**
     * A copy the caller may change; saveInstalledNames stores it back.
     */
    public Set<String> getInstalledNames() {
        // Copied because the set from getStringSet must not be modified in place.
        return new HashSet<String>(prefs.getStringSet("installedNames", new HashSet<String>()));
    }

    public Set<String> getRevokedNames() {
        return new HashSet<String>(prefs.getStringSet("revokedNames", new HashSet<String>()));
    }

    public VersionInfo getVersion(String name) {
        String json = prefs.getString("version_" + name, null);
        return json == null ? null : VersionInfo.fromJson(json);
    }

    /**
     * Starts a batch of version edits; nothing of it is stored until commit.
     */
    public synchronized void startEdit() {
        // Any batch not yet committed is dropped.
        editor = prefs.edit();
    }

    public synchronized void saveVersion(VersionInfo info) {
        // Without startEdit, the edit opens a batch itself; it stays unsaved until commit.
        edit().putString("version_" + info.versionName, VersionInfo.toJson(info));
    }

    public synchronized void saveRevokedNames(Set<String> names) {
        // Copied so that later changes to the caller's set do not reach the stored value.
        edit().putStringSet("revokedNames", new HashSet<String>(names));
    }

    public synchronized void saveInstalledNames(Set<String> names) {
        edit().putStringSet("installedNames", new HashSet<String>(names));
    }

    public synchronized void removeVersion(String name) {
        edit().remove("version_" + name);
    }

    public synchronized void commit() {
        if (editor != null) {
            // commit writes at once, so all the version records of the batch are stored before
            // this returns.
            editor.commit();
            editor = null;
        }
    }

    public String getUploadRecord() {
        return prefs.getString("logUploadRecord", null);
    }

    public void setUploadRecord(String record) {
        prefs.edit().putString("logUploadRecord", record).apply();
    }

    public boolean isReportActivate(String pkgName, boolean defValue) {
        // Keyed by package name, like the privacy agreement.
        return prefs.getBoolean("reportActivate_" + pkgName, defValue);
    }

    /**
     * The open id of the app's signed-in account, or null.
     */
    public String getOpenId() {
        LoginResult login = AccountManager.getInstance().getLoginResult(context.getPackageName());
        return login == null ? null : login.getOpenId();
    }

    /**
     * True when the package's privacy agreement is recorded, so init runs the pass action.
     */
    public boolean shouldInitPrivacy(String pkgName, boolean defValue) {
        return isAgreed(pkgName, defValue);
    }

    public boolean isAgreed(String pkgName, boolean defValue) {
        return prefs.getBoolean("privacyAgreed_" + pkgName, defValue);
    }

    public void setAgreed(String pkgName) {
        // Only true is ever stored here; the class offers no way to withdraw the agreement.
        prefs.edit().putBoolean("privacyAgreed_" + pkgName, true).apply();
    }

    public void setModelEnabled(String key, boolean enabled) {
        // The key is used as given and shares the file with the fixed keys.
        prefs.edit().putBoolean(key, enabled).apply();
    }

    public void setLastLoadTime(long time) {
        prefs.edit().putLong("shortcutsLastLoadTime", time).apply();
    }

    private SharedPreferences.Editor edit() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }
}
