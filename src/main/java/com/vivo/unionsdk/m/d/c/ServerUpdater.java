/*
 * Asks the server for a newer plugin and, when one is offered, decides by network type whether to
 * download it now. Mobile data is used at most once per 24 hours, and only while the stored
 * allowMobileDownload setting is "true", which is also its default. Otherwise Wi‑Fi is required,
 * and with neither the offer is dropped until the next check.
 */
package com.vivo.unionsdk.m.d.c;

import android.content.Context;

import com.vivo.unionsdk.AppStateStore;
import com.vivo.unionsdk.m.d.c.b.UpgradeEntity;
import com.vivo.unionsdk.m.d.c.c.CheckUpgradeRequest;
import com.vivo.unionsdk.m.d.c.c.DownloadRequest;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;

public class ServerUpdater {
    public static void checkUpgrade(final Context context) {
        CheckUpgradeRequest.requestUpgrade(context, new CheckUpgradeRequest.UpgradeCallback() {
            @Override
            public void onUpgrade(UpgradeEntity entity) {
                if (entity == null) {
                    LOG.d("ServerUpdater", "checkUpgradeAsync, entity is null!");
                    return;
                }

                LOG.d("ServerUpdater", "find upgrade version " + entity.versionName);

                long curTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 is 86,400,000 ms. The mobile branch is tested first, so the
                // Wi‑Fi branch runs only when any of its three conditions fails.
                if ("true".equals(AppStateStore.getInstance(context).getString("allowMobileDownload", "true"))
                        && curTime - AppStateStore.getInstance(context).getLastMobileDownloadTime()
                        > 24 * 60 * 60 * 1000 && NetworkUnit.isMobileNetConnected(context)) {

                    LOG.d("ServerUpdater", "mobile download once, time=" + curTime);
                    startDownload(context, entity);
                    // The timestamp is saved once the download is started, whatever its outcome,
                    // so a failed mobile download still uses up the day's allowance.
                    AppStateStore.getInstance(context).setLastMobileDownloadTime(curTime);
                } else if (NetworkUnit.isWifiConnected(context)) {
                    LOG.d("ServerUpdater", "wifi direct download");
                    startDownload(context, entity);
                }
            }
        });
    }

    private static void startDownload(Context context, UpgradeEntity entity) {
        DownloadRequest.download(context, entity);
    }
}
