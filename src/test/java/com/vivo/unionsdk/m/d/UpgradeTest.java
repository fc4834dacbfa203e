/*
 * Tests the plug-in upgrade flow. ServerUpdater.checkUpgrade sends the installed version code to
 * /base/sdkUpdateCheck and downloads the served apk into vivounionsdk_update/download. If the apk
 * passes its checks it is moved to plugins/<name>/base.apk and recorded in VersionCache, and each
 * outcome is reported as event 9103. serve sets the server's answer, the apk bytes and the archive
 * info for the download path, so the post-download checks see the API_VERSION the test chooses.
 * VersionCache keeps versions in the union_app_state preferences; add, uninstall, revoke and
 * delete decide which version is latest and which may be downloaded.
 */
package com.vivo.unionsdk.m.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.vivo.unionsdk.UnionTestBase;
import com.vivo.unionsdk.m.d.c.ServerUpdater;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.UnionWebServices.Request;

public class UpgradeTest extends UnionTestBase {
    /**
     * The bytes served for every plug-in; md5() hashes them, so a served fileMd5 matches only when
     * a test passes md5().
     */
    private static final byte[] APK = "plug-in apk".getBytes();

    /**
     * Where the updater downloads ver_<name> before checking it.
     */
    private File download(String versionName) {
        return new File(app.getFilesDir(), "vivounionsdk_update/download/ver_" + versionName);
    }

    /**
     * Where a plug-in ends up after a successful upgrade; its download file is gone by then.
     */
    private File installed(String versionName) {
        return new File(app.getFilesDir(), "vivounionsdk_update/plugins/" + versionName + "/base.apk");
    }

    /** Puts a plug-in on the upgrade service; apiVersion 0 gives an apk without API_VERSION. */
    private void serve(String versionName, int version, int apiVersion, String md5) throws Exception {
        web.upgrade = new JSONObject().put("versionName", versionName).put("version", version)
                .put("downloadUrl", "https://update.example/plugins/" + versionName + ".apk").put("fileMd5", md5);
        web.files.put("/plugins/" + versionName + ".apk", APK);
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        if (apiVersion > 0) {
            info.applicationInfo.metaData.putInt("API_VERSION", apiVersion);
        }
        // The archive info is registered for the download path because the apk is read there,
        // before it is moved.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(download(versionName).getAbsolutePath(), info);
    }

    private static String md5() throws Exception {
        // Lower-case hex, padded to 32 digits so that a leading zero byte is not lost from the
        // BigInteger.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
    }

    private List<Map<String, String>> results() {
        List<Map<String, String>> found = new ArrayList<>();
        // Each 9103 report gives custom1 "0" on success; on failure custom1 is "1", custom2 the
        // failing step and custom3 the version code.
        for (Request request : reports("9103")) {
            found.add(request.params);
        }
        return found;
    }

    @Test
    public void aNewerPluginIsDownloadedInstalledAndRecorded() throws Exception {
        serve("2.1.0", 210, 3, md5());
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> results().size() == 1);
        assertEquals("0", results().get(0).get("custom1"));
        // With nothing installed, the first check sends version "0".
        assertEquals("0", web.requestsTo("/base/sdkUpdateCheck").get(0).params.get("version"));
        VersionInfo latest = VersionCache.getInstance(app).getLatestVersion();
        assertEquals(210, latest.versionCode);
        assertEquals(3, latest.apiVersion);
        assertEquals(installed("2.1.0").getAbsolutePath(), latest.apkPath);
        assertTrue(installed("2.1.0").isFile() && !download("2.1.0").exists());
        // Each installed version is stored as JSON under the key version_<name>.
        assertTrue(app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE).getString("version_2.1.0", "")
                .contains("\"versionCode\":210"));

        // Now up to date: the next check sends the installed version and downloads nothing.
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> web.requestsTo("/base/sdkUpdateCheck").size() == 2);
        Thread.sleep(100);
        // The second check sends 210, and the apk was fetched only once.
        assertEquals("210", web.requestsTo("/base/sdkUpdateCheck").get(1).params.get("version"));
        assertEquals(1, web.requestsTo("/plugins/2.1.0.apk").size());
    }

    @Test
    public void aBadPluginIsRemovedAndReportedWithItsStep() throws Exception {
        // An MD5 that does not match the bytes makes the upgrade fail at step 4, reported with
        // version 220, and the downloaded file is deleted.
        serve("2.2.0", 220, 3, "0123456789abcdef0123456789abcdef");
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> results().size() == 1);
        assertEquals("1 4 220", results().get(0).get("custom1") + " " + results().get(0).get("custom2") + " "
                + results().get(0).get("custom3"));
        assertFalse(download("2.2.0").exists());

        // The day's mobile download is spent: the next one comes over wifi only.
        serve("2.3.0", 230, 0, md5());
        // The update check itself is still made; only the apk request is skipped.
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> web.requestsTo("/base/sdkUpdateCheck").size() == 2);
        Thread.sleep(100);
        assertTrue(web.requestsTo("/plugins/2.3.0.apk").isEmpty());
        // Switching the active network to connected wifi lets the download go ahead. That apk has
        // no API_VERSION, so it fails at step 2 and no latest version is recorded.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> results().size() == 2);
        assertEquals("2", results().get(1).get("custom2"));
        assertNull(VersionCache.getInstance(app).getLatestVersion());
    }

    private static VersionInfo version(String name, int code) {
        VersionInfo info = new VersionInfo();
        info.versionName = name;
        info.versionCode = code;
        return info;
    }

    @Test
    public void versionCacheKeepsFiveVersionsAndRevokesUninstalledOnes() throws Exception {
        VersionCache cache = VersionCache.getInstance(app);
        // Six versions are added but five are kept; the oldest, v1, is dropped from
        // installedNames.
        for (int i = 1; i <= 6; i++) {
            cache.addVersion(version("v" + i, i));
        }
        assertEquals("v6", cache.getLatestVersion().versionName);
        assertFalse(app.getSharedPreferences("union_app_state", Context.MODE_PRIVATE).getStringSet("installedNames", null)
                .contains("v1"));

        // Uninstalling the latest version falls back to v5 and marks v6 as revoked, so a server
        // offering v6 again triggers no download.
        cache.uninstall("v6");
        assertEquals("v5", cache.getLatestVersion().versionName);
        assertTrue(cache.isRevoked("v6"));
        serve("v6", 6, 3, md5());
        ServerUpdater.checkUpgrade(app);
        waitFor(() -> web.requestsTo("/base/sdkUpdateCheck").size() == 1);
        Thread.sleep(100);
        assertTrue(web.requestsTo("/plugins/v6.apk").isEmpty());

        // unrevoke only clears the mark; v6 stays uninstalled.
        cache.unrevoke("v6");
        assertFalse(cache.isRevoked("v6"));
        File apk = installed("v5");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // Pointing v5's apkPath at a real file shows that deleteVersion removes the whole
        // directory holding the apk.
        cache.getLatestVersion().apkPath = apk.getAbsolutePath();
        cache.deleteVersion("v5");
        assertFalse(apk.getParentFile().exists());
        // Deleting the files does not drop v5 from the cache, so it is still the latest.
        assertEquals("v5", cache.getLatestVersion().versionName);
    }
}
