package com.vivo.unionsdk.report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.vivo.unionsdk.AccountStore;
import com.vivo.unionsdk.SdkConstants;
import com.vivo.unionsdk.channel.ChannelInfoManager;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.NetworkUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts report maps as forms to SdkConstants.REPORT_URL, one request per report, on a worker
 * thread; a failed report is logged and dropped.
 */
public class ReportSender {
    private static final String TAG = "ReportSender";

    /**
     * Only the application context is kept (see the constructor), so no Activity is held by the
     * static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static ReportSender instance;

    private final Context context;

    private ReportSender(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new application context replaces the kept instance.
     */
    public static synchronized ReportSender getInstance(Context context) {
        // Compared by identity; a different application context gets a fresh instance. The method
        // is synchronized so callers on several threads share one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ReportSender(context);
        }
        return instance;
    }

    /**
     * Sends a copy of params with the common params and, when given, the app type, package,
     * account id and account token ("appType", "pkgName", "accountId", "accountToken").
     */
    public static void send(Map<String, String> params, Context context, int appType,
                            String pkgName, String accountId, String accountToken,
                            boolean withDeviceInfo) {
        // Works on a copy, so the caller's map is never changed.
        HashMap<String, String> report = new HashMap<String, String>(params);
        // The common params go in first, so a non-null pkgName below replaces the context's
        // package. Keys of the same name already in params are overwritten.
        addCommonParams(report, context, withDeviceInfo);
        // Always put, -1 included.
        report.put("appType", String.valueOf(appType));
        putIfNotNull(report, "pkgName", pkgName);
        putIfNotNull(report, "accountId", accountId);
        putIfNotNull(report, "accountToken", accountToken);
        getInstance(context).submit(report);
    }

    /**
     * Puts the package, app version, SDK version and time; with device info also the model,
     * system version, network type, vaid and channel info.
     */
    public static void addCommonParams(HashMap<String, String> params, Context context,
                                       boolean withDeviceInfo) {
        params.put("pkgName", context.getPackageName());
        params.put("appVersion", Helpers.getAppVersionName(context, context.getPackageName()));
        // Fixed SDK version, sent with every report.
        params.put("sdkVersion", String.valueOf(4920));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if (withDeviceInfo) {
            params.put("model", Device.getProductName());
            params.put("androidVersion", Build.VERSION.RELEASE);
            params.put("nt", NetworkUnit.getConnectionType(context));
            // Read fresh on each call; "" when no vaid is stored.
            params.put("vaid", getInstance(context).getVaid());
            params.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
        }
    }

    /**
     * Sends a copy of params with the common params, device info included.
     */
    public void send(HashMap<String, String> params) {
        HashMap<String, String> report = new HashMap<String, String>(params);
        addCommonParams(report, context, true);
        submit(report);
    }

    /**
     * Posts params as they are.
     */
    public void submit(HashMap<String, String> params) {
        // Used only in the log lines; null when the report has no "key".
        final String key = params.get("key");
        HttpRequest.post(SdkConstants.REPORT_URL, params, new DataLoadListener() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
                LOG.d(TAG, "report sent, key=" + key);
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                LOG.e(TAG, "report failed, key=" + key + ": " + error);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject json) {
                // The response body is not read; only success or failure is logged.
                return new DataResult();
            }
        });
    }

    /**
     * The open id of the last login on this device, or null.
     */
    public String getUserId() {
        return AccountStore.getInstance(context).getLastLoginOpenId();
    }

    public String getVaid() {
        return new ConfigStore(context).get("vaid", "");
    }

    /**
     * Attribution params for web pages: a JSON object with pkgName, channelInfo, vaid and oaid.
     */
    public String getAscribeParams() {
        Map<String, String> params = new HashMap<String, String>();
        ConfigStore store = new ConfigStore(context);
        params.put("pkgName", context.getPackageName());
        params.put("channelInfo", ChannelInfoManager.getInstance().getChannelInfo());
        params.put("vaid", store.get("vaid", ""));
        params.put("oaid", store.get("oaid", ""));
        // A missing vaid or oaid goes as "" rather than being left out.
        return new JSONObject(params).toString();
    }

    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
