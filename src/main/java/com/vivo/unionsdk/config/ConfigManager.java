package com.vivo.unionsdk.config;

import com.vivo.unionsdk.net.DataLoadError;
import com.vivo.unionsdk.net.DataLoadListener;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpRequest;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.LOG;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves the values of the last config loaded from the config service; before a load (or after
 * failed ones) every lookup returns the caller's default.
 */
public class ConfigManager {
    private static final String CONFIG_URL = "https://config.union.example/api/sdk/config";

    /**
     * Only ever replaced by a whole new map, never changed in place, so readers need no lock and
     * see either the old values or the new ones.
     */
    private volatile Map<String, String> values = Collections.emptyMap();

    public interface ConfigListener {
        /**
         * Called on the request's worker thread once the new values are served; not called when
         * the load fails.
         */
        void onConfigLoaded();
    }

    /**
     * Created on the first getInstance call; the class loader's initialisation makes that
     * thread-safe.
     */
    private static class Holder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }

    public static ConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public String getString(String key, String defValue) {
        String value = values.get(key);
        return value == null ? defValue : value;
    }

    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    public String getConfig(String key, String defValue) {
        return getString(key, defValue);
    }

    /**
     * The service answers {"stat":200,"data":{...}}; every key of "data" becomes a value (lists
     * and objects as their JSON text). A config that ConfigParser refuses (no "itemEntities")
     * fails the load and keeps the previous values.
     */
    public void requestConfig(String pkgName, final ConfigListener listener) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkgName", pkgName);
        params.put("sdkVersion", String.valueOf(4920));
        params.put("model", Device.getProductName());
        HttpRequest.request(CONFIG_URL, params, new DataLoadListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataLoadSucceeded(DataResult result) {
                // The volatile write publishes the new map before the listener runs, so lookups
                // made from onConfigLoaded already see it.
                values = (Map<String, String>) result.getData();
                if (listener != null) {
                    listener.onConfigLoaded();
                }
            }

            @Override
            public void onDataLoadFailed(DataLoadError error) {
                // The values stay as they were and the listener is not called.
                LOG.e("ConfigManager", "requestConfig failed: " + error);
            }
        }, new ResponseParser() {
            @Override
            protected DataResult parseData(JSONObject json) {
                // A response without "data" leaves config null, which ConfigParser refuses, so the
                // load fails.
                JSONObject config = json == null ? null : json.optJSONObject("data");
                // Throws for a missing or malformed config, which fails the request.
                ConfigParser.parse(String.valueOf(config));
                Map<String, String> map = new HashMap<String, String>();
                for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // optString gives nested lists and objects as their JSON text.
                    map.put(key, config.optString(key));
                }
                DataResult result = new DataResult();
                result.setData(map);
                return result;
            }
        });
    }
}
