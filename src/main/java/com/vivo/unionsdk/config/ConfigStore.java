package com.vivo.unionsdk.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SharedPreferences file "union_config" (device ids such as "vaid" and
 * "oaid").
 */
public class ConfigStore {
    private final SharedPreferences prefs;

    public ConfigStore(Context context) {
        // MODE_PRIVATE: the file is readable only by this app.
        prefs = context.getSharedPreferences("union_config", Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background; a get straight after already sees the new value.
        prefs.edit().putString(key, value).apply();
    }
}
