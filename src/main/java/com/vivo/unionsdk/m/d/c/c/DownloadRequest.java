/*
 * Downloads an offered plugin APK into app storage, checks it and installs it through
 * PluginInstaller, reporting the version and the outcome to StabilityReporter. download saves the
 * stream to a file named after versionName and passes it to handleVersion. Its integer result is
 * the status code: 0 on success, otherwise the code of the first check that failed. On a nonzero
 * result, uninstall is called with the name and code, and a failure is reported. A network error
 * is only logged.
 */
package com.vivo.unionsdk.m.d.c.c;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vivo.unionsdk.dynamic.stability.StabilityReporter;
import com.vivo.unionsdk.m.b.f.PluginInstaller;
import com.vivo.unionsdk.m.d.VersionInfo;
import com.vivo.unionsdk.m.d.c.b.UpgradeEntity;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.s.DownloadListener;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.io.InputStream;

public class DownloadRequest {

    /**
     * Result codes: -1 for a null context or entity, 3 when the file yields no package info, 2
     * when API_VERSION is absent, unparseable or reading it throws, 4 for an MD5 mismatch, 5 for
     * an install failure, 0 for success.
     */
    private static int handleVersion(Context context, String path, UpgradeEntity entity) {
        if (context == null || entity == null) {
            LOG.d("DownloadRequest", "handleVersion, context or entity is null");

            return -1;
        }

        int api_version = 0;
        // Parse api version
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, PackageManager.GET_META_DATA);
            if (info != null) {
                // A null metaData throws here; the catch below leaves api_version at 0, so that
                // case ends as code 2.
                Object val = info.applicationInfo.metaData.get("API_VERSION");
                if (val != null) {
                    api_version = Helpers.stringToInt(val.toString(), 0);
                }
            } else {
                LOG.d("DownloadRequest", "handleVersion, PackageInfo is null");

                return 3;
            }
        } catch (Exception e) {
            LOG.e("DownloadRequest", "handleVersion", e);
        }

        if (api_version == 0) {
            LOG.e("DownloadRequest", "handle version, parse api version error");
            return 2;// api_version 版本错误
        }


        File file = new File(path);
        String md5 = FileUtils.digest(file, "MD5");
        // The check is skipped when either the server value or the computed digest is empty. Case
        // is ignored, so upper- and lower-case hex match.
        if (!TextUtils.isEmpty(entity.fileMd5) && !TextUtils.isEmpty(md5) && !entity.fileMd5.equalsIgnoreCase(md5)) {
            LOG.e("DownloadRequest", "handleVersion, file not match union plugin!");
            return 4;//not equal server md5
        }

        // Name and code come from the server entity, not from the APK. The API_VERSION just read
        // and a SHA-256 digest of the file are added.
        VersionInfo ver = new VersionInfo();
        ver.from = -1;
        ver.digest = FileUtils.digest(file, "SHA-256");
        ver.versionName = entity.versionName;
        ver.versionCode = entity.version;
        ver.apiVersion = api_version;
        ver.apkPath = path;

        boolean install = PluginInstaller.install(context, ver);
        LOG.d("DownloadRequest", "handleVersion, download ok, install package result = " + install);
        if (!install) {
            return 5;//plugin install error!
        }

        return 0;
    }

    public static void download(final Context context, final UpgradeEntity entity) {
        if (entity == null) {
            LOG.d("DownloadRequest", "request, download failed, entity is nul");
            return;
        }

        LOG.d("DownloadRequest", "download version " + entity.versionName);


        HttpRequest.download(entity.downloadUrl, 1, null, new DownloadListener() {
            @Override
            public void onDownloadSucceeded(InputStream inputStream) {
                VersionInfo downloadedVersion = new VersionInfo();
                downloadedVersion.versionCode = entity.version;
                downloadedVersion.versionName = entity.versionName;
                downloadedVersion.from = -1;

                String versionCodeStr = String.valueOf(downloadedVersion.versionCode);
                // The version is reported before the file is written, so it is sent even when the
                // copy fails.
                StabilityReporter.reportVersion(context, String.valueOf(downloadedVersion.versionCode));
                // One file per versionName, e.g. versionName 2.1 goes to
                // files/vivounionsdk_update/download/ver_2.1.
                String filePath = context.getFilesDir().getAbsolutePath() + "/vivounionsdk_update/download/ver_" + entity.versionName;
                if (FileUtils.copyToFile(inputStream, new File(filePath), false)) {
                    int ret = handleVersion(context, filePath, entity);
                    if (ret != 0) {
                        LOG.e("DownloadRequest", "request, plugin error!");
                        try {
                            // downloadedVersion holds only code, name and from, not the path or
                            // digest set in handleVersion. Any exception here is logged and
                            // ignored, so the failure is still reported.
                            PluginInstaller.uninstall(context, downloadedVersion);
                        } catch (Exception error) {
                            LOG.e("DownloadRequest", "request, plugin error, remove!");
                        }
                        StabilityReporter.reportResult(context, 1, ret, versionCodeStr);
                    } else {
                        LOG.d("DownloadRequest", "request, plugin install success!");
                        StabilityReporter.reportResult(context, 0, ret, versionCodeStr);
                    }
                } else {
                    // A failed copy is reported with code 1, which handleVersion never returns.
                    StabilityReporter.reportResult(context, 1, 1, versionCodeStr);
                    LOG.e("DownloadRequest", "request, copy failed!");
                }
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                // Only logged: no StabilityReporter result is sent for a network failure.
                LOG.e("DownloadRequest", "request, download error!");
            }
        }, null);
    }
}
