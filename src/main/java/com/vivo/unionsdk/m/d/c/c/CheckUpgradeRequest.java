/*
 * Builds the device and version parameters for the update check, posts them and turns the JSON
 * reply into an UpgradeEntity through the parser passed last. The success listener then filters
 * the offer. It calls the callback only for a newer, non-revoked build marked as needing an
 * update. A failed request only logs, so the callback is not called.
 */
package com.vivo.unionsdk.m.d.c.c;

import android.content.Context;
import android.os.Build;

import com.vivo.unionsdk.m.d.VersionCache;
import com.vivo.unionsdk.m.d.VersionInfo;
import com.vivo.unionsdk.m.d.c.b.UpgradeEntity;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;
import com.vivo.unionsdk.report.ReportSender;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpgradeRequest {

    public interface UpgradeCallback {
        void onUpgrade(UpgradeEntity upgradeEntity);
    }

    public static void requestUpgrade(final Context context, final UpgradeCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("vaid", ReportSender.getInstance(context).getVaid());
        data.put("model", Device.getProductName());
        data.put("deviceType", "phone");
        data.put("an", Build.VERSION.RELEASE);
        data.put("av", String.valueOf(Build.VERSION.SDK_INT));
        data.put("nt", NetworkUnit.getConnectionType(context));
        data.put("sdkVersion", String.valueOf(4920));

        // The current plugin's versionCode is sent, or 0 when VersionCache has no latest version.
        VersionInfo currentVersion = VersionCache.getInstance(context).getLatestVersion();
        data.put("version", String.valueOf(currentVersion != null ? currentVersion.versionCode : 0L));


        HttpRequest.request("https://update-check.example/base/sdkUpdateCheck", data,
                new DataLoadListener() {
                    @Override
                    public void onDataLoadSucceeded(DataResult dataResult) {
                        // The cast relies on the parser below, which always returns an
                        // UpgradeEntity.
                        UpgradeEntity upgradeEntity = (UpgradeEntity) dataResult;
                        // Stops unless the server's version is strictly higher: with a local code
                        // of 12, a reply of 12 is ignored and 13 passes.
                        if (currentVersion != null &&
                                currentVersion.versionCode >= upgradeEntity.version) {
                            LOG.d("CheckUpgradeRequest", "request, now version bigger than server!");
                            return;
                        }

                        // A build removed through VersionCache.uninstall is revoked and is not
                        // offered again.
                        if (VersionCache.getInstance(context).isRevoked(upgradeEntity.versionName)) {
                            LOG.d("CheckUpgradeRequest", "request, now version is revoked! version = " + upgradeEntity.versionName);
                            return;
                        }

                        // Also covers an empty reply, which the parser turns into needUpdate
                        // false.
                        if (!upgradeEntity.needUpdate) {
                            LOG.d("CheckUpgradeRequest", "request, no update version!");
                            return;
                        }

                        callback.onUpgrade(upgradeEntity);
                    }

                    @Override
                    public void onDataLoadFailed(DataLoadError dataLoadError) {
                        LOG.e("CheckUpgradeRequest", "check upgrade failed");
                    }
                }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject object) {
                UpgradeEntity upgradeEntity = new UpgradeEntity();

                // 当前是最新
                if (object == null) {
                    upgradeEntity.needUpdate = false;
                    return upgradeEntity;
                }

                // Each field is read through JsonParser; fileSize is read but its value is
                // discarded.
                upgradeEntity.needUpdate = JsonParser.getBoolean(object, "needUpdate");
                upgradeEntity.versionName = JsonParser.getString(object, "versionName");
                upgradeEntity.version = JsonParser.getInt(object, "version");
                upgradeEntity.downloadUrl = JsonParser.getString(object, "downloadUrl");
                JsonParser.getLong(object, "fileSize");
                upgradeEntity.fileMd5 = JsonParser.getString(object, "fileMd5");

                return upgradeEntity;
            }
        });
    }
}
